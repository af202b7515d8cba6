/*
 * Paged walkthrough in a ViewPager with a circle indicator. The Previous and Next buttons move
 * between pages, and the page-change listener keeps selectedPosition and the Next label in sync
 * whether the user swipes or taps. Pressing Next at position 2 stores the tutorial marker that
 * SplashActivity checks and moves on to FirstActivity.
 */
package com.eltadex.ui.splashactivity

import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.eltadex.R
import com.eltadex.utils.BackgroundToForegroundTransformer
import com.eltadex.utils.PrefsManager

import kotlinx.android.synthetic.main.activity_tutorial.*

import me.relex.circleindicator.CircleIndicator

class TutorialActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Mirrors the ViewPager's current page and is written only in onPageSelected.
     */
    private var selectedPosition = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        init()
    }

    private fun init() {
        val adapter = CustomPagerAdapter(this)
        viewPager.adapter = adapter
        viewPager.setPageTransformer(false, BackgroundToForegroundTransformer())
        val indicator = findViewById<CircleIndicator>(R.id.circleIndictor)
        indicator.setViewPager(viewPager)

        tvPrevious.setOnClickListener(this)
        tvNext.setOnClickListener(this)
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                selectedPosition = position
                setText()
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvPrevious -> {
                // At position 0 nothing moves; the label is only refreshed.
                if (selectedPosition > 0) {
                    // Changing currentItem fires onPageSelected, which updates selectedPosition
                    // and the label.
                    viewPager.currentItem =
                        selectedPosition - 1
                }
                setText()
            }
            R.id.tvNext -> {
                // Position 2 is treated as the last page. For example, Next pressed at 1 moves to
                // 2 and the label becomes "Finish"; pressed again, it leaves the tutorial.
                if (selectedPosition == 2) {
                    PrefsManager.get().save("PREF_TUTORIAL", "123")
                    startActivity(Intent(this, FirstActivity::class.java))
                    overridePendingTransition(R.anim.slide_in, R.anim.slide_out)
                    finish()
                } else {
                    viewPager.currentItem =
                        selectedPosition + 1
                    setText()
                }
            }
        }
    }

    /**
     * Positions outside 0 to 2 leave the label unchanged.
     */
    private fun setText() {
        if (selectedPosition == 0) {
            tvNext.text = "Next"
        } else if (selectedPosition == 1) {
            tvNext.text = "Next"
        } else if (selectedPosition == 2) {
            tvNext.text = "Finish"
        }
    }

}
