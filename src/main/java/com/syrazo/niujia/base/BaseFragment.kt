package com.syrazo.niujia.base

import android.view.View
import androidx.fragment.app.Fragment

/**
 * Base of the tab and pager fragments: click routing and a first-visible hook for lazy loading.
 */
open class BaseFragment : Fragment(), View.OnClickListener {

    /**
     * This is cleared on the first hook call, so the hook fires at most once for each fragment
     * instance.
     */
    private var firstVisible = true

    override fun onClick(v: View) {}

    /**
     * Called once, the first time the fragment is resumed and visible to the user (the current
     * page of a pager, or a shown tab).
     */
    open fun __onFragmentFirstVisible() {}

    override fun onResume() {
        super.onResume()
        checkFirstVisible()
    }

    @Suppress("DEPRECATION")
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        checkFirstVisible()
    }

    @Suppress("DEPRECATION")
    private fun checkFirstVisible() {
        // All three checks are needed. A pager keeps off-screen pages resumed with the hint false.
        // The hint can change before resume. A hidden tab stays resumed.
        if (firstVisible && isResumed && userVisibleHint && !isHidden) {
            firstVisible = false
            __onFragmentFirstVisible()
        }
    }
}
