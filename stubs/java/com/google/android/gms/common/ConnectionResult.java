// Stands in for com.google.android.gms.common.ConnectionResult (play-services-base).
package com.google.android.gms.common;

public final class ConnectionResult {
}
