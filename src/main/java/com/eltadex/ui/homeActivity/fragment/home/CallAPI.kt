package com.eltadex.ui.homeActivity.fragment.home

/**
 * Asks the home screen to clear the current route and fetch the booking again.
 */
interface CallAPI {
    fun callAPI()
}
