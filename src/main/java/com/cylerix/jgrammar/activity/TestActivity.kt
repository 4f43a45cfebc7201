/*
 * Runs a multiple-choice test for the level and index passed in the launching intent. setup loads
 * and shuffles the questions off the main thread, and showQuestion then resets the counters and
 * schedules nextQuestion, which advances curr and fills the four answer cards. A card tap goes to
 * answer, which scores the choice, colours the card, plays a sound and schedules the next question
 * one second later. Once curr passes the last question, showResult builds the summary and stores
 * the percentage in the background.
 */
package com.cylerix.jgrammar.activity

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.view.MenuItem
import android.view.View

import com.google.android.gms.ads.AdView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.adapter.TestResultAdapter
import com.cylerix.jgrammar.config.Def
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_test.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class TestActivity : AbsActivity() {
    /**
     * Read from the intent in init, and used both to load the questions and to key the stored
     * percentage.
     */
    var level: Int by Delegates.notNull()
        private set
    var index: Int by Delegates.notNull()
        private set

    /**
     * Position of the shown question in questions; first assigned in showQuestion, and the notNull
     * delegate throws if it is read before that.
     */
    private var curr: Int by Delegates.notNull()
    private var isAnswer: Boolean = false
    private var correctCount = 0

    /**
     * Assigned on a background thread in getQuestions; lateinit, so any read before that finishes
     * throws.
     */
    lateinit var questions: List<QuestionEntry>

    override fun getAdView(): AdView {
        return adView
    }

    override fun isPopupAds(): Boolean {
        return true
    }

    override fun isSuggest(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "TEST")
        isIgnoredPopup = false
        setContentView(R.layout.activity_test)
        init()
        setup()
        setupBannerAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun answer(view: CardView, s: String) {
        // Blocks further taps on the current question until nextQuestion clears the flag, which
        // runs 1000 ms later, so a question is never scored twice; showQuestion sets it too.
        if (isAnswer) return
        // When curr is already past the end, the result screen is shown instead of scoring
        // anything.
        if (curr >= questions.size) {
            showResult()
            return
        }
        isAnswer = true
        val entry = questions[curr]
        entry.userAnswer = s
        // The exact text of the tapped card is compared with entry.answer, so the displayed option
        // text must match the stored answer string.
        entry.result = if (s == entry.answer) QuestionEntry.RESULT_CORRECT else QuestionEntry.RESULT_INCORRECT

        view.setCardBackgroundColor(ContextCompat.getColor(this, if (entry.result == QuestionEntry.RESULT_CORRECT) R.color.colorSuccess else R.color.colorFail))

        val isCorrect = s == entry.answer
        playAssetSound(if (isCorrect) "right_answer.mp3" else "wrong_answer.mp3", false)

        correctCount += if (isCorrect) 1 else 0
        // The primary bar counts correct answers and the secondary bar counts questions reached,
        // against max = questions.size; after the fifth of ten questions with three right, the
        // values are 3 and 5.
        progress.progress = correctCount.toFloat()
        Handler().postDelayed({
            nextQuestion()
        }, 1000)
    }

    private fun init() {
        level = intent.getIntExtra("level", Def.LEVEL_N5)
        // Defaults to Def.LEVEL_N5 and index 1 when the extras are missing.
        index = intent.getIntExtra("index", 1)
        lnTest.visibility = View.GONE
        lnResult.visibility = View.GONE
    }

    private fun nextQuestion() {
        // Increments before the bounds check, so answering the last question (curr = size - 1)
        // moves curr to size and ends the test.
        curr++
        if (curr >= questions.size) {
            showResult()
            return
        }
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "TEST -> Question")
        showPopupAds(false)
        isAnswer = false
        // curr is zero-based, so it is shown as curr + 1, for example "1" of 10 for the first
        // question.
        progress.secondaryProgress = (curr + 1).toFloat()
        tvPercent.text = getString(R.string.text_test_process, curr + 1, questions.size)
        val entry = questions[curr]
        tvQuestion.animateText(entry.question)
        // Clearing to null removes the success or fail colour that answer set on the previous
        // question.
        cdvA.setCardBackgroundColor(null)
        cdvB.setCardBackgroundColor(null)
        cdvC.setCardBackgroundColor(null)
        cdvD.setCardBackgroundColor(null)
        tvA.animateText(entry.a)
        tvB.animateText(entry.b)
        tvC.animateText(entry.c)
        tvD.animateText(entry.d)
    }

    private fun setup() {
        setupToolbar()
        getQuestions()
        tvTitle.text = getString(R.string.title_practice_test, index)
        // Each listener reads its card's text at tap time, so it always scores against whatever
        // nextQuestion last displayed.
        cdvA.setOnClickListener { view -> answer(view as CardView, tvA.text.toString()) }
        cdvB.setOnClickListener { view -> answer(view as CardView, tvB.text.toString()) }
        cdvC.setOnClickListener { view -> answer(view as CardView, tvC.text.toString()) }
        cdvD.setOnClickListener { view -> answer(view as CardView, tvD.text.toString()) }
    }

    private fun getQuestions() {
        doAsync {
            // Shuffled, so the question order differs on each load.
            questions = DefaultDatabase(this@TestActivity).getQuestions(level, index).shuffled()
            uiThread { showQuestion() }
        }
    }

    private fun setupResult() {
        // Computed in float, then truncated: 7 of 9 gives 77.7 and is stored as 77. With no
        // questions, 0/0 is NaN and toInt yields 0.
        val resultPercent = ((correctCount.toFloat() * 100) / questions.size).toInt()
        tvResultPercent.text = getString(R.string.text_test_result_percent, resultPercent)
        tvCorrect.text = getString(R.string.text_correct_count, correctCount)
        tvIncorrect.text = getString(R.string.text_incorrect_count, questions.size - correctCount)
        rcvResult.layoutManager = LinearLayoutManager(this)
        rcvResult.adapter = TestResultAdapter(this, questions)
        updatePercent(resultPercent)
    }

    private fun setupToolbar() {
        // Left blank because tvTitle shows the title.
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    internal fun showQuestion() {
        // Starts at -1 because nextQuestion increments before reading, so the first shown question
        // is index 0. Taps are blocked until nextQuestion shows it.
        curr = -1
        isAnswer = true
        correctCount = 0
        lnTest.visibility = View.VISIBLE
        lnResult.visibility = View.GONE
        progress.progress = 0f
        // The bar's maximum is the question count, so a full bar means every answer was right.
        progress.max = questions.size.toFloat()
        progress.secondaryProgress = 0f
        Handler().postDelayed({
            nextQuestion()
        }, 100)
    }

    private fun showResult() {
        setupResult()
        lnTest.visibility = View.GONE
        lnResult.visibility = View.VISIBLE
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "TEST -> Result")
        showPopupAds(true)
    }

    private fun updatePercent(resultPercent: Int) {
        doAsync {
            // Runs off the main thread, so the stored percentage may update after the result
            // screen appears.
            this@TestActivity.database.updatePercent(level, index, resultPercent)
        }
    }
}
