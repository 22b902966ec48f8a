// Stand-in for Realm (io.realm): base of the stored model classes.
package io.realm;

public abstract class RealmObject {
}
