// Stand-in for Realm's query (io.realm.RealmQuery), whose native library can't load on the JVM; it filters objects in memory.
package io.realm

class RealmQuery<E : RealmObject>(private val objects: List<E>) {
    private val conditions = ArrayList<Pair<String, Any>>()

    fun equalTo(field: String, value: Int): RealmQuery<E> {
        conditions.add(Pair(field, value))
        return this
    }

    /**
     * The first object whose fields equal every condition, read through their getters now.
     */
    fun findFirst(): E? {
        return objects.firstOrNull { entry -> conditions.all { (field, value) -> read(entry, field) == value } }
    }

    private fun read(entry: E, field: String): Any? {
        return entry.javaClass.getMethod("get" + field.replaceFirstChar { it.uppercaseChar() }).invoke(entry)
    }
}
