/*
 * Shows one JLPT level as three swipeable tabs for grammar, lessons and JLPT tests, each a
 * fragment built for the same level. The level comes from the "level" intent extra, with
 * Def.LEVEL_N5 as the default. It is stored in init and then read by both the toolbar title and
 * the pager adapter, so init must run before setup.
 */
package com.cylerix.jgrammar.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.view.MenuItem
import android.view.WindowManager

import com.google.android.gms.ads.AdView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.config.Def
import com.cylerix.jgrammar.fragment.GrammarFragment
import com.cylerix.jgrammar.fragment.JLPTFragment
import com.cylerix.jgrammar.fragment.LessonFragment
import com.cylerix.jgrammar.utils.ActivityUtils
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import kotlinx.android.synthetic.main.activity_level_detail.*

import kotlin.properties.Delegates

class LevelDetailActivity : AbsActivity() {
	/**
	 * The notNull delegate throws if level is read before init assigns it.
	 */
	var level: Int by Delegates.notNull()
	
	override fun getAdView(): AdView {
		return findViewById(R.id.adView)
	}
	
	override fun isPopupAds(): Boolean {
		return true
	}
	
	override fun isSuggest(): Boolean {
		return true
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		(applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "LEVEL")

		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

		setContentView(R.layout.activity_level_detail)

		init()

		setup()

		setupBannerAds()
	}

	private fun init() {
		level = intent.getIntExtra("level", Def.LEVEL_N5)
	}
	
	private fun setup() {
		setupToolbar()
		setupTab()
	}
	
	private fun setupTab() {
		// The adapter has to be in place before setViewPager, since the tab strip takes its tabs
		// and titles from it.
		mViewPager.adapter = MyPagerAdapter(this, supportFragmentManager, level)
		viewpagertab.setViewPager(mViewPager)
	}

	private fun setupToolbar() {
		toolbar.title = ""
		tvTitle.setText(getTitleString())

		setSupportActionBar(toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		val id = item.itemId

		if (id == android.R.id.home) {
			// Closes the keyboard before finishing so it does not stay open after this screen
			// closes.
			ActivityUtils.hideSoftKeyboard(this)

			finish()
		}

		return super.onOptionsItemSelected(item)
	}

	/**
	 * Any value other than N1 to N4, including the default, falls through to the N5 title.
	 */
	private fun getTitleString(): Int {
		return when (level) {
			Def.LEVEL_N1 -> R.string.title_level_n1
			Def.LEVEL_N2 -> R.string.title_level_n2
			Def.LEVEL_N3 -> R.string.title_level_n3
			Def.LEVEL_N4 -> R.string.title_level_n4
			else -> R.string.title_level_n5
		}
	}

	class MyPagerAdapter(val context: Context, fm: FragmentManager, val level: Int) : FragmentPagerAdapter(fm) {
		companion object {
			/**
			 * Must match the positions handled in getItem and getPageTitle, which are 0, 1 and 2.
			 */
			private var NUM_ITEMS = 3
		}

		override fun getCount(): Int {
			return NUM_ITEMS
		}

		/**
		 * Each call builds a new fragment for the given position; any position outside 0 to 2
		 * returns null.
		 */
		override fun getItem(position: Int): Fragment? {
			when (position) {
				0 -> return GrammarFragment.newInstance(level)
				1 -> return LessonFragment.newInstance(level)
				2 -> return JLPTFragment.newInstance(level)
			}
			return null
		}

		override fun getPageTitle(position: Int): CharSequence? {
			when (position) {
				0 -> return context.getString(R.string.title_tab_grammar)
				1 -> return context.getString(R.string.title_tab_lesson)
				2 -> return context.getString(R.string.title_tab_jlpt_test)
			}
			// Positions outside 0 to 2 reuse the grammar tab title.
			return context.getString(R.string.title_tab_grammar)
		}
	}
}
