package com.eltadex.ui.homeActivity

/**
 * Lets the home fragment tell HomeActivity whether the duty switch may be used. HomeFragment
 * passes false while a booking is shown and true when there is none.
 */
interface UpdateDuty {
    fun updateData(enabled: Boolean?)
}
