package com.eltadex.utils

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.view.WindowManager
import android.widget.TextView
import com.eltadex.R

/**
 * A blocking alert built on the R.layout.dialog_alert layout, as HomeActivity's own alert.
 */
class DialogPopup {

    /**
     * Shows [title] and [message] with OK and Cancel buttons; both close the dialog.
     * For [customMessage] "Location", OK also opens the device's location settings.
     * The dialog cannot be cancelled with the back key.
     */
    fun alertPopup(activity: Activity, title: String, message: String, customMessage: String) {
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.dialog_alert)
        dialog.setCancelable(false)
        dialog.window?.let {
            it.attributes.dimAmount = 0.6f
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        val tvTitle = dialog.findViewById<TextView>(R.id.title)
        val text = dialog.findViewById<TextView>(R.id.text)
        val tvThanks = dialog.findViewById<TextView>(R.id.tvThanks)
        val tvCnf = dialog.findViewById<TextView>(R.id.tvCnf)
        tvTitle.text = title
        text.text = message
        tvThanks.text = "OK"
        tvCnf.text = "Cancel"
        tvThanks.setOnClickListener {
            if (customMessage == "Location") {
                activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            dialog.dismiss()
        }
        tvCnf.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }
}
