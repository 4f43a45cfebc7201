// Stand-in for Realm's database (io.realm), whose native library can't load on the JVM; objects live in memory.
package io.realm

import android.content.Context

class Realm private constructor(private val store: MutableList<RealmObject>) {

    companion object {
        /**
         * One in-memory store per configuration name, shared by every instance of that name.
         */
        private val stores = HashMap<String, MutableList<RealmObject>>()
        private var defaultConfiguration: RealmConfiguration? = null

        @Synchronized
        fun init(context: Context) {
            if (defaultConfiguration == null) {
                defaultConfiguration = RealmConfiguration.Builder().build()
            }
        }

        @Synchronized
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @Synchronized
        fun getDefaultInstance(): Realm {
            val configuration = defaultConfiguration
                    ?: throw IllegalStateException("Call Realm.init(context) before getDefaultInstance()")
            return Realm(stores.getOrPut(configuration.name) { ArrayList() })
        }
    }

    // Writes go straight to the in-memory store, so transactions have nothing to do.
    fun beginTransaction() {
    }

    fun commitTransaction() {
    }

    fun cancelTransaction() {
    }

    fun close() {
    }

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        val objects = synchronized(store) { store.filter { clazz.isInstance(it) }.map { clazz.cast(it) } }
        return RealmQuery(objects)
    }

    /**
     * Creates the object with its no-argument constructor and adds it to the store; the caller
     * sets its fields afterwards.
     */
    fun <E : RealmObject> createObject(clazz: Class<E>): E {
        val entry = clazz.getDeclaredConstructor().newInstance()
        synchronized(store) { store.add(entry) }
        return entry
    }
}
