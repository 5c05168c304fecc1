/*
 * Runs a four-page onboarding flow in a ViewPager, or opens HomeActivity at once when a stored
 * preference marks the intro as finished. onNextClick and onPreviousClick step through the pages,
 * and the last page stores the finished marker before moving to home. Selecting a page drives the
 * toolbar: page 0 collapses it by animating its height to zero, and later pages expand it after a
 * delay. hideActionBar caches the toolbar height that showActionBar uses as its target, so a hide
 * must run before a show can grow the bar above zero. Notification channels are created on each
 * start.
 */
package com.melmenia.manager.intro

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.ViewPager
import com.google.android.material.appbar.AppBarLayout
import com.melmenia.manager.NotificationHelper
import com.melmenia.manager.R
import com.melmenia.manager.home.HomeActivity
import com.melmenia.manager.intro.fragments.InfoAuthorizationFragment
import com.melmenia.manager.intro.fragments.InfoFinishFragment
import com.melmenia.manager.intro.fragments.InfoPermissionFragment
import com.melmenia.manager.intro.fragments.InfoStartFragment
import com.melmenia.manager.util.PreferenceHelper
import com.rd.animation.type.AnimationType
import com.rd.draw.data.Orientation
import com.rd.draw.data.RtlMode
import com.tise.tise.adapters.AbsFragmentPagerAdapter
import kotlinx.android.synthetic.main.activity_intro.*

class IntroActivity : AppCompatActivity(), DataChangeListener {

    // The adapter is built lazily, on first use in initPager, so supportFragmentManager is read
    // only once the activity exists.
    private val mPagerAdapter: ScreenSlidePagerAdapter by lazy { ScreenSlidePagerAdapter(supportFragmentManager) }

    // Index of the most recently selected page, updated by the page-change listener.
    internal var lastItem = 0

    // Stays 0 until the first hideActionBar reads the toolbar's laid-out height. It is then kept
    // as the expansion target.
    private var mToolbarHeight: Int = 0
    // Holds the most recent toolbar animator; each hide or show call replaces it with a new one.
    private lateinit var mVaActionBar: ValueAnimator

    private val mAnimDuration = 500L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the default value when nothing is stored, so only a prior onNextClick on the last
        // page matches the finished marker.
        if (PreferenceHelper.getValue(applicationContext, getString(R.string.key_intro_done), getString(R.string.key_intro_done_default)) == getString(R.string.key_intro_finished)) {
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        }
        setContentView(R.layout.activity_intro)
        // Resolves to the String overload below, so the title is applied through the toolbar fade
        // animation.
        setTitle("Primary")
        my_toolbar.setTitleTextColor(Color.WHITE)
        setSupportActionBar(my_toolbar)

        initPager()

        //Notifications
        NotificationHelper(applicationContext).createChannels()
    }

    private fun initPager() {
        pager.setSwipeable(true)
        pager.adapter = mPagerAdapter
        updateIndicator()

        val pageSelectedListener = object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val previous = lastItem
                super.onPageSelected(position)
                lastItem = position

                if (position == 0) {
                    hideActionBar()
                } else {
                    // Waits 500 ms, the same length as mAnimDuration, before expanding the toolbar
                    // on any page after the first.
                    Handler().postDelayed({
                        showActionBar()
                    }, 500)
                }
            }
        }
        pager.addOnPageChangeListener(pageSelectedListener)
        // ViewPager does not report the starting page through onPageSelected, so the listener is
        // called once by hand. Posting defers the call until the pager is attached.
        pager.post { pageSelectedListener.onPageSelected(pager.currentItem) }
        try {
            // Uses reflection to swap the pager's private mScroller for a FixedSpeedScroller. If
            // this fails, the stack trace is printed and the default scroller stays.
            val scroller = ViewPager::class.java.getDeclaredField("mScroller")
            scroller.isAccessible = true
            val mScroller = FixedSpeedScroller(pager.context, 1000)
            scroller.set(pager, mScroller)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    override fun onNextClick() {
        // With four pages, on page 3 the check 3 + 1 >= 4 holds. The finished marker is saved,
        // home opens and the intro closes, so later launches skip it in onCreate.
        if (pager.currentItem + 1 >= NUM_PAGES) {
            PreferenceHelper.setValue(applicationContext, getString(R.string.key_intro_done), getString(R.string.key_intro_finished))
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
        } else {
            pager.currentItem = pager.currentItem + 1
        }
    }

    override fun onPreviousClick() {
        // On page 0 this does nothing.
        if (pager.currentItem >= 1) {
            pager.currentItem = pager.currentItem - 1
        }
    }

    private fun updateIndicator() {
        pageIndicatorView.setSelected(0)
        pageIndicatorView.animationType = AnimationType.SCALE
        pageIndicatorView.orientation = Orientation.HORIZONTAL
        pageIndicatorView.rtlMode = RtlMode.Off
        pageIndicatorView.setInteractiveAnimation(false)
        pageIndicatorView.setAutoVisibility(true)
        pageIndicatorView.setFadeOnIdle(false)
    }

    fun hideActionBar() {
        // The height is read only once, because later calls could see the collapsed height of 0 or
        // a height partway through an animation.
        if (mToolbarHeight == 0) {
            mToolbarHeight = my_toolbar.height
        }

        // Shrinks the toolbar from its cached height to 0 over 500 ms by rewriting its layout
        // height on each frame. The action bar is hidden only when the animation ends.
        mVaActionBar = ValueAnimator.ofInt(mToolbarHeight, 0)
        mVaActionBar.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                (my_toolbar.layoutParams as AppBarLayout.LayoutParams).height = animator.animatedValue as Int
                my_toolbar.requestLayout()
            }
        })

        mVaActionBar.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (supportActionBar != null) {
                    supportActionBar!!.hide()
                }
            }
        })

        mVaActionBar.duration = mAnimDuration
        mVaActionBar.start()
    }

    fun showActionBar() {
        val actionBar = supportActionBar
        // isShowing stays true until a collapse finishes. A show request while already expanded,
        // or during a collapse, therefore returns here without animating.
        if (actionBar!!.isShowing) {
            return
        }

        // The action bar is shown at the start, so it is visible while it grows back to the cached
        // height. If that height is still 0, the toolbar stays collapsed.
        mVaActionBar = ValueAnimator.ofInt(0, mToolbarHeight)
        mVaActionBar.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(animator: ValueAnimator) {
                (my_toolbar.layoutParams as AppBarLayout.LayoutParams).height = animator.animatedValue as Int
                my_toolbar.requestLayout()
            }
        })

        mVaActionBar.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                if (supportActionBar != null) {
                    supportActionBar!!.show()
                }
            }
        })

        mVaActionBar.duration = mAnimDuration
        mVaActionBar.start()
    }

    override fun setTitle(title: String) {
        // Fades out over 200 ms, then repeats once in reverse to fade back in, for 400 ms in
        // total.
        val out = AlphaAnimation(1f, 0f);
        out.duration = 200
        out.repeatCount = 1
        out.repeatMode = Animation.REVERSE
        out.setAnimationListener(object : Animation.AnimationListener {

            override fun onAnimationRepeat(animation: Animation) {
                // The title is swapped at the repeat point, when the toolbar is fully transparent.
                my_toolbar.title = title

            }

            override fun onAnimationEnd(animation: Animation) {

            }

            override fun onAnimationStart(animation: Animation) {

            }
        })
        // Animates only when the title actually changes.
        if (title != my_toolbar.title) my_toolbar.startAnimation(out)
    }

    private class ScreenSlidePagerAdapter(fm: FragmentManager) : AbsFragmentPagerAdapter(fm, NUM_PAGES) {
        override fun getItem(position: Int): Fragment {
            // Positions 0 to 3 map to the four pages; any other position falls back to the start
            // page.
            when (position) {
                0 -> return InfoStartFragment.newInstance()
                1 -> return InfoAuthorizationFragment.newInstance()
                2 -> return InfoPermissionFragment.newInstance()
                3 -> return InfoFinishFragment.newInstance()
                else -> return InfoStartFragment.newInstance()
            }
        }

        /**
         * Matches the page count passed to the base adapter constructor.
         */
        override fun getCount(): Int {
            return NUM_PAGES
        }
    }

    companion object {
        private const val NUM_PAGES = 4
    }
}
