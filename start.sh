#!/usr/bin/env bash
# The start: builds, starts the replacement server (stubs/server) and runs the app from the manifest's
# launcher activity under Robolectric; the screen goes to target/screenshots/start.png, its texts to the console.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
server_pid=
if [ -d stubs/server/java ]; then
  java -cp "target/test-classes:$(cat target/server-classpath.txt)" amazer.server.ReplacementServer \
    --data target/server-data.json --keystore target/net/server.p12 --storepass changeit > target/server.log 2>&1 &
  server_pid=$!
  trap 'kill $server_pid 2>/dev/null || true' EXIT
  for _ in $(seq 1 100); do grep -q ready target/server.log 2>/dev/null && break; sleep 0.2; done
fi
mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false | grep -E 'text:|Screen of|Tests run:|FAIL|ERROR|no launcher' || true
