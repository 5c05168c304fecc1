package com.melmenia.manager

import android.content.Context
import com.melmenia.manager.core.SingletonHolder

/**
 * As in a fresh process: each SingletonHolder-made singleton is made anew, for this test's Application,
 * rather than kept from an earlier test.
 */
fun renewSingletons(vararg holders: SingletonHolder<*, Context>) {
    val instance = SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }
    val creator = SingletonHolder::class.java.getDeclaredField("creator").apply { isAccessible = true }
    for (holder in holders) {
        val constructor = holder.javaClass.enclosingClass.getDeclaredConstructor(Context::class.java)
        constructor.isAccessible = true
        instance.set(holder, null)
        creator.set(holder, { context: Context -> constructor.newInstance(context) })
    }
}
