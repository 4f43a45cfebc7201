/*
 * This screen lists the user's favorite grammar entries. onCreate sends a G-FAVORITE statistic,
 * inflates the layout, sets up the toolbar, starts a background read of favorites from
 * DefaultDatabase, and sets up banner ads. When the read finishes, it stores the result in
 * grammars and calls showList on the main thread. showList either shows the empty-state text or
 * binds a GrammarPointAdapter that reports back to this activity as its ListHandler.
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
import com.cylerix.jgrammar.adapter.GrammarPointAdapter
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.listener.ListHandler
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.widget.TextViewCustomFont
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class FavoriteGrammarActivity : AbsActivity(), ListHandler
{
    // Assigned on a background thread in getGrammars; reading it before that finishes throws
    // UninitializedPropertyAccessException.
    lateinit var grammars: List<GrammarEntry>
    //=======================================
    private fun init() {
    }
    //=======================================
    private fun setup() {
        setupToolbar()
        getGrammars()
    }
    //=======================================
    private fun setupToolbar()
    {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle("")
        // setSupportActionBar must come before getSupportActionBar. Before that call the action
        // bar is null, and the two safe calls below would do nothing.
        setSupportActionBar(toolbar)

        // A tap on this up arrow arrives in onOptionsItemSelected as android.R.id.home, which
        // finishes the screen.
        getSupportActionBar()?.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()?.setDisplayShowHomeEnabled(true)
    }
    //=======================================
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        // statistics
        (this.getApplicationContext() as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "G-FAVORITE")

        // The layout must be set before setup runs, because setupToolbar and the later showList
        // look up views inside it.
        setContentView(R.layout.activity_favorite_grammar)
        init()
        setup()
        setupBannerAds()
    }
    //=======================================
    private fun getGrammars()
    {
        // The database read runs on a background thread so it does not block the UI. Views can
        // only be changed on the main thread, so uiThread hands the result back there.
        doAsync {
            val database = DefaultDatabase(this@FavoriteGrammarActivity)
            // Each load opens its own DefaultDatabase. The list is assigned before showList is
            // posted, so showList always sees it initialized.
            grammars = database.getFavoriteGrammars()

            uiThread {
                showList()
            }
        }
    }
    //=======================================
    internal fun showList()
    {
        // When there are no favorites, the RecyclerView gets no layout manager and no adapter.
        // Only the empty message is shown.
        if (grammars.isEmpty()) {
            onEmpty(true)
            return
        }

        findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(this)
        // This activity is passed twice: once as the context and once as the ListHandler that
        // receives the list's callbacks.
        findViewById<RecyclerView>(R.id.rcv).adapter = GrammarPointAdapter(this, grammars as ArrayList<GrammarEntry>, this)
    }
    //=======================================
    override fun getAdView(): AdView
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
        // showList calls this with true when the favorites list is empty. It makes the empty-state
        // text visible.
        findViewById<TextViewCustomFont>(R.id.tvEmpty).visibility = View.VISIBLE
    }

    //=======================================
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.getItemId()
        // The home id is checked before the item is passed to super, so up navigation closes this
        // screen. Super still receives the item either way.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
    //=======================================
}
