/*
 * Fills in the bottom dialog opened from the music panel. It relabels the layout's two option rows
 * as local music and song, and colours the cancel text. It also wires each row to a listener that
 * forwards the click to the owning MusicMoreClickListener and closes the dialog. It is passed as
 * the content callback when the dialog is shown, so it runs with the inflated view and that
 * dialog.
 */
package com.zalrorel.winkchat.view.audio.room

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.toText

internal class MusicDialogContentBinder(
    val owner: MusicMoreClickListener
)
    : (View, Dialog) -> Unit {
    override fun invoke(view: View, dialog: Dialog) {
        view.findViewById<TextView>(R.id.select_from_pic).text = R.string.Live_LocalMusic.toText()
        view.findViewById<TextView>(R.id.makephoto).text = R.string.Live_Song.toText()
        view.findViewById<TextView>(R.id.cancel).setTextColor(Color.parseColor("#FF3BB0F7"))
        view.findViewById<TextView>(R.id.cancel).setOnClickListener(DismissDialogClickListener(dialog))
        view.findViewById<TextView>(R.id.select_from_pic).setOnClickListener(AddMusicOptionClickListener(
            v = view.findViewById<TextView>(R.id.select_from_pic),
            time = 500,
            interval = 500,
            binder = this@MusicDialogContentBinder,
            dialog = dialog
        ))
        view.findViewById<TextView>(R.id.makephoto).setOnClickListener(ChooseASongOptionClickListener(
            v = view.findViewById<TextView>(R.id.makephoto),
            time = 500,
            interval = 500,
            binder = this@MusicDialogContentBinder,
            dialog = dialog
        ))
    }
}
