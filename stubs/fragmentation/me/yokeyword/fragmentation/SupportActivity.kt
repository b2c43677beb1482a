// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): only the members this app
// calls, on an AppCompatActivity and its support fragment manager.
package me.yokeyword.fragmentation

import androidx.appcompat.app.AppCompatActivity

open class SupportActivity : AppCompatActivity() {

    /**
     * Adds every given fragment to the container in one transaction (tagged with its class name, so
     * findFragment finds it again after a restore) and shows only the one at showPosition.
     */
    fun loadMultipleRootFragment(containerId: Int, showPosition: Int, vararg toFragments: SupportFragment?) {
        val transaction = supportFragmentManager.beginTransaction()
        toFragments.forEachIndexed { index, fragment ->
            if (fragment != null) {
                transaction.add(containerId, fragment, fragment.javaClass.name)
                if (index != showPosition) {
                    transaction.hide(fragment)
                }
            }
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * Shows showFragment and hides hideFragment; without a fragment to hide, every other fragment
     * of this activity is hidden.
     */
    fun showHideFragment(showFragment: SupportFragment?, hideFragment: SupportFragment? = null) {
        if (showFragment == null || showFragment === hideFragment) return
        val transaction = supportFragmentManager.beginTransaction().show(showFragment)
        if (hideFragment == null) {
            for (fragment in supportFragmentManager.fragments) {
                if (fragment !== showFragment && !fragment.isHidden) {
                    transaction.hide(fragment)
                }
            }
        } else {
            transaction.hide(hideFragment)
        }
        transaction.commitAllowingStateLoss()
    }

    /**
     * The fragment of this class added by loadMultipleRootFragment, or null.
     */
    fun <T : SupportFragment> findFragment(fragmentClass: Class<T>): T? {
        val fragment = supportFragmentManager.findFragmentByTag(fragmentClass.name)
        return if (fragmentClass.isInstance(fragment)) fragmentClass.cast(fragment) else null
    }

    /**
     * Back goes straight to the activity here; the library first offers it to the top fragment's
     * onBackPressedSupport.
     */
    override fun onBackPressed() {
        onBackPressedSupport()
    }

    /**
     * Back press handling that subclasses override; by default it pops the fragment back stack or,
     * when that is empty, finishes the activity.
     */
    open fun onBackPressedSupport() {
        super.onBackPressed()
    }
}
