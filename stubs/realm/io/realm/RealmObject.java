// Stand-in for Realm's io.realm.RealmObject (Realm's native core does not load on a host JVM):
// the base of the stored models; Realm.copyToRealm marks an object as held by the database.
package io.realm;

public abstract class RealmObject {
    boolean managed;

    public boolean isManaged() {
        return managed;
    }
}
