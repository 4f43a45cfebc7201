// Stand-in for Anko's SQLite helpers (org.jetbrains.anko.db), which no registry serves.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
        SQLiteOpenHelper(ctx, name, factory, version) {

    /**
     * Runs f on the writable database. SQLiteOpenHelper keeps that database open, so later calls
     * reuse it.
     */
    @Synchronized
    fun <T> use(f: SQLiteDatabase.() -> T): T {
        return writableDatabase.f()
    }
}

class SqlTypeModifier(val sql: String)

class SqlType(val sql: String) {
    operator fun plus(modifier: SqlTypeModifier): SqlType = SqlType("$sql ${modifier.sql}")
}

val INTEGER = SqlType("INTEGER")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val AUTOINCREMENT = SqlTypeModifier("AUTOINCREMENT")
val UNIQUE = SqlTypeModifier("UNIQUE")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean, vararg columns: Pair<String, SqlType>) {
    val ifNot = if (ifNotExists) "IF NOT EXISTS " else ""
    val definitions = columns.joinToString(", ") { "`${it.first}` ${it.second.sql}" }
    execSQL("CREATE TABLE $ifNot`$tableName` ($definitions)")
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long {
    return insert(tableName, null, toContentValues(values))
}

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
        UpdateQueryBuilder(this, tableName, toContentValues(values))

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var where: Pair<String, Array<String>>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder = apply { where = bindPlaceholders(select, args) }

    /**
     * Runs the query, hands the cursor to f and closes it afterwards.
     */
    fun <T> exec(f: Cursor.() -> T): T {
        val cursor = db.query(tableName, null, where?.first, where?.second, null, null, null)
        return cursor.use { it.f() }
    }
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val values: ContentValues) {
    private var where: Pair<String, Array<String>>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder = apply { where = bindPlaceholders(select, args) }

    fun exec(): Int = db.update(tableName, values, where?.first, where?.second)
}

private val PLACEHOLDER = Regex("\\{([^}]+)\\}")

/**
 * Turns each `{name}` of the selection into `?` and returns the named values in that order, to be
 * bound as parameters.
 */
private fun bindPlaceholders(select: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    // Values are bound as text parameters, whereas Anko writes them into the SQL itself and quotes
    // strings; a name with no value throws IllegalArgumentException here rather than Anko's
    // IllegalStateException.
    val named = args.toMap()
    val bound = ArrayList<String>()
    val selection = PLACEHOLDER.replace(select) { match ->
        val name = match.groupValues[1]
        val value = named[name] ?: throw IllegalArgumentException("No value for {$name}")
        bound.add(value.toString())
        "?"
    }
    return Pair(selection, bound.toTypedArray())
}

private fun toContentValues(values: Array<out Pair<String, Any?>>): ContentValues {
    val contentValues = ContentValues()
    for ((key, value) in values) {
        // Float, Short, Byte and ByteArray values throw here, though Anko puts them into the
        // ContentValues.
        when (value) {
            null -> contentValues.putNull(key)
            is Int -> contentValues.put(key, value)
            is Long -> contentValues.put(key, value)
            is Double -> contentValues.put(key, value)
            is Boolean -> contentValues.put(key, value)
            is String -> contentValues.put(key, value)
            else -> throw IllegalArgumentException("Unsupported value type for $key: ${value.javaClass.name}")
        }
    }
    return contentValues
}
