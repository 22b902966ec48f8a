#!/usr/bin/env bash
# The start: builds, then runs the app from the manifest's launcher activity under Robolectric against the
# replacement server (stubs/server, started and stopped by the run, its data kept in target/server-data.json).
# The screen goes to target/screenshots/start.png, its texts to the console.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false "$@" \
  | grep -E 'text:|Screen of|Tests run:|FAIL|ERROR|launcher' || true
