/*
 * Stores one percent score for each level and index pair in Realm, found by querying both fields.
 * setPercent opens its own Realm, writes one row in a transaction and closes it. getPercent fills
 * the matching PracticeTestEntry objects in place and leaves entries with no stored row unchanged.
 */
package com.cylerix.jgrammar.realm

import android.content.Context
import com.cylerix.jgrammar.App
import com.cylerix.jgrammar.entry.PracticeTestEntry
import io.realm.RealmObject
import io.realm.annotations.RealmClass

@RealmClass
open class RealmPracticeEntry : RealmObject() {

    companion object {
        fun getPercent(context: Context, tests: List<PracticeTestEntry>) {

            val realm = App.getRealm(context)
            // Any failure to begin is swallowed so that the reads below still run.
            try {
                realm.beginTransaction()
            } catch (e: Exception) {
                // ignored
            }

            for (entry in tests) {
                val percentEntry = realm.where(RealmPracticeEntry::class.java)
                        .equalTo("level", entry.level)
                        .equalTo("index", entry.index).findFirst()
                // Only the first row matching both level and index is read; without one,
                // entry.percent keeps its current value.
                if (percentEntry != null) {
                    entry.percent = percentEntry.percent
                }
            }
            // Nothing was written, so the transaction is cancelled rather than committed.
            realm.cancelTransaction()
            realm.close()

        }

        fun setPercent(context: Context, level: Int, index: Int, percent: Int) {
            val realm = App.getRealm(context)
            realm.beginTransaction()
            // The row for this level and index is updated, and created only on the first call.
            val entry = realm.where(RealmPracticeEntry::class.java)
                    .equalTo("level", level)
                    .equalTo("index", index).findFirst()
                    ?: realm.createObject(RealmPracticeEntry::class.java)
            // Index and level are set even on an existing row, so that a newly created row gets
            // its key fields.
            entry.index = index
            entry.level = level
            entry.percent = percent
            realm.commitTransaction()
            realm.close()
        }
    }

    var level: Int = 0

    var index: Int = 0

    var percent: Int = 0
}
