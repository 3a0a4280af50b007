/*
 * Supplies one PlayerPageFragment per list element, each built with the shared live flag, and the
 * page count follows the list size. Returning POSITION_NONE for every item makes the pager rebuild
 * all pages whenever the data set is reported changed.
 */
package com.dordanix.frogcam.player

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Pager adapter with one page per player element.
 */
class PlayerPagerAdapter(fm: FragmentManager, private val playerElements: List<PlayerElement>, isLive: Boolean)
    : FragmentStatePagerAdapter(fm) {

    private val isLive: Boolean

    init {
        this.isLive = isLive
    }

    override fun getCount(): Int {
        return playerElements.size
    }

    override fun getItem(position: Int): Fragment {
        return PlayerPageFragment.create(playerElements[position], isLive)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)

        // Make sure the page fragment is marked as visible.
        val fragment = obj as Fragment
        // Pages already marked visible are skipped, so repeat calls for the current page change
        // nothing.
        if (!fragment.userVisibleHint) {
            fragment.setMenuVisibility(true)
            fragment.userVisibleHint = true
        }
    }

    override fun getItemPosition(obj: Any): Int {
        return POSITION_NONE
    }
}
