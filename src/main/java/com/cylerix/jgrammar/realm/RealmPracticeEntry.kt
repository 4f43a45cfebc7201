package com.cylerix.jgrammar.realm

import android.content.Context
import io.realm.RealmObject
import io.realm.annotations.RealmClass
import kotlin.properties.Delegates

@RealmClass
class RealmPracticeEntry : RealmObject() {

    companion object {
        /**
         * Copies stored percents onto the given tests in place, matched by level and index. Tests
         * with no stored row keep their current percent.
         */
        fun getPercent(context: Context, tests: List<com.cylerix.jgrammar.entry.PracticeTestEntry>) {

            val realm = com.cylerix.jgrammar.App.getRealm(context)
            try {
                // A failure to begin the transaction is ignored so the reads still run.
                realm.beginTransaction()
            } catch (e: Exception) {
                // ignored
            }

            for (entry in tests) {
                val percentEntry = realm.where(RealmPracticeEntry::class.java)
                        .equalTo("level", entry.level)
                        .equalTo("index", entry.index).findFirst();
                if (percentEntry != null) {
                    entry.percent = percentEntry.percent;
                }
            }
            realm.close()

        }

        fun setPercent(context: Context, level: Int, index: Int, percent: Int) {
            val realm = com.cylerix.jgrammar.App.getRealm(context)
            realm.beginTransaction()
            // Each call creates a new row without looking up an existing one for this level and
            // index.
            val entry = realm.createObject(RealmPracticeEntry::class.java)
            entry.index = index
            entry.level = level
            entry.percent = percent
            realm.commitTransaction()
        }
    }

    /**
     * Delegates.notNull throws if the property is read before it is assigned.
     */
    var level: Int by Delegates.notNull()

    var index: Int by Delegates.notNull()

    var percent: Int by Delegates.notNull()
}
