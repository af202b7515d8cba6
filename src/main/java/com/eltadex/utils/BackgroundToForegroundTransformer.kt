package com.eltadex.utils

import android.support.v4.view.ViewPager
import android.view.View

/**
 * Page transformer for the tutorial: the incoming page does not slide in but grows in place from
 * half size and fades in, as if coming forward from the background. The outgoing page slides away
 * as usual.
 */
class BackgroundToForegroundTransformer : ViewPager.PageTransformer {

    /**
     * [position] is 0 for the page in view, 1 for the page just to its right and -1 for the page
     * just to its left.
     */
    override fun transformPage(page: View, position: Float) {
        if (position > 0f && position < 1f) {
            // Cancels the slide in from the right, so the page grows where it will end up.
            val scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - position)
            page.translationX = -page.width * position
            page.scaleX = scale
            page.scaleY = scale
            page.alpha = 1f - position
        } else {
            page.translationX = 0f
            page.scaleX = 1f
            page.scaleY = 1f
            page.alpha = 1f
        }
    }

    companion object {
        private const val MIN_SCALE = 0.5f
    }
}
