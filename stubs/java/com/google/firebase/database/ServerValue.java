// Stands in for com.google.firebase.database.ServerValue: the tree writes the current time where this marker is set.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
