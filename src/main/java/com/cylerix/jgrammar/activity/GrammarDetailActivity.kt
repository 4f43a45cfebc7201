/*
 * Shows one grammar entry passed in through the intent: its title, meaning, formation, explanation
 * and examples, with done and favourite toggles. onCreate sets the layout and then calls init
 * before setup, because setup reads `grammar` and `db` that init assigns. Examples load on a
 * background thread, and showExample runs on the UI thread once they arrive. A toggle flips the
 * flag in memory, writes it in the background, then refreshes its icon. A counter shared by all
 * instances decides when back navigation re-enables popup ads.
 */
package com.cylerix.jgrammar.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import com.google.android.gms.ads.AdView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.adapter.ExampleAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.database.InternalDatabase
import com.cylerix.jgrammar.database.database
import com.cylerix.jgrammar.entry.ExampleEntry
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.activity.AbsAdsActivity
import com.cylerix.jporolibs.def.AbsFirebaseDefs

import kotlinx.android.synthetic.main.activity_grammar_detail.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class GrammarDetailActivity : AbsActivity() {
    companion object {
        /**
         * Shared by every instance. It starts at 1 and onCreate adds one per opened screen, so
         * after the second open it is 3 and onBackPressed clears the popup-ignore flag.
         */
        private var viewCount = 1
    }

    private lateinit var grammar: GrammarEntry
    /**
     * Assigned only inside the background task in setupExample. showExample must run after that
     * assignment, or reading this lateinit field throws.
     */
    private lateinit var examples: List<ExampleEntry>
    private lateinit var adapter: ExampleAdapter
    private lateinit var db: DefaultDatabase

    private fun init() {
        // Precondition: the launching intent carries a GrammarEntry under "grammar". A missing
        // extra makes this cast throw.
        grammar = intent.getSerializableExtra("grammar") as GrammarEntry
        db = DefaultDatabase(this)
    }

    private fun setup() {
        setupToolbar()
        setupExample()
        // TextUtils.isEmpty treats both null and "" as empty. In that case the whole explanation
        // container is hidden rather than showing a blank text.
        if (!TextUtils.isEmpty(grammar.explaination)) {
            tvExplaination.text = grammar.explaination
        } else {
            lnExplanationContainer.visibility = View.GONE
        }
        // A multi-line formation becomes a dash list, so "A\nB" shows as " - A\n - B". The leading
        // dash is added only when the first newline is past index 0, so a single line is shown
        // unchanged.
        tvFormation.text = "${if (grammar.formation.indexOf("\n") > 0) " - " else ""}${grammar.formation.replace("\n", "\n - ")}"
        tvGrammrName.text = grammar.title
        tvMean.text = grammar.mean
        ivDone.setImageResource(if (grammar.isDone) R.drawable.ic_check else R.drawable.ic_uncheck)
        ivFavorite.setImageResource(if (grammar.isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)

        findViewById<ImageView>(R.id.ivDone).setOnClickListener {
            // The flag flips before the write, so the toast and the stored value use the new
            // state. The icon changes only after the database call returns.
            grammar.isDone = !grammar.isDone
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "DETAIL -> Done")
            if (grammar.isDone)
                Toast.makeText(this, R.string.alert_done_grammar, Toast.LENGTH_SHORT).show()

            doAsync {
                // Writes through the `database` extension, not `db`. It stores the current done
                // flag for this grammar id.
                this@GrammarDetailActivity.database.mark(
                    grammar.id,
                    InternalDatabase.MARK_ITEM_TYPE_GRAMMAR,
                    InternalDatabase.MARK_TYPE_DONE,
                    grammar.isDone
                )
                uiThread {
                    ivDone.setImageResource(if (grammar.isDone) R.drawable.ic_check else R.drawable.ic_uncheck)
                }
            }
        }

        findViewById<ImageView>(R.id.ivFavorite).setOnClickListener {
            grammar.isFavorite = !grammar.isFavorite
            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "DETAIL -> Favorite")
            if (grammar.isFavorite)
                Toast.makeText(this, R.string.alert_favorited_grammar, Toast.LENGTH_SHORT).show()

            doAsync {
                // Same flow as the done toggle, but it stores the favourite mark.
                this@GrammarDetailActivity.database.mark(
                    grammar.id,
                    InternalDatabase.MARK_ITEM_TYPE_GRAMMAR,
                    InternalDatabase.MARK_TYPE_FAVORITE,
                    grammar.isFavorite
                )
                uiThread {
                    ivFavorite.setImageResource(if (grammar.isFavorite) R.drawable.ic_favorite else R.drawable.ic_favorite_inactive)
                }
            }
        }
    }

    private fun setupExample() {
        doAsync {
            examples = db.getExamples(grammar.id)
            uiThread {
                showExample()
            }
        }
    }

    private fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    override fun getAdView(): AdView {
        return adView
    }

    override fun isPopupAds(): Boolean {
        return true
    }

    /**
     * Runs on the UI thread after the examples load. An empty list hides the examples section and
     * no adapter is built.
     */
    fun showExample() {
        if (examples.isEmpty()) {
            lnExampleContainer.visibility = View.GONE
            return
        }
        rcvExample.layoutManager = LinearLayoutManager(this)
        adapter = ExampleAdapter(this, examples)
        rcvExample.adapter = adapter
    }

    override fun onBackPressed() {
        super.onBackPressed()

        // This only re-enables popups once viewCount is 3 or more. Fewer opens leave the flag
        // unchanged.
        if (viewCount >= 3)
            AbsAdsActivity.isIgnoredPopup = false
    }

    override fun isSuggest(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION, AbsFirebaseDefs.KEY.APP_ACTION, "DETAIL")
        viewCount++
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_grammar_detail)
        init()
        setup()
        setupBannerAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow goes through onBackPressed, so the popup rule applies here
            // too. The return value still comes from super.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
