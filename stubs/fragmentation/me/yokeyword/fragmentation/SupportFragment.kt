// Stand-in for the Fragmentation library (me.yokeyword.fragmentation): only the members this app
// calls, on an androidx Fragment.
package me.yokeyword.fragmentation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

open class SupportFragment : Fragment() {

    /**
     * The activity this fragment is attached to; set in onAttach, readable from other classes.
     */
    lateinit var _mActivity: FragmentActivity

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mActivity = context as FragmentActivity
    }
}
