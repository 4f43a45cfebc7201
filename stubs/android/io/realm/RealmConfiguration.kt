// Stand-in for Realm's configuration (io.realm.RealmConfiguration), whose native library can't load on the JVM.
package io.realm

class RealmConfiguration private constructor(val name: String, val schemaVersion: Long) {

    class Builder {
        private var name = "default.realm"
        private var schemaVersion = 0L

        fun name(name: String): Builder {
            this.name = name
            return this
        }

        fun schemaVersion(schemaVersion: Long): Builder {
            this.schemaVersion = schemaVersion
            return this
        }

        // Nothing is stored on disk, so there is never a migration to skip.
        fun deleteRealmIfMigrationNeeded(): Builder {
            return this
        }

        fun build(): RealmConfiguration = RealmConfiguration(name, schemaVersion)
    }
}
