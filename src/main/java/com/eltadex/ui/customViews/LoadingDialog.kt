/*
 * Wraps a title-less, non-cancelable Dialog that shows a loading layout, and lets callers toggle
 * it with setLoading, which shows or dismisses it only when its state actually changes.
 */
package com.eltadex.ui.customViews

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import com.eltadex.R

/**
 * A class which shows loading view on api calls
 */
class LoadingDialog() {

    private lateinit var dialog: Dialog

    /**
     * Only this constructor initializes dialog, so an instance must be built with a Context before
     * setLoading is called.
     */
    constructor(context: Context) : this() {
        val loadingViewLayout = View.inflate(context, R.layout.layout_loading_dialog, null)

        dialog = Dialog(context, R.style.LoadingDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(loadingViewLayout)
        dialog.setCancelable(false)
    }

    private fun show() {
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun dismiss() {
        if (dialog.isShowing) {
            dialog.dismiss()
        }
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) {
            show()
        } else {
            dismiss()
        }
    }
}
