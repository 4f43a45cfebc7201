/*
 * Reads grammar points, examples, lessons and test questions from a bundled SQLite file and turns
 * the rows into entry objects. Each public reader calls openDB, runs one query, walks the cursor,
 * decrypts text columns with EncryptionUtils using the companion key and IV, then calls closeDB
 * before returning. If no connection exists it returns an empty list or zero. Open and close calls
 * are counted in the shared curSessionOpen, so nested lookups such as getTags for each question
 * reuse the caller's connection. Localised columns are chosen by the language read from
 * preferences at construction, and most readers skip rows whose id is 0.
 */
package com.cylerix.jgrammar.database

import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.text.TextUtils
import com.cylerix.jgrammar.config.AppConfigs
import com.cylerix.jgrammar.config.Def
import com.cylerix.jgrammar.entry.ExampleEntry
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.entry.LessonEntry
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jgrammar.utils.DefaultDatabaseUtils
import com.cylerix.jgrammar.utils.EncryptionUtils
import com.cylerix.jporolibs.util.PrefUtil
import kotlin.properties.Delegates

/**
 * Extends SQLiteOpenHelper, but every query goes through the db field that openDB opens directly
 * from the path given by DefaultDatabaseUtils.getDefaultDatabase. Nothing here calls
 * getReadableDatabase or getWritableDatabase, which are what would run onCreate and onUpgrade.
 */
class DefaultDatabase(val context: Context) : SQLiteOpenHelper(context, AppConfigs.DATABASE_DEFAULT_FILE_NAME, null, AppConfigs.DATABASE_VERSION) {
    /**
     * Left empty, so the helper never creates or changes any schema itself.
     */
    override fun onCreate(db: SQLiteDatabase?) {

    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Set by openDB and never reset to null after closeDB, so openDB has to test isOpen as well as
     * null before reusing it.
     */
    private var db: SQLiteDatabase? = null
    /**
     * Read once in init and not refreshed afterwards, so a language change in preferences reaches
     * only instances built after it. It supplies suffixes such as mean_<language>, and for the
     * lesson and test tables it is the column name itself.
     */
    private var language: String by Delegates.notNull()

    companion object {
        // Lives in the companion, so the count is shared by every DefaultDatabase instance, while
        // each instance has its own db connection.
        var curSessionOpen: Int = 0

        // Key and IV used to decrypt the bundled database content
        private const val KEY = Def.KEY
        private const val IV = Def.VECTOR
    }

    fun openDB() {
        // The count goes up here and comes back down if the open below fails, since callers
        // then return without closeDB. The connection is closed only once the count returns to
        // zero.
        curSessionOpen++
        val pathToSavedDatabase: String = DefaultDatabaseUtils.getDefaultDatabase(context)
        // A connection that is already open is reused, so a nested openDB only raises the count. A
        // connection that was closed is reopened from the same path.
        if (db == null || !db!!.isOpen) {
            try {
                db = SQLiteDatabase.openDatabase(pathToSavedDatabase, null, SQLiteDatabase.OPEN_READWRITE)
            } catch (ignored: Exception) {
                // The exception is swallowed, so callers learn of the failure only through their
                // own db == null check.
                curSessionOpen--
            }
        }
    }

    /**
     * Every successful openDB must be paired with exactly one closeDB. For example, with two
     * sessions open the count goes 2 to 1 and the connection stays open; only the second close, at
     * 0, shuts it.
     */
    fun closeDB() {
        curSessionOpen--
        if (db != null && curSessionOpen == 0) {
            db!!.close()
        }
    }

    init {
        // A missing preference would have to come back as a non-null String here, because the
        // notNull delegate throws if it is read before being assigned.
        language = PrefUtil.getString(this.context, Def.PREF_NAME_LANGUAGE)
    }


    /**
     * Returns every grammar row at every level. Null kana, meaning and formation become empty
     * strings, and the level comes from each row's N column.
     */
    fun getGrammars(): List<GrammarEntry> {
        val list = ArrayList<GrammarEntry>()

        openDB()
        if (db == null) return list
        val selectQuery = "SELECT * FROM grammar"

        val cursor = db!!.rawQuery(selectQuery, null)

        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            // An id of 0 marks a row that is not shown, so it is dropped here and in the other
            // readers.
            if (id == 0) {
                continue
            }
            val title = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("title")))
            val N = cursor.getInt(cursor.getColumnIndex("N"))
            val romanji = cursor.getString(cursor.getColumnIndex("romanji"))
            var kana = cursor.getString(cursor.getColumnIndex("kana"))
            // The meaning, formation and explanation columns are picked by language, so a language
            // with no matching column makes getColumnIndex return -1 instead of naming a real
            // column.
            var mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("mean_$language")))
            var formation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("formation_$language")))
            val explanation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("explaination_$language")))
            if (kana == null) {
                kana = ""
            }
            if (formation == null) {
                formation = ""
            }
            if (mean == null) {
                mean = ""
            }
            list.add(GrammarEntry(id, N, title, kana, romanji ?: "", mean, formation, explanation
                    ?: "", false, false))
        }
        cursor.close()
        closeDB()
        return list
    }

    /**
     * Same mapping as getGrammars(), restricted to one level. The level argument is stored as N
     * rather than the row's own column, which is equal because of the WHERE filter.
     */
    fun getGrammars(level: Int): List<GrammarEntry> {
        val list = ArrayList<GrammarEntry>()
        openDB()
        if (db == null) return list

        val selectQuery = "SELECT * FROM grammar WHERE  N = ?"

        val cursor = db!!.rawQuery(selectQuery, arrayOf(level.toString()))

        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0) {
                continue
            }
            val title = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("title")))
            val romanji = cursor.getString(cursor.getColumnIndex("romanji"))
            val mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("mean_$language")))
            val formation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("formation_$language")))
            val explanation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("explaination_$language")))
            val kana = cursor.getString(cursor.getColumnIndex("kana"))
            list.add(GrammarEntry(id, level, title, kana ?: "", romanji ?: "", mean
                    ?: "", formation ?: "", explanation ?: "", false, false))
        }
        cursor.close()
        closeDB()
        return list
    }


    /**
     * Takes at most five examples. LIMIT applies before rows with id 0 or an empty meaning are
     * dropped, so fewer than five can come back; for example, if two of the five have no
     * translation, three are returned.
     */
    fun getExamples(grammarId: Int): List<ExampleEntry> {
        openDB()
        val list = ArrayList<ExampleEntry>()
        if (db == null) return list
        val selectQuery = "SELECT * FROM example WHERE grammar_id = ? LIMIT ?"
        val cursor = db!!.rawQuery(selectQuery, arrayOf(grammarId.toString(), 5.toString()))
        while (cursor.moveToNext()) {
            val eId = cursor.getInt(cursor.getColumnIndex("id"))
            if (eId == 0) continue
            val origin = cursor.getString(cursor.getColumnIndex("example"))
            var romaji = cursor.getString(cursor.getColumnIndex("romaji"))
            // Example text and meaning are read as stored, with no decryption, unlike the grammar
            // and question columns.
            val mean = cursor.getString(cursor.getColumnIndex("mean_$language"))
            if (romaji == null) {
                romaji = ""
            }
            if (TextUtils.isEmpty(mean)) continue
            list.add(ExampleEntry(eId, grammarId, origin, mean, romaji))
        }
        cursor.close()
        closeDB()
        return list
    }


    /**
     * Lesson titles and meanings are both decrypted. The meaning comes from the column named
     * exactly by language, without the mean_ prefix that the grammar table uses.
     */
    fun getLessons(level: Int): List<LessonEntry> {
        val list = ArrayList<LessonEntry>()
        openDB()
        if (db == null) return list

        val selectQuery = "SELECT * FROM lesson WHERE  N = ?"

        val cursor = db!!.rawQuery(selectQuery, arrayOf(level.toString()))

        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0) {
                continue
            }
            val title = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("title")))
            val mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex(language)))
            list.add(LessonEntry(id, level, title, mean))
        }
        cursor.close()
        closeDB()
        return list
    }

    /**
     * Grammar points attached to one lesson. N is read from each row because a lesson's grammar is
     * not filtered by level here.
     */
    fun getGrammarsByLesson(lesson: Int): List<GrammarEntry> {
        val list = ArrayList<GrammarEntry>()
        openDB()
        if (db == null) return list

        val selectQuery = "SELECT * FROM grammar WHERE  lesson_id = ?"

        val cursor = db!!.rawQuery(selectQuery, arrayOf(lesson.toString()))

        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0) {
                continue
            }
            val title = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("title")))
            val N = cursor.getInt(cursor.getColumnIndex("N"))
            val romanji = cursor.getString(cursor.getColumnIndex("romanji"))
            val mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("mean_$language")))
            val formation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("formation_$language")))
            val explanation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("explaination_$language")))
            val kana = cursor.getString(cursor.getColumnIndex("kana"))
            list.add(GrammarEntry(id, N, title, kana ?: "", romanji ?: "", mean
                    ?: "", formation ?: "", explanation ?: "", false, false))
        }
        cursor.close()
        closeDB()
        return list
    }

    /**
     * Precondition: db must already be open, because there is no openDB here. It is reached only
     * through getTags, inside a caller's open session. Only the first matching row is used.
     */
    private fun getGrammarById(id: Int): GrammarEntry? {
        val selectQuery = "SELECT * FROM grammar WHERE  id = ? "

        val cursor = db!!.rawQuery(selectQuery, arrayOf(id.toString()))
        if (cursor.moveToFirst()) {
            val grammarId = cursor.getInt(cursor.getColumnIndex("id"))
            // Gives null for an id-0 row, just as the list readers skip such rows, so getTags
            // leaves it out.
            if (grammarId == 0) {
                cursor.close()
                return null
            }
            val title = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("title")))
            val romanji = cursor.getString(cursor.getColumnIndex("romanji"))
            val mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("mean_$language")))
            val formation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("formation_$language")))
            val explanation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("explaination_$language")))
            val kana = cursor.getString(cursor.getColumnIndex("kana"))
            val N = cursor.getInt(cursor.getColumnIndex("N"))
            cursor.close()
            return GrammarEntry(grammarId, N, title, kana ?: "", romanji ?: "", mean
                    ?: "", formation ?: "", explanation ?: "", false, false) //return result
        }
        cursor.close()
        return null
    }

    /**
     * Collects the grammar points linked to a question through the grammar_question join table and
     * runs one getGrammarById query per link. It has no openDB of its own, so it relies on the
     * session its caller opened.
     */
    private fun getTags(id: Int): List<GrammarEntry> {
        val list = ArrayList<GrammarEntry>()
        val selectQuery = "SELECT * FROM grammar_question WHERE  question = ? "
        val cursor = db!!.rawQuery(selectQuery, arrayOf(id.toString()))
        while (cursor.moveToNext()) {
            val grammar = getGrammarById(cursor.getInt(cursor.getColumnIndex("grammar")))
            if (grammar != null) {
                list.add(grammar)
            }
        }
        cursor.close()
        return list
    }

    fun getLessonQuestions(lessonId: Int): List<QuestionEntry> {
        val list = ArrayList<QuestionEntry>()
        openDB()
        if (db == null) return list

        // Picks 20 random questions whose grammar belongs to the lesson. A question linked to
        // several grammar points of the lesson can appear more than once, because of the join. The
        // columns are read by position below, so their order in this SELECT list must stay in step
        // with the indexes 0 to 9.
        val selectQuery = "SELECT test.id,test.N,test.question,test.answer,test.a,test.b,test.c,test.d, $language ,test.title FROM test INNER JOIN grammar_question ON grammar_question.question = test.id INNER JOIN grammar ON grammar.id = grammar_question.grammar WHERE grammar.lesson_id = ? ORDER BY random() LIMIT 20;"

        val cursor = db!!.rawQuery(selectQuery, arrayOf(lessonId.toString()))

        while (cursor.moveToNext()) {
            // Positions follow the SELECT list: 0 id, 1 N, 2 question, 3 answer, 4 to 7 options a
            // to d, 8 the language column, 9 title.
            val id = cursor.getInt(0)
            if (id == 0) {
                continue
            }
            val N = cursor.getInt(1)
            val question = EncryptionUtils.decrypt(KEY, IV, cursor.getString(2))
            val answer = EncryptionUtils.decrypt(KEY, IV, cursor.getString(3))
            val a = cursor.getString(4)
            val b = cursor.getString(5)
            val c = cursor.getString(6)
            val d = cursor.getString(7)
            val mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(8)) ?: ""
            val title = cursor.getString(9)
            val tags = getTags(id)
            // Lesson questions carry 0 as their page index, unlike getQuestions, which passes the
            // page it was asked for.
            list.add(QuestionEntry(id, N, 0, question, answer, a, b, c, d, mean, title ?: "", false, tags))
        }
        cursor.close()
        closeDB()
        return list
    }

    //get test
    fun getQuestions(level: Int, index: Int): List<QuestionEntry> {
        val list = ArrayList<QuestionEntry>()
        openDB()
        if (db == null) return list
        val selectQuery = "SELECT * FROM test WHERE  N = ? LIMIT ? OFFSET ?"
        val cursor = db!!.rawQuery(selectQuery, arrayOf(level.toString(), AppConfigs.QUESTION_COUNT.toString(), ((index - 1) * AppConfigs.QUESTION_COUNT).toString()))
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0) continue
            val question = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("question")))
            val answer = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("answer")))
            val a = cursor.getString(cursor.getColumnIndex("a"))
            val b = cursor.getString(cursor.getColumnIndex("b"))
            val c = cursor.getString(cursor.getColumnIndex("c"))
            val d = cursor.getString(cursor.getColumnIndex("d"))
            // Only question, answer and the translated meaning are decrypted. The options a to d
            // and the title are used as stored.
            var mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex(language)))
            val title = cursor.getString(cursor.getColumnIndex("title"))
            if (mean == null) {
                mean = ""
            }
            val tags = getTags(id)
            list.add(QuestionEntry(id, level, index, question, answer, a, b, c, d, mean, title
                    ?: "", false, tags))
        }
        cursor.close()
        closeDB()
        return list
    }

    /**
     * Share of a lesson's grammar points that context.database marks as done, as a whole percent.
     * For example, 3 done out of 8 gives 300 / 8 = 37.5, which Math.round makes 38. A lesson with
     * no rows gives 0 rather than dividing by zero.
     */
    fun getPercentByLesson(lesson: Int): Int {
        openDB()
        if (db == null) return 0
        val selectQuery = "SELECT * FROM grammar WHERE  lesson_id = ?"

        val cursor = db!!.rawQuery(selectQuery, arrayOf(lesson.toString()))
        var percent = 0
        var count = 0
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0) {
                continue
            }
            count++
            if (context.database.isMarked(id, InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_DONE)) {
                percent++
            }
        }
        cursor.close()
        closeDB()
        return if (count != 0) {
            Math.round((100f * percent) / count)
        } else 0
    }

    fun countPracticeTest(levelId: Int): Int {
        openDB()
        if (db == null) return 0
        // SQLite column names are case-insensitive, so n matches the N column used elsewhere. This
        // count does not skip id-0 rows, unlike the list readers. The Long result is narrowed to
        // Int.
        val count = DatabaseUtils.queryNumEntries(db, "test", "n=?", arrayOf(levelId.toString()))
        closeDB()
        return count.toInt()
    }

    fun getFavoriteQuestion(): List<QuestionEntry> {
        // The marked ids are fetched before openDB and joined into a comma list such as "4,9".
        // That list goes straight into the SQL text as IN (4,9), since the list has a variable
        // number of values.
        val ids = context.database.getMarkedIds(InternalDatabase.MARK_ITEM_TYPE_QUESTION, InternalDatabase.MARK_TYPE_FAVORITE).joinToString(",")
        val list = ArrayList<QuestionEntry>()
        openDB()
        if (db == null) return list
        val selectQuery = "SELECT * FROM test WHERE  id IN ($ids)"
        val cursor = db!!.rawQuery(selectQuery, null)
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0) continue
            val question = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("question")))
            val answer = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("answer")))
            val a = cursor.getString(cursor.getColumnIndex("a"))
            val b = cursor.getString(cursor.getColumnIndex("b"))
            val c = cursor.getString(cursor.getColumnIndex("c"))
            val d = cursor.getString(cursor.getColumnIndex("d"))
            val mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex(language)))
            val title = cursor.getString(cursor.getColumnIndex("title"))
            val n = cursor.getInt(cursor.getColumnIndex("N"))
            val tags = getTags(id)
            // Unlike getQuestions, the meaning and title are passed without an empty-string
            // default, so whatever decrypt or the cursor returns goes straight into the entry.
            list.add(QuestionEntry(id, n, 0, question, answer, a, b, c, d, mean, title, false, tags))
        }
        cursor.close()
        closeDB()
        return list
    }

    fun getFavoriteGrammars(): List<GrammarEntry> {
        // Same approach as getFavoriteQuestion, using grammar ids marked as favourites. Each row
        // gets the same empty-string defaults as the other grammar readers.
        val ids = context.database.getMarkedIds(InternalDatabase.MARK_ITEM_TYPE_GRAMMAR, InternalDatabase.MARK_TYPE_FAVORITE).joinToString(",")
        val list = ArrayList<GrammarEntry>()
        openDB()
        if (db == null) return list
        val selectQuery = "SELECT * FROM grammar WHERE  id IN ($ids)"
        val cursor = db!!.rawQuery(selectQuery, null)
        while (cursor.moveToNext()) {
            val id = cursor.getInt(cursor.getColumnIndex("id"))
            if (id == 0) continue
            val title = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("title")))
            val romanji = cursor.getString(cursor.getColumnIndex("romanji"))
            val mean = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("mean_$language")))
            val formation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("formation_$language")))
            val explanation = EncryptionUtils.decrypt(KEY, IV, cursor.getString(cursor.getColumnIndex("explaination_$language")))
            val N = cursor.getInt(cursor.getColumnIndex("N"))
            var kana = cursor.getString(cursor.getColumnIndex("kana"))

            if (kana == null) kana = ""
            list.add(GrammarEntry(id, N, title, kana, romanji ?: "", mean ?: "", formation
                    ?: "", explanation ?: "", false, false))
        }
        cursor.close()
        closeDB()
        return list
    }

}
