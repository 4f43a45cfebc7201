/*
 * Shows the grammar flashcards of one lesson. The lesson arrives as a serializable intent extra,
 * and its grammar entries are read from DefaultDatabase on a background thread. Only after that
 * read finishes does the UI thread hide the progress bar and build the card list. The counter text
 * and a statistics event are refreshed whenever the current card changes, and the practice button
 * passes the same lesson on to PracticeActivity.
 */
package com.cylerix.jgrammar.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import com.google.android.gms.ads.AdView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.adapter.GrammarFlashcardAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.entry.LessonEntry
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import com.yarolegovich.discretescrollview.DiscreteScrollView
import kotlinx.android.synthetic.main.activity_lesson_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LessonDetailActivity : AbsActivity() {
	/**
	 * Assigned in init, which runs before setup, since both the toolbar title and the database
	 * query read it.
	 */
	private lateinit var lesson: LessonEntry
	private lateinit var adapter: GrammarFlashcardAdapter

	/**
	 * Assigned on the background thread in getData, and read by showList and initCurrent only
	 * after that, so reading it earlier throws for an uninitialized lateinit property.
	 */
	private lateinit var grammars: List<GrammarEntry>
	private lateinit var db: DefaultDatabase

	override fun getAdView(): AdView {
		return findViewById(R.id.adView)
	}

	override fun isPopupAds(): Boolean {
		return true
	}
	
	override fun isSuggest(): Boolean {
		return true
	}
	
	/**
	 * init must come before setup, because setupToolbar and getData use lesson and db.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

		setContentView(R.layout.activity_lesson_detail)

		init()

		setup()

		setupBannerAds()
	}

	private fun init() {
		// The cast throws if the extra under the key "lesson" is missing or is not a LessonEntry.
		lesson = intent.getSerializableExtra("lesson") as LessonEntry
		db = DefaultDatabase(this)
		(applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson")
	}
	
	private fun setup() {
		setupToolbar()

		getData()

		btnPractice.setOnClickListener {
			var intent = Intent(this, PracticeActivity::class.java)
			intent.putExtra("lesson", lesson)
			startActivity(intent)
			(applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> Practice")
		}
	}

	private fun setupToolbar() {
		toolbar.title = ""
		tvTitle.text = lesson.mean

		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
	}

	private fun getData() {
		// The query runs off the UI thread, and views are touched only inside the uiThread block
		// once grammars has been assigned.
		doAsync {
			grammars = db.getGrammarsByLesson(lesson.id)

			uiThread {
				pb.visibility = View.GONE

				showList()
			}
		}
	}

	internal fun showList() {
		// The cast only succeeds if getGrammarsByLesson returns an ArrayList at runtime; otherwise
		// it throws.
		adapter = GrammarFlashcardAdapter(this, grammars as ArrayList<GrammarEntry>)
		rcv.adapter = adapter

		rcv.addOnItemChangedListener { viewHolder, adapterPosition -> initCurrent() }
		rcv.addScrollStateChangeListener(object : DiscreteScrollView.ScrollStateChangeListener<GrammarFlashcardAdapter.ViewHolder> {
			override fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: GrammarFlashcardAdapter.ViewHolder?, newCurrent: GrammarFlashcardAdapter.ViewHolder?) {
			}

			override fun onScrollEnd(currentItemHolder: GrammarFlashcardAdapter.ViewHolder, adapterPosition: Int) {
			}

			// Flips the card being left back to its right side as soon as a swipe begins.
			override fun onScrollStart(currentItemHolder: GrammarFlashcardAdapter.ViewHolder, adapterPosition: Int) {
				(rcv.getViewHolder(rcv.currentItem) as GrammarFlashcardAdapter.ViewHolder).flipToRight()
			}
		})

		// Called once directly, so the counter and statistics cover the first card without waiting
		// for a scroll.
		initCurrent()
	}

	private fun initCurrent() {
		// currentItem is zero-based, so with 12 grammars the first card is counted as 1 of 12.
		tv_count.text = getString(R.string.text_flashcard_count, (rcv.currentItem + 1), grammars.size)
		
		(applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Lesson -> Scroll")
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val id = item.itemId

		if (id == android.R.id.home) {
			// The call to super below still runs after going back.
			onBackPressed()
		}

		return super.onOptionsItemSelected(item)
	}
}
