/*
 * Intro page that inflates its layout and, through the host activity as DataChangeListener, moves
 * forward on its next button and sets the screen title whenever the pager shows it.
 */
package com.melmenia.manager.intro.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.melmenia.manager.R
import com.melmenia.manager.intro.DataChangeListener

/**
 * Second intro page: tells what the next page asks for. Its next button moves on.
 */
class InfoAuthorizationFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_info_authorization, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity has to implement DataChangeListener, or the click ends in a
        // ClassCastException.
        requireView().findViewById<View>(R.id.btnNext).setOnClickListener {
            (activity as DataChangeListener).onNextClick()
        }
    }

    /**
     * Runs on each page switch, so the title is set again every time the user comes back to this
     * page.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            (activity as DataChangeListener).setTitle("Authorisation")
        }
    }

    companion object {
        fun newInstance(): InfoAuthorizationFragment = InfoAuthorizationFragment()
    }
}
