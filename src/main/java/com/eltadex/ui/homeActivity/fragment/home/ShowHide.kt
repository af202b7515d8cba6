package com.eltadex.ui.homeActivity.fragment.home

/**
 * Shows or hides the booking views. HomeActivity uses it for its Show/Hide label and HomeFragment
 * for its booking panel.
 */
interface ShowHide {
    fun showHide(show: Boolean?)
}
