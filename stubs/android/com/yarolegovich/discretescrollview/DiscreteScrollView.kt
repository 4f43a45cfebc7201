// Stand-in for DiscreteScrollView (com.yarolegovich.discretescrollview), which no registry serves for the support library.
package com.yarolegovich.discretescrollview

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/**
 * A horizontal RecyclerView that pages one item at a time.
 */
class DiscreteScrollView : RecyclerView {

    fun interface OnItemChangedListener<T : RecyclerView.ViewHolder> {
        fun onCurrentItemChanged(viewHolder: T?, adapterPosition: Int)
    }

    /**
     * This view never calls onScroll, while the library calls it as the view moves between items;
     * only onScrollStart, after a drag, and onScrollEnd reach listeners here.
     */
    interface ScrollStateChangeListener<T : RecyclerView.ViewHolder> {
        fun onScrollStart(currentItemHolder: T, adapterPosition: Int)

        fun onScrollEnd(currentItemHolder: T, adapterPosition: Int)

        fun onScroll(scrollPosition: Float, currentPosition: Int, newPosition: Int, currentHolder: T?, newCurrent: T?)
    }

    private val snapHelper = PagerSnapHelper()
    private val itemChangedListeners = ArrayList<OnItemChangedListener<RecyclerView.ViewHolder>>()
    private val scrollStateListeners = ArrayList<ScrollStateChangeListener<RecyclerView.ViewHolder>>()
    private var isScrolling = false

    /**
     * Adapter position of the snapped item.
     */
    var currentItem: Int = 0
        private set

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        // The orientation is always horizontal; the library's view can be switched to vertical
        // with setOrientation.
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        snapHelper.attachToRecyclerView(this)
        addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING && !isScrolling) {
                    isScrolling = true
                    val holder = getViewHolder(currentItem)
                    if (holder != null) {
                        scrollStateListeners.forEach { it.onScrollStart(holder, currentItem) }
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    onSettled()
                }
            }

            // Also called with 0, 0 after a layout, e.g. after scrollToPosition.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    onSettled()
                }
            }
        })
    }

    fun getViewHolder(position: Int): RecyclerView.ViewHolder? = findViewHolderForAdapterPosition(position)

    fun addOnItemChangedListener(listener: OnItemChangedListener<RecyclerView.ViewHolder>) {
        itemChangedListeners.add(listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : RecyclerView.ViewHolder> addScrollStateChangeListener(listener: ScrollStateChangeListener<T>) {
        scrollStateListeners.add(listener as ScrollStateChangeListener<RecyclerView.ViewHolder>)
    }

    private fun onSettled() {
        val snapView = layoutManager?.let { snapHelper.findSnapView(it) } ?: return
        val position = getChildAdapterPosition(snapView)
        if (position == RecyclerView.NO_POSITION) return

        val changed = position != currentItem
        currentItem = position
        val holder = getViewHolder(position)
        if (isScrolling) {
            isScrolling = false
            if (holder != null) {
                scrollStateListeners.forEach { it.onScrollEnd(holder, position) }
            }
        }
        if (changed) {
            itemChangedListeners.forEach { it.onCurrentItemChanged(holder, position) }
        }
    }
}
