/*
 * Shows grammar entries loaded from DefaultDatabase on a background thread, with a search box that
 * filters them. onCreate inflates the layout and calls setup, which wires the search box and
 * starts loadGrammars. When loading finishes, showList builds the GrammarPointAdapter on the UI
 * thread. Typing is debounced: each edit cancels the pending Timer and schedules a new one, so the
 * adapter filters 600 ms after the last change. The last keyword lives in the companion object and
 * is put back into the box whenever the list is shown.
 */
package com.cylerix.jgrammar.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import com.google.android.gms.ads.AdView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.abs.AbsActivity
import com.cylerix.jgrammar.adapter.GrammarPointAdapter
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.GrammarEntry
import com.cylerix.jgrammar.listener.ListHandler
import com.cylerix.jgrammar.utils.ActivityUtils
import com.cylerix.jporolibs.AbsApp
import com.cylerix.jporolibs.def.AbsFirebaseDefs
import java.util.Timer
import java.util.TimerTask
import kotlinx.android.synthetic.main.activity_search.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import spencerstudios.com.bungeelib.Bungee

class SearchActivity : AbsActivity(), ListHandler {

    private var adapter: GrammarPointAdapter? = null

    private var timer: Timer? = null

    companion object {
        /**
         * Shared by every SearchActivity instance and outliving any one of them, so a later search
         * screen starts with the previous keyword.
         */
        var keyword = ""
    }

    /**
     * Assigned on the background thread in loadGrammars, and read by showList only after that
     * assignment, through uiThread.
     */
    private lateinit var grammars: List<GrammarEntry>

    fun init() {

    }

    override fun isSuggest(): Boolean {
        return true
    }

    override fun isPopupAds(): Boolean {
        return true
    }

    private fun loadGrammars() {
        val db = DefaultDatabase(this)
        doAsync {
            grammars = db.getGrammars()
            uiThread {
                showList()
            }
        }
    }

    private fun setupToolbar() {
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    fun setup() {

        setupToolbar()

        edtSearch.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {

                // Filter only once typing has paused for 600 ms
                timer = Timer()
                // The TimerTask runs on the Timer's own thread, so the view read and the filter
                // call are posted back with runOnUiThread.
                timer!!.schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            keyword = edtSearch.text.toString().trim()

                            (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION,
                                    AbsFirebaseDefs.KEY.APP_ACTION,
                                    "SEARCH -> Search")


                            adapter?.filter(keyword)
                        }
                    }

                }, 600)


            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                // Cancels the task scheduled by the previous edit. For example, three letters
                // typed 200 ms apart leave only the last task, which fires 600 ms after the third
                // letter.
                timer?.cancel()
            }

        })

        loadGrammars()
    }


    fun showList() {
        rcv.layoutManager = LinearLayoutManager(this)

        adapter = GrammarPointAdapter(this, grammars as ArrayList<GrammarEntry>, this)

        rcv.adapter = adapter

        // setText triggers the text watcher, so a restored keyword is applied by the same
        // debounced filter about 600 ms later.
        if (!TextUtils.isEmpty(keyword)) {
            edtSearch.setText(keyword)
            edtSearch.requestFocus()
            edtSearch.setSelection(keyword.length)
            ActivityUtils.showSoftKeyboard(this, edtSearch)
        }
    }

    override fun onResume() {
        super.onResume()

        // Redraws the rows on returning to this screen, and does nothing until loadGrammars has
        // created the adapter.
        adapter?.notifyDataSetChanged()
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
    }

    override fun onBackPressed() {
        super.onBackPressed()

        Bungee.fade(this)
    }


    override fun getAdView(): AdView {
        return adView
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (applicationContext as AbsApp).sendStatistics(AbsFirebaseDefs.NAME.APP_ACTION,
                AbsFirebaseDefs.KEY.APP_ACTION,
                "SEARCH")

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Must come before init and setup, because synthetic view properties such as edtSearch and
        // toolbar need the inflated layout.
        setContentView(R.layout.activity_search)

        init()
        setup()

        setupBannerAds()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                ActivityUtils.hideSoftKeyboard(this)
                finish()
                Bungee.fade(this)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * ListHandler callback that shows tvEmpty when told the list is empty and hides it otherwise.
     */
    override fun onEmpty(isEmpty: Boolean) {
        tvEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }
}
