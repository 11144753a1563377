// Stand-in for Realm's io.realm.RealmConfiguration (Realm's native core does not load on a host
// JVM): the settings of the default Realm. The in-memory database starts empty in each process, so
// no older schema is ever found and the migration is kept but never has a database to run on.
package io.realm;

public final class RealmConfiguration {
    private final long schemaVersion;
    private final boolean compactOnLaunch;
    private final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        schemaVersion = builder.schemaVersion;
        compactOnLaunch = builder.compactOnLaunch;
        migration = builder.migration;
    }

    public static class Builder {
        private long schemaVersion;
        private boolean compactOnLaunch;
        private RealmMigration migration;

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder compactOnLaunch() {
            compactOnLaunch = true;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
