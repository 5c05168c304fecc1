/*
 * Turns single taps on a RecyclerView's rows into item-click callbacks. A GestureDetector sees
 * each event passed to onInterceptTouchEvent, and when it reports a finished single tap over a
 * child view, the listener gets that child and its adapter position. Events are never intercepted,
 * so scrolling and the rows' own touch handling keep working.
 */
package com.melmenia.manager.util

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecyclerItemClickListener(
    context: Context,
    private val mListener: OnItemClickListener?
) :
    RecyclerView.OnItemTouchListener {

    internal var mGestureDetector: GestureDetector

    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    init {
        mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                return true
            }
        })
    }

    override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
        val childView = view.findChildViewUnder(e.x, e.y)
        if (childView != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION (-1) if the row's adapter data is
            // pending removal.
            mListener.onItemClick(childView, view.getChildAdapterPosition(childView))
        }
        return false
    }

    override fun onTouchEvent(view: RecyclerView, motionEvent: MotionEvent) {
        return
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        return
    }
}
