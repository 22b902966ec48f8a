// Stand-in for Realm (io.realm).
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
