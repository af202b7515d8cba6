/*
 * Stateless shared click listener that dismisses the clicked dialog, whichever button was pressed.
 */
package com.eltadex.ui.homeActivity

import android.content.DialogInterface

internal object DialogDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

}
