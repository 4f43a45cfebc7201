/*
 * Runs a multiple-choice practice round for the lesson passed in the intent. getQuestions loads
 * and shuffles the lesson's questions on a background thread, then showQuestion resets the
 * counters and starts the round. Each tap on one of the four cards goes to answer, which scores
 * it, colours the card and plays a sound, then calls nextQuestion a second later. nextQuestion
 * moves curr forward and shows either the next question or the result panel. curr, isAnswer,
 * correctCount and questions are shared by all these steps, and a tap arriving before questions is
 * assigned reads an uninitialised lateinit property.
 */
package com.cylerix.jgrammar.activity

import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.view.MenuItem
import android.view.View

import com.google.android.gms.ads.AdView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.LessonEntry
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.activity.AbsAdsActivity
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import kotlin.properties.Delegates

import kotlinx.android.synthetic.main.activity_practice.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PracticeActivity: AbsActivity() {
    /**
     * Has no value until showQuestion sets it; reading it earlier throws.
     */
    private var curr: Int by Delegates.notNull()
    /**
     * Correct answers in the current round; it feeds both the progress bar's main value and the
     * result figures.
     */
    private var correctCount = 0
    private var isAnswer = false
    lateinit var lesson: LessonEntry
    lateinit var questions: List<QuestionEntry>

    override fun isPopupAds(): Boolean = true

    override fun isSuggest(): Boolean = true

    override  fun getAdView(): AdView = adView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AbsAdsActivity.isIgnoredPopup = false
        setContentView(R.layout.activity_practice)
        this.init()
        this.setup()
        this.setupBannerAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun init() {
        // A missing extra, or one of another type, makes this cast throw.
        this.lesson = intent.getSerializableExtra("lesson") as LessonEntry
        // Both panels stay hidden while questions load; showQuestion reveals the test panel.
        lnTest.visibility = View.GONE
        lnResult.visibility = View.GONE
        (applicationContext as AbsApp).sendStatistics(
                AbsFirebaseDefs.NAME.APP_ACTION,
                AbsFirebaseDefs.KEY.APP_ACTION,
                "Practice")
    }

    private fun setup() {
        this.setupToolbar()
        // Returns at once, so the card listeners below are attached before any questions exist.
        this.getQuestions()
        tvTitle.text = lesson.mean

        cdvA.setOnClickListener {
            this.answer(cdvA, tvA.text.toString())
        }

        cdvB.setOnClickListener {
            this.answer(cdvB, tvB.text.toString())
        }

        cdvC.setOnClickListener {
            this.answer(cdvC, tvC.text.toString())
        }

        cdvD.setOnClickListener {
            this.answer(cdvD, tvD.text.toString())
        }

    }

    private fun setupToolbar() {
        toolbar.title = ""
        this.setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun answer(view: CardView, value: String) {
        if(questions.isEmpty()) {
            this.finish()
            return
        }

        // isAnswer stays true from the first tap (or from showQuestion) until nextQuestion runs, so
        // further taps in that window are ignored and a question is scored only once.
        if(isAnswer) return

        // Catches an index past the last question if a tap gets through after the round ended.
        if(curr >= questions.size) {
            this.showResult()
            return
        }

        isAnswer = true
        val question = questions[curr]
        question.userAnswer = value
        // The result picks the card colour below.
        question.result = if(value == question.answer) QuestionEntry.RESULT_CORRECT else QuestionEntry.RESULT_INCORRECT

        view.setCardBackgroundColor(ContextCompat.getColor(this,
                if (question.result == QuestionEntry.RESULT_CORRECT) R.color.colorSuccess
                else R.color.colorFail))

        val isCorrect = value == question.answer
        this.playAssetSound(
                if(isCorrect) "right_answer.mp3"
                else "wrong_answer.mp3",
                false)

        // With 10 questions and 7 right, the bar ends at 7 on a max of 10.
        correctCount += if (isCorrect) 1 else 0
        progress.progress = correctCount.toFloat()

        // The one-second delay keeps the coloured card and sound visible. isAnswer stays true
        // until nextQuestion clears it.
        Handler().postDelayed({
            this.nextQuestion()
        }, 1000)
    }

    internal fun showQuestion() {
        // curr starts at -1 because nextQuestion increments before indexing, so the first question
        // shown is index 0. Taps are blocked until nextQuestion shows it.
        curr = -1
        isAnswer = true
        correctCount = 0
        lnTest.visibility = View.VISIBLE
        lnResult.visibility = View.GONE
        pb.visibility = View.GONE
        progress.progress = 0f
        // The main progress counts correct answers, and secondaryProgress counts questions
        // reached, both out of the question count.
        progress.max = questions.size.toFloat()
        progress.secondaryProgress = 0f
        Handler().postDelayed({ this.nextQuestion()  }, 100)
    }

    private fun getQuestions() {
        doAsync {
            val db = DefaultDatabase(this@PracticeActivity)
            // The list is shuffled on every load, so a retest gets a new order. It is written on
            // the background thread and read only after uiThread switches back.
            questions = db.getLessonQuestions(lesson.id).shuffled()
            uiThread { showQuestion() }
        }
    }

    private fun showResult() {
        this.setupResult()
        lnTest.visibility = View.GONE
        lnResult.visibility = View.VISIBLE
        (applicationContext as AbsApp).sendStatistics(
                AbsFirebaseDefs.NAME.APP_ACTION,
                AbsFirebaseDefs.KEY.APP_ACTION,
                "Practice -> Result")
        this.showPopupAds(true)
    }

    private fun setupResult() {
        // The percentage truncates toward zero: 7 right of 9 gives 700/9 = 77.7, shown as 77. With
        // no questions, 0f/0 is NaN and toInt gives 0.
        val percent = ((100f * correctCount) / questions.size).toInt()
        tvResultPercent.text = getString(R.string.text_test_result_percent, percent)
        tvCorrect.text = getString(R.string.text_correct_count, correctCount)
        tvIncorrect.text = getString(R.string.text_incorrect_count, questions.size - correctCount)
        // Setting the listener again each time results are shown replaces the previous one. The
        // retest shows the pb spinner until showQuestion hides it.
        btnAgain.setOnClickListener {
            lnTest.visibility = View.GONE
            lnResult.visibility = View.GONE
            pb.visibility = View.VISIBLE
            this.getQuestions()
            (applicationContext as AbsApp).sendStatistics(
                    AbsFirebaseDefs.NAME.APP_ACTION,
                    AbsFirebaseDefs.KEY.APP_ACTION,
                    "Practice -> ReTest")
        }
    }

    private fun nextQuestion() {
        // Incrementing before the bounds check lets the -1 start land on index 0 and the last
        // increment land on questions.size.
        curr++
        if(curr >= questions.size) {
            this.showResult()
            return
        }

        (applicationContext as AbsApp).sendStatistics(
                AbsFirebaseDefs.NAME.APP_ACTION,
                AbsFirebaseDefs.KEY.APP_ACTION,
                "Practice -> Question")

        this.showPopupAds(false)
        isAnswer = false
        // Counts the question now on screen, so curr 2 shows as 3 of the total.
        progress.secondaryProgress = curr + 1f
        tvPercent.text = getString(R.string.text_test_process, curr + 1, questions.size)

        val question = questions[curr]
        tvQuestion.animateText(question.question)

        // Clears the success or fail colour that answer put on the card for the previous question.
        cdvA.setCardBackgroundColor(null)
        cdvB.setCardBackgroundColor(null)
        cdvC.setCardBackgroundColor(null)
        cdvD.setCardBackgroundColor(null)

        tvA.animateText(question.a)
        tvB.animateText(question.b)
        tvC.animateText(question.c)
        tvD.animateText(question.d)
    }
}
