/*
 * Lists lessons with their title, meaning and a circular progress ring; tapping a row opens
 * `LessonDetailActivity` with that lesson. On each bind the ring first shows the percent cached in
 * the `LessonEntry`. It then asks `db.getPercentByLesson` for a fresh value on a background
 * thread. The result is written back into the entry, so later binds start from the newest known
 * value. The `lessons` list is used as given, with no filtering.
 */
package com.cylerix.jgrammar.adapter

import android.content.Context
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.github.guilhe.views.CircularProgressView
import com.cylerix.jgrammar.R
import com.cylerix.jgrammar.activity.LessonDetailActivity
import com.cylerix.jgrammar.database.DefaultDatabase
import com.cylerix.jgrammar.entry.LessonEntry
import com.cylerix.jgrammar.widget.AutoResizeTextViewCustomFont
import com.cylerix.jgrammar.widget.TextViewCustomJFont

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class LessonAdapter(val context: Context, val lessons: ArrayList<LessonEntry>) : RecyclerView.Adapter<LessonAdapter.ViewHolder>() {

    /**
     * Created once per adapter and shared by the background queries from every bind.
     */
    internal var db: DefaultDatabase = DefaultDatabase(context)

    override fun getItemCount(): Int {
        return lessons.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val lesson = lessons[position]
        holder.tvTitle.text = lesson.title
        holder.tvMean.text = lesson.mean
        holder.itemView.setOnClickListener {
            val intent = Intent(context, LessonDetailActivity::class.java)
            // The lesson is passed under the key "lesson" for the detail screen to read.
            intent.putExtra("lesson", lesson)
            context.startActivity(intent)
        }

        // The last known percent is shown at once, so a reused row never keeps another lesson's.
        holder.progress.setProgress(lesson.percent, false)
        doAsync {
            // Percent is recomputed off the main thread each time a row binds, then applied to the
            // ring on the UI thread if the row still shows this lesson.
            lesson.percent = db.getPercentByLesson(lesson.id)

            uiThread {
                // The captured `position` is compared with the holder's current one. If the row
                // now shows another lesson, the animated update is skipped. The cached percent is
                // still stored and will appear on that lesson's next bind.
                if (holder.layoutPosition == position) holder.progress.setProgress(lesson.percent, true)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LessonAdapter.ViewHolder {
        // `attachToRoot` is false because the RecyclerView adds the row to the parent itself.
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_lesson, parent, false)
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextViewCustomJFont = itemView.findViewById(R.id.tvTitle)
        val tvMean: AutoResizeTextViewCustomFont = itemView.findViewById(R.id.tvMean)
        val progress: CircularProgressView = itemView.findViewById(R.id.progress)
    }
}
