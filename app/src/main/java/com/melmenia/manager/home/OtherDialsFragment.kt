/*
 * Shows the second tab: it inflates a layout holding a WebView inside a SwipeRefreshLayout and
 * loads a fixed store page. JavaScript is enabled, the wide viewport is used and horizontal
 * scrolling is turned off before the load. Pulling to refresh reloads the same address.
 * newInstance is the factory the pager uses, and the fragment takes no arguments.
 */
package com.melmenia.manager.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melmenia.manager.R

class OtherDialsFragment : Fragment() {

    companion object {

        @JvmStatic
        fun newInstance(): OtherDialsFragment {
            return OtherDialsFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_other_dials, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This runs every time the fragment's view is created, so a recreated view loads the page
        // again.
        super.onViewCreated(view, savedInstanceState)
        //Load url in webView
        requireView().findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true
        // Wide viewport mode lets the page's own viewport width apply, while narrow columns
        // rewraps text to fit the screen.
        requireView().findViewById<WebView>(R.id.webview).settings.layoutAlgorithm =
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        requireView().findViewById<WebView>(R.id.webview).isHorizontalScrollBarEnabled = false
        requireView().findViewById<WebView>(R.id.webview).settings.useWideViewPort = true
        requireView().findViewById<WebView>(R.id.webview).loadUrl("https://play.google.com/store/apps/dev?id=1234567890123456789")

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).setOnRefreshListener {
            requireView().findViewById<WebView>(R.id.webview).loadUrl("https://play.google.com/store/apps/dev?id=1234567890123456789")
            // The spinner is cleared right after loadUrl returns, which happens before the page
            // finishes loading.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing = false
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }
}
