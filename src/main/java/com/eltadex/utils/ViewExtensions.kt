package com.eltadex.utils

import android.content.Context
import android.support.design.widget.Snackbar
import android.view.View
import android.view.inputmethod.InputMethodManager

// Each function has an extension form and a plain form. On the JVM both would get the same
// signature, so the plain forms carry a @JvmName.

/**
 * Hides the soft keyboard for the window this view is attached to.
 */
fun View.hideKeyboard() {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
    inputManager?.hideSoftInputFromWindow(windowToken, 0)
}

@JvmName("hideKeyboardFor")
fun hideKeyboard(view: View) = view.hideKeyboard()

/**
 * Shows [message] in a long Snackbar on this view.
 */
fun View.showSnack(message: String) {
    Snackbar.make(this, message, Snackbar.LENGTH_LONG).show()
}

@JvmName("showSnackFor")
fun showSnack(view: View, message: String) = view.showSnack(message)
