package com.dordanix.frogcam.player

import android.os.Bundle
import com.dordanix.frogcam.base.BaseFragment

/**
 * Retained fragment for player data storage.
 */
class PlayerDataFragment : BaseFragment() {

    /** Player elements list.  */
    var playerElements: List<PlayerElement> = mutableListOf()

    /** Player elements count.  */
    var elementCount = 0

    /** Current position.  */
    var currentPosition = 0

    /** Initial position.  */
    var initialPosition = 0

    /** Fragment cache.  */
    private var cache: HashMap<Any, Any>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retain this fragment across configuration changes.
        retainInstance = true
    }

    /** Clear cache.  */
    fun clearCache() {
        // Does nothing while the cache was never created.
        cache?.clear()
    }

    /**
     * Only the cache is dropped with the view; the retained fields above outlive configuration
     * changes.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
