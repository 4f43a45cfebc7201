/*
 * This screen lists the questions the user marked as favorite. onCreate sends a Q-FAVORITE
 * statistic, sets the layout, configures the toolbar, starts loading favorites on a background
 * thread, and sets up banner ads. When the load completes, it fills questions and posts showList
 * to the main thread. showList shows either the empty-state text or a FavoriteQuestionAdapter
 * whose events come back here through ListHandler.
 */
package com.cylerix.jgrammar.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View

import com.google.android.gms.ads.AdView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.adapter.FavoriteQuestionAdapter
import com.cylerix.jgrammar.entry.QuestionEntry
import com.cylerix.jgrammar.listener.ListHandler
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.widget.TextViewCustomFont
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import java.util.ArrayList

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FavoriteQuestionActivity : AbsActivity(), ListHandler
{
    // This is set on the background thread in getQuestion before showList is posted. Reading it
    // earlier throws UninitializedPropertyAccessException.
    lateinit var questions: List<QuestionEntry>
    //=======================================
    private fun init() {
    }
    //=======================================
    private fun setup() {
        setupToolbar()
        getQuestion()
    }
    //=======================================
    private fun setupToolbar()
    {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("")
        // The toolbar must be installed as the action bar first, otherwise getSupportActionBar
        // returns null and the up arrow is never enabled.
        setSupportActionBar(toolbar)

        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
    }
    //=======================================
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // statistics
        (this.getApplicationContext() as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "Q-FAVORITE")

        // setContentView has to run before setup, because setupToolbar and showList find their
        // views in this layout.
        setContentView(R.layout.activity_favorite_question)
        init()
        setup()
        setupBannerAds()
    }
    //=======================================
    private fun getQuestion()
    {
        // Loading runs off the main thread. The view work in showList is then sent back with
        // uiThread, because Android only lets the main thread touch views.
        doAsync {
            val database = DefaultDatabase(this@FavoriteQuestionActivity)
            // A new DefaultDatabase is created for each load. questions is assigned before
            // showList is queued.
            questions = database.getFavoriteQuestion()

            uiThread {
                showList()
            }
        }
    }
    //=======================================
    internal fun showList()
    {
        // An empty result stops here, so the RecyclerView never receives an adapter and only the
        // empty message appears.
        if (questions.isEmpty()) {
            onEmpty(true)
            return
        }

        findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(this)
        // The activity is both the adapter's context and its ListHandler.
        findViewById<RecyclerView>(R.id.rcv).adapter = FavoriteQuestionAdapter(this, questions as ArrayList<QuestionEntry>, this)
    }
    //=======================================
    override fun getAdView() : AdView
        = findViewById<AdView>(R.id.adView)
    //=======================================
    override fun isPopupAds(): Boolean {
        return true
    }
    //=======================================
    override fun isSuggest(): Boolean {
        return true
    }
    //=======================================
    override fun onEmpty(isEmpty: Boolean)
    {
        // This is reached from showList when there are no favorite questions. It reveals the
        // empty-state text.
        findViewById<TextViewCustomFont>(R.id.tvEmpty).visibility = View.VISIBLE
    }
    //=======================================
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        // The toolbar's up arrow reports android.R.id.home, and finishing returns the user to the
        // previous screen.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
    //=======================================
}
