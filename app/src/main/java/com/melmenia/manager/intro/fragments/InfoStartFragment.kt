/*
 * Shows the first intro page and forwards taps on its start view to the host activity's
 * onNextClick, which requires the host to implement DataChangeListener.
 */
package com.melmenia.manager.intro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.melmenia.manager.R
import com.melmenia.manager.intro.DataChangeListener

class InfoStartFragment : Fragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_info_start, container, false )

    /**
     * The listener is attached here because requireView only succeeds once the view has been
     * created, which is true by this callback.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<AppCompatTextView>(R.id.start).setOnClickListener {
            (activity as DataChangeListener).onNextClick()
        }

    }

    companion object {
        fun newInstance(): InfoStartFragment = InfoStartFragment()
    }
}
