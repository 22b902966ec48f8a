// Stand-in for Realm (io.realm.internal): implemented by the generated proxies, none here.
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
