/*
 * Stores practice scores and item marks in a local SQLite database through Anko's
 * ManagedSQLiteOpenHelper, shared as one lazily created instance via getInstance or the
 * Context.database extension. Practice rows are appended on each update, and getPercent reads the
 * last matching row. The mark method inserts a Mark row when none matches and otherwise updates
 * its value, which isMarked and getMarkedIds then read. Each method runs inside use, so the helper
 * opens and releases the connection.
 */
@file:JvmName("InternalDatabaseKt")

package com.cylerix.jgrammar.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.cylerix.jgrammar.config.AppConfigs
import org.jetbrains.anko.db.AUTOINCREMENT
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update

class InternalDatabase(ctx: Context) : ManagedSQLiteOpenHelper(ctx, "InternalDatabase_v1", null, AppConfigs.INTERNAL_DATABASE_VERSION) {

	/**
	 * Inserts a new row each time instead of replacing one, so rows for a level and index
	 * accumulate.
	 */
	fun updatePercent(level: Int, index: Int, percent: Int) {
		use {
			insert("Practice",
					"level" to level,
					"ind" to index,
					"percent" to percent)
		}
	}

	fun getPercent(level: Int, index: Int): Int {
		return use {
			select("Practice")
					.whereArgs("(level == {level}) and (ind = {ind})",
							"level" to level,
							"ind" to index)
					.exec {
						// With no match, count is 0, so an unplayed level and index reads as 0
						// percent.
						if (count == 0) {
							count
						} else {
							// Takes the last row the cursor returns; with rows of 40 then 75 for
							// one key, it yields 75.
							moveToLast()
							getInt(getColumnIndex("percent"))
						}
					}
		}
	}

	override fun onCreate(db: SQLiteDatabase) {
		db.createTable("Practice", true,
				"id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
				"level" to INTEGER,
				"ind" to INTEGER,
				"percent" to INTEGER
		)

		db.createTable("Mark", true,
				"id" to INTEGER + PRIMARY_KEY + AUTOINCREMENT + UNIQUE,
				"itemId" to INTEGER,
				"itemType" to INTEGER,
				"markType" to INTEGER,      // 1: favorite, 2: done
				"value" to INTEGER          // 1: true, 0: false
		)

	}

	override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
	}

	fun isMarked(itemId: Int, itemType: Int, markType: Int): Boolean {
		return use {
			select("Mark")
					.whereArgs("(itemId == {itemId}) and (itemType = {itemType}) and  (markType = {markType})",
							"itemId" to itemId,
							"itemType" to itemType,
							"markType" to markType
					)
					.exec {
						if (count == 0) { // not exists in DB
							false
						} else {
							// Reads the first matching row; a value of 1 means marked, and any
							// other value means unmarked.
							moveToFirst()
							val value = getInt(getColumnIndex("value"))
							value == 1
						}
					}
		}
	}

	fun mark(itemId: Int, itemType: Int, markType: Int, isMarked: Boolean) {
		use {
			val id = select("Mark")
					.whereArgs("(itemId == {itemId}) and (itemType = {itemType}) and  (markType = {markType})",
							"itemId" to itemId,
							"itemType" to itemType,
							"markType" to markType
					)
					.exec {
						// A missing row gives 0, which is the not-found signal checked below;
						// AUTOINCREMENT ids start at 1.
						if (count == 0) {        // not exists in DB
							count
						} else {
							moveToFirst()
							getInt(getColumnIndex("id"))
						}
					}

			if (id == 0) { // not exists in DB
				insert("Mark",
						"itemId" to itemId,
						"itemType" to itemType,
						"markType" to markType,
						"value" to (if (isMarked) 1 else 0))
			} else {
				// Only the value column changes; the item id and both types stay as first
				// inserted.
				update("Mark",
						"value" to (if (isMarked) 1 else 0)
				)
						.whereArgs("(id == {id})", "id" to id)
						.exec()
			}
		}
	}

	fun getMarkedIds(itemType: Int, markType: Int): List<String> {
		val itemIds: ArrayList<String> = arrayListOf()

		use {
			select("Mark")
					.whereArgs("(itemType = {itemType}) and  (markType = {markType}) and (value = {value})",
							"itemType" to itemType,
							"markType" to markType,
							"value" to 1
					)
					.exec {
						// Starting before the first row, moveToNext visits every match, and each
						// id is added as a string.
						while (moveToNext()) {
							itemIds.add(this.getInt(this.getColumnIndex("itemId")).toString())
						}
					}
		}

		return itemIds
	}

	companion object {
		const val MARK_TYPE_FAVORITE = 1
		const val MARK_TYPE_DONE = 2

		const val MARK_ITEM_TYPE_QUESTION = 1
		const val MARK_ITEM_TYPE_GRAMMAR = 2

		private var instance: InternalDatabase? = null
		/**
		 * The method is synchronized, so concurrent first calls build only one helper, and it
		 * keeps the application context.
		 */
		@Synchronized
		fun getInstance(ctx: Context): InternalDatabase {
			if (instance == null) {
				instance = InternalDatabase(ctx.applicationContext)
			}
			return instance!!
		}
	}
}

/**
 * Lets any Context reach the shared instance.
 */
val Context.database: InternalDatabase
	get() = InternalDatabase.getInstance(applicationContext)
