/*
 * Robolectric tests for the data layer. They cover decryption of stored text, unpacking the
 * bundled database, the DefaultDatabase queries, marks and percents through app.database, and
 * practice percents kept in Realm. Most tests call installDatabase first and then change rows with
 * execute, which writes to the unpacked file directly. The tests use mark's second argument 2 for
 * grammar points and 1 for questions, and its third argument 1 for favourite and 2 for done.
 */
package com.cylerix.jgrammar

import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import com.cylerix.jgrammar.TestSupport.app
import com.cylerix.jgrammar.TestSupport.installDatabase
import com.cylerix.jgrammar.config.Def
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.PracticeTestEntry
import com.cylerix.jgrammar.realm.RealmPracticeEntry
import com.cylerix.jgrammar.utils.DefaultDatabaseUtils
import com.cylerix.jgrammar.utils.EncryptionUtils
import com.cylerix.jporolibs.util.PrefUtil
import java.io.File
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * Opens the database, runs one statement with bound arguments and closes it, so each write is
     * committed before the next query.
     */
    private fun execute(sql: String, vararg args: Any?) {
        val db = SQLiteDatabase.openDatabase(DefaultDatabaseUtils.getDefaultDatabase(app), null, SQLiteDatabase.OPEN_READWRITE)
        db.execSQL(sql, args)
        db.close()
    }

    @Test
    fun decryptRoundTripsAndFailsToEmpty() {
        // Encrypts with the same AES/CBC/PKCS5 scheme, key and IV that decrypt is given, so
        // decrypt has to reverse it. Base64.DEFAULT ends the text with a newline, and decrypt
        // accepts that.
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(Def.KEY.toByteArray(), "AES"), IvParameterSpec(Def.VECTOR.toByteArray()))
        val encrypted = Base64.encodeToString(cipher.doFinal("ようにする so that".toByteArray()), Base64.DEFAULT)
        assertEquals("ようにする so that", EncryptionUtils.decrypt(Def.KEY, Def.VECTOR, encrypted))
        // Null, empty, non-Base64 text and Base64 that does not decrypt all return "" instead of
        // throwing.
        assertEquals("", EncryptionUtils.decrypt(Def.KEY, Def.VECTOR, null))
        assertEquals("", EncryptionUtils.decrypt(Def.KEY, Def.VECTOR, ""))
        assertEquals("", EncryptionUtils.decrypt(Def.KEY, Def.VECTOR, "not base64 %%%"))
        assertEquals("", EncryptionUtils.decrypt(Def.KEY, Def.VECTOR, "QUJDREVGR0g="))
    }

    @Test
    fun unzipWritesDatabaseAndDropsArchive() {
        // There is no unpacked database at first. Unzipping must create it and remove the "data"
        // file beside it.
        assertFalse(DefaultDatabaseUtils.checkDefaultDatabase(app))
        assertTrue(DefaultDatabaseUtils.unzipDefaultDatabase(app))
        assertTrue(DefaultDatabaseUtils.checkDefaultDatabase(app))
        val file = File(DefaultDatabaseUtils.getDefaultDatabase(app))
        assertFalse(File(file.parent, "data").exists())
        val size = file.length()
        // Corrupting the file and unzipping again must bring back the original size, so an
        // existing file is overwritten, not kept.
        file.writeText("broken")
        assertTrue(DefaultDatabaseUtils.unzipDefaultDatabase(app))
        assertEquals(size, file.length())
    }

    @Test
    fun grammarLessonsExamplesAndPercent() {
        installDatabase()
        // Adds a level-5 grammar with id 0 in lesson 9, which the queries must ignore.
        // getGrammars(5) still lists 17 to 20, the total stays 20 and lesson 9 keeps only 17 and
        // 18.
        execute("INSERT INTO grammar (id, N, lesson_id, romanji) VALUES (?, ?, ?, ?)", 0, 5, 9, "zero")
        val db = DefaultDatabase(app)
        assertEquals(listOf(17, 18, 19, 20), db.getGrammars(5).map { it.id })
        assertTrue(db.getGrammars(5).all { it.n == 5 && it.title.isNotEmpty() && it.mean.isNotEmpty() })
        assertEquals(20, db.getGrammars().size)
        assertEquals(listOf(17, 18), db.getGrammarsByLesson(9).map { it.id })

        // Grammar 1 goes from one example to five. The example counts depend on which meaning
        // column the language selects: grammar 2 gives 2 in English and 3 in Vietnamese.
        for (i in 1..4) execute("INSERT INTO example (grammar_id, example, mean_en) VALUES (?, ?, ?)", 1, "ex$i", "m$i")
        execute("INSERT INTO example (grammar_id, example, mean_vi) VALUES (?, ?, ?)", 2, "ex", "vi only")
        assertEquals(5, db.getExamples(1).size)
        assertEquals(2, db.getExamples(2).size)

        // Lesson 9 holds 17 and 18, so one done out of two gives 50.
        app.database.mark(17, 2, 2, true)
        assertEquals(50, db.getPercentByLesson(9))
        // Lesson 10 now has 19, 20 and the new 21. Two done out of three is 66.7, reported as 67.
        // An unknown lesson gives 0.
        execute("INSERT INTO grammar (id, N, lesson_id, romanji) VALUES (?, ?, ?, ?)", 21, 5, 10, "third")
        app.database.mark(19, 2, 2, true)
        app.database.mark(20, 2, 2, true)
        assertEquals(67, db.getPercentByLesson(10))
        assertEquals(0, db.getPercentByLesson(99))

        // A DefaultDatabase built after the language key is saved reads Vietnamese columns. Titles
        // stay the same, while grammar meanings, lesson meanings and explanations differ.
        PrefUtil.save(app, "PORO_PREF_NAME_LANGUAGE_", "vi")
        val vi = DefaultDatabase(app)
        assertEquals(3, vi.getExamples(2).size)
        assertEquals(db.getGrammars(1)[0].title, vi.getGrammars(1)[0].title)
        assertNotEquals(db.getGrammars(1)[0].mean, vi.getGrammars(1)[0].mean)
        assertNotEquals(db.getLessons(1)[0].mean, vi.getLessons(1)[0].mean)
        assertNotEquals(db.getQuestions(1, 1)[0].explain, vi.getQuestions(1, 1)[0].explain)
    }

    @Test
    fun questionsPagesCountsAndFavorites() {
        installDatabase()
        val db = DefaultDatabase(app)
        // Pages hold 20 questions. Level 5 therefore has two pages: page 1 starts at 81, page 2 is
        // 101 to 120 and page 3 is empty.
        assertEquals(40, db.countPracticeTest(5))
        assertEquals(20, db.countPracticeTest(1))
        assertEquals(81, db.getQuestions(5, 1)[0].id)
        val page = db.getQuestions(5, 2)
        assertEquals((101..120).toList(), page.map { it.id })
        // Every question on a page carries that page number as its index and one level-5 grammar
        // tag.
        assertTrue(page.all { it.index == 2 && it.tags.size == 1 && it.tags[0].n == 5 && it.question.isNotEmpty() })
        assertTrue(db.getQuestions(5, 3).isEmpty())

        assertTrue(db.getFavoriteGrammars().isEmpty())
        assertTrue(db.getFavoriteQuestion().isEmpty())
        // Grammar 5 is marked and then cleared, so only 3 and 7 remain, listed in that order.
        // Question 81 is listed separately because its second argument is 1.
        listOf(3, 7, 5).forEach { app.database.mark(it, 2, 1, true) }
        app.database.mark(5, 2, 1, false)
        app.database.mark(81, 1, 1, true)
        assertEquals(listOf(3, 7), db.getFavoriteGrammars().map { it.id })
        assertEquals(listOf(81), db.getFavoriteQuestion().map { it.id })
    }

    @Test
    fun marksAndPercentInInternalDatabase() {
        installDatabase()
        val db = app.database
        // A mark belongs to all three keys, so setting favourite leaves done unset.
        assertFalse(db.isMarked(4, 2, 1))
        db.mark(4, 2, 1, true)
        assertTrue(db.isMarked(4, 2, 1))
        assertFalse(db.isMarked(4, 2, 2))
        assertEquals(listOf("4"), db.getMarkedIds(2, 1))
        assertTrue(db.getMarkedIds(1, 1).isEmpty())
        db.mark(4, 2, 1, false)
        assertFalse(db.isMarked(4, 2, 1))
        assertTrue(db.getMarkedIds(2, 1).isEmpty())
        // Unmarking keeps the row and stores 0, so item 4 still has exactly one row.
        db.readableDatabase.rawQuery("SELECT value FROM Mark WHERE itemId = ?", arrayOf("4")).use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(0, it.getInt(0))
        }

        assertEquals(0, db.getPercent(5, 1))
        // Two updates to the same level and test read back as the later value, 85; a test never
        // set reads 0.
        db.updatePercent(5, 1, 40)
        db.updatePercent(5, 1, 85)
        assertEquals(85, db.getPercent(5, 1))
        assertEquals(0, db.getPercent(5, 2))
    }

    @Test
    fun realmPracticePercentKeepsOneRowPerTest() {
        // The two writes for level 3, test 1 must leave one row holding 85. getTests(3, 40) makes
        // two tests, and getPercent fills their percents in place; test 2 has no row and reads 0.
        RealmPracticeEntry.setPercent(app, 3, 1, 40)
        RealmPracticeEntry.setPercent(app, 3, 1, 85)
        val tests = PracticeTestEntry.getTests(3, 40)
        RealmPracticeEntry.getPercent(app, tests)
        assertEquals(listOf(85, 0), tests.map { it.percent })
    }
}
