// Stand-in for Realm's io.realm.DynamicRealm (Realm's native core does not load on a host JVM):
// the untyped view of a database that a migration receives.
package io.realm;

public final class DynamicRealm {
}
