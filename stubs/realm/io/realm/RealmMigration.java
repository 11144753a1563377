// Stand-in for Realm's io.realm.RealmMigration (Realm's native core does not load on a host JVM):
// the step that brings a database of an older schema version to the current one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
