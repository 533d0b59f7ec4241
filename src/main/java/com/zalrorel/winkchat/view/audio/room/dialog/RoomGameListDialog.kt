/*
 * The arguments from newInstance decide the icon list when the view is built. The list does not
 * change after that, so a new dialog is needed to show a changed PK or plate state. Icons sit in a
 * four-column grid in the order they were added. A click passes the icon id to the callback set
 * with setCallback.
 */
package com.zalrorel.winkchat.view.audio.room.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.view.BaseDialogFragment

/**
 * Bottom list of the room's games and plugins, as icons. The callback gets the picked icon's
 * mipmap id (RoomGameClickListener tells the games apart by it). Managers also get the PK entry:
 * start while no PK runs, quit while one does. The lucky plate is offered while its view shows.
 */
class RoomGameListDialog : BaseDialogFragment() {

    /**
     * The default does nothing, so clicks are ignored until setCallback is called.
     */
    private var callback: (Int) -> Unit = {}

    fun setCallback(callback: (Int) -> Unit) {
        this.callback = callback
    }

    override fun getLayoutId(): Int = R.layout.dialog_room_game_list

    override fun setLayoutParams(params: WindowManager.LayoutParams) {
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.gravity = Gravity.BOTTOM
    }

    override fun initView(rootView: View) {
        // With no arguments every flag reads false, which leaves only the five fixed games.
        val args = arguments ?: Bundle()
        val games = mutableListOf(R.mipmap.bluff, R.mipmap.icon_lucknumber, R.mipmap.game_duobao)
        if (args.getBoolean(IS_PLATE)) games.add(R.mipmap.game_lucky_plate)
        if (args.getBoolean(IS_MANAGER)) {
            // Managers get exactly one PK icon: quit while isPking is set, otherwise new.
            games.add(if (args.getBoolean(IS_PKING)) R.mipmap.icon_pk_quit else R.mipmap.icon_pk_new)
        }
        games.add(R.mipmap.rps_icon)
        games.add(R.mipmap.ludo_game_icon)
        rootView.findViewById<RecyclerView>(R.id.rvGames).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                    // Icons are 56 dp square; at density 3 that is 168 px.
                    val size = (parent.resources.displayMetrics.density * 56).toInt()
                    val icon = ImageView(parent.context).apply {
                        layoutParams = ViewGroup.LayoutParams(size, size)
                    }
                    return object : RecyclerView.ViewHolder(icon) {}
                }

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    (holder.itemView as ImageView).setImageResource(games[position])
                    // Looks up the icon at the holder's adapter position when the click happens
                    // and passes its mipmap id to the callback.
                    holder.itemView.setOnClickListener { callback(games[holder.adapterPosition]) }
                }

                override fun getItemCount(): Int = games.size
            }
        }
    }

    companion object {
        private const val IS_MANAGER = "isManager"
        private const val IS_PKING = "isPking"
        private const val IS_PLATE = "isPlate"

        /**
         * Call setCallback on the returned dialog before showing it, or its clicks go nowhere.
         */
        fun newInstance(isManager: Boolean, isPking: Boolean, isPlate: Boolean): RoomGameListDialog {
            return RoomGameListDialog().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_MANAGER, isManager)
                    putBoolean(IS_PKING, isPking)
                    putBoolean(IS_PLATE, isPlate)
                }
            }
        }
    }
}
