package com.eltadex.ui.splashactivity

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eltadex.R

/**
 * The three tutorial pages. TutorialActivity treats index 2 as the last one, so the count stays
 * fixed at three; each page shows the matching line of R.array.tutorial_pages.
 */
class CustomPagerAdapter(private val context: Context) : PagerAdapter() {

    companion object {
        const val PAGE_COUNT = 3
    }

    private val pages: Array<String> = context.resources.getStringArray(R.array.tutorial_pages)

    override fun getCount(): Int {
        return PAGE_COUNT
    }

    /**
     * Inflates item_tutorial, adds it to the container and returns it as the page's key. A missing
     * line in the array leaves the text empty.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.item_tutorial, container, false)
        view.findViewById<TextView>(R.id.tvTutorial).text = pages.getOrElse(position) { "" }
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }
}
