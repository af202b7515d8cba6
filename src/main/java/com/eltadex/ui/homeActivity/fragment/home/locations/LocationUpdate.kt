package com.eltadex.ui.homeActivity.fragment.home.locations

import android.location.Location

/**
 * Receives the fixes of a LocationFetcher, together with the priority the fetcher was made with.
 */
interface LocationUpdate {
    fun onLocationChanged(location: Location?, priority: Int)
}
