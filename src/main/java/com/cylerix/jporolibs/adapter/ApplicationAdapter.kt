/*
 * Shows one banner image per ApplicationEntry in a RecyclerView. Each row's image comes through
 * Glide from a URL that POROConfigs builds out of the entry's banner ID and the device density.
 * The adapter holds the caller's list directly, and update adds to it.
 */
package com.cylerix.jporolibs.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.cylerix.jporolibs.GlideApp
import com.cylerix.jporolibs.R
import com.cylerix.jporolibs.config.POROConfigs
import com.cylerix.jporolibs.entry.ApplicationEntry
import java.net.MalformedURLException
import java.net.URL
import org.jetbrains.anko.runOnUiThread

class ApplicationAdapter(val context: Context, val apps: ArrayList<ApplicationEntry>) : RecyclerView.Adapter<ApplicationAdapter.ViewHolder>() {
    override fun getItemCount(): Int = apps.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = apps[position]
        // Binding posts the Glide load to the main thread instead of starting it at once.
        context.runOnUiThread {
            try {

                if (!context.isRestricted) {
                    GlideApp.with(context)
                            .load(URL(POROConfigs.getImageUrl(context, item.banner)))
                            .into(holder.ivBanner)
                }
            } catch (e: MalformedURLException) {
                // A URL that fails to parse only logs and leaves the row's previous image showing.
                e.printStackTrace()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_application, parent, false)
        return ViewHolder(view)
    }

    fun update(apps: ArrayList<ApplicationEntry>) {
        // Appends rather than replaces; the list passed to the constructor is changed in place,
        // then every row rebinds.
        this.apps.addAll(apps)
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivBanner: ImageView = view.findViewById<ImageView>(R.id.ivBanner)!!
    }
}
