/*
 * Keeps a process-wide stack of open activities, filled by addActivity, so other code can read the
 * top one or finish one, every instance of a class, or all of them. Finishing through these
 * methods also takes the activity off the stack.
 */
package com.taldalin.bbc

import android.app.Activity

import io.reactivex.disposables.CompositeDisposable

import java.util.Stack

object AppManager {
    private val activityStack = Stack<Activity>()
    private var isRunInBackground = true
    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Returns the most recently added activity. lastElement throws if the stack is empty.
     */
    fun currentActivity(): Activity {
        return activityStack.lastElement()
    }

    fun finishActivity() {
        finishActivity(activityStack.lastElement())
    }

    fun finishActivity(activity: Activity?) {
        activity?.apply {
            activityStack.remove(activity)
            activity.finish()
        }
    }

    fun finishActivity(cls: Class<*>) {
        // iterate over a copy, the stack is modified while finishing
        for (activity in activityStack.toList()) {
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }
    /**
     * Finishes each stacked activity by index, then empties the whole stack in one step rather
     * than removing entries one at a time.
     */
    fun finishAllActivity() {
        var i = 0
        val size = activityStack.size
        while (i < size ) {
            if (null != activityStack[i]) {
                activityStack[i].finish()
            }
            i++
        }
        activityStack.clear()
    }
    private var disposable: CompositeDisposable? = null
}
