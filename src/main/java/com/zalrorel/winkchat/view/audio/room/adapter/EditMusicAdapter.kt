/*
 * Binds each MeLocalMedia of an editable music list to a row showing a name, a duration with
 * optional artist, a delete button and a move handle. setData takes the name from title, then
 * fileName, then a fallback string. The delete click removes the item through
 * MusicWithDeleteFromDataList and posts NotifyMusicList on RxBus2. On each press, the touch
 * listener stores in the holder's isTouchMoveView flag whether the press began inside ivMove.
 */
package com.zalrorel.winkchat.view.audio.room.adapter

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.utils.extend.inflate
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.view.audio.room.EditMusicActivity
import com.zalrorel.winkchat.view.audio.room.util.MusicWithDeleteFromDataList
import com.lt.ltviewsx.lt_recyclerview.BaseAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind
import com.luck.picture.lib.tools.DateUtils
import kotlinx.android.extensions.LayoutContainer

class EditMusicAdapter(list: MutableList<MeLocalMedia>, val activity: Activity) : BaseAdapterOneType<MeLocalMedia>(list, R.layout.item_edit_music) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseLtViewHolder?
    {
        // Returns the custom holder so the touch listener below can cast h and store the flag on
        // it.
        return EditMusicViewHolder(parent.inflate(R.layout.item_edit_music))
    }
    override fun setData(v: ViewFind, b: MeLocalMedia, i: Int, h: BaseLtViewHolder)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // translationZ exists only from API 21; zeroing it makes a reused row start without
            // elevation.
            v.getView().translationZ = 0f
        }
        // A null or empty title falls through to the file name.
        if (b.title!=null&& b.title?.isNotEmpty()?:false){
            (v as LayoutContainer).containerView!!.findViewById<TextView>(R.id.tvName).text=b.title
        }else{
            if (b.fileName==null){
                (v as LayoutContainer).containerView!!.findViewById<TextView>(R.id.tvName).text=activity.getString(R.string.Live_UnkonwMusicName)
            }else{
                try {
                    // Show the file name without its extension
                    var path=b.fileName
                    var dotIndex=path.lastIndexOf('.')
                    // Only a dot after the first character is cut: "song.mp3" gives "song", while
                    // ".mp3" (dotIndex 0) and "song" (dotIndex -1) stay unchanged.
                    if(dotIndex>0){
                        path=path.substring(0,dotIndex)
                    }
                    (v as LayoutContainer).containerView!!.findViewById<TextView>(R.id.tvName).text=path
                }catch (e:Exception){
                    // Any failure is reported and the row shows the fallback name instead.
                    e.upload()
                    (v as LayoutContainer).containerView!!.findViewById<TextView>(R.id.tvName).text=activity.getString(R.string.Live_UnkonwMusicName)
                }
            }
        }
        (v as LayoutContainer).containerView!!.findViewById<TextView>(R.id.tvName).setTextColor(Color.parseColor("#333333"))
        val stringBuilder=StringBuilder()
        stringBuilder.append(DateUtils.formatDurationTime(b.duration))
        // The artist is appended after a space only when non-empty; otherwise the text is the
        // duration alone.
        if(b.artist.isNullOrEmpty().not()){
            stringBuilder.append(" ")
            stringBuilder.append(b.artist)
        }

        (v as LayoutContainer).containerView!!.findViewById<TextView>(R.id.tvTime).text=stringBuilder.toString()
        // The lambda's it is used as the row's index into list.
        setViewClick(h, (v as LayoutContainer).containerView!!.findViewById<ImageView>(R.id.ivDelete), click = {

            MusicWithDeleteFromDataList.delete(list[it],list,this)
            RxBus2.getInstance().post(EditMusicActivity.NotifyMusicList())
        })
        v.getView().setOnTouchListener { view, event ->
            // Remember whether the press started on the move handle
            if (event.action==MotionEvent.ACTION_DOWN) {
                (h as? EditMusicViewHolder)?.apply {
                    isTouchMoveView = xyInView(event.x.toInt(), event.y.toInt(), view.findViewById(R.id.ivMove))
                }
            }
            // Returning false leaves the event unconsumed, so the row's other touch and click
            // handling still runs.
            return@setOnTouchListener false
        }
    }

    class EditMusicViewHolder(view:View):BaseLtViewHolder(view){
        var isTouchMoveView=false
    }
    fun xyInView(x:Int,y:Int,view:View):Boolean{
        // Bounds are inclusive and in the view's parent coordinates: with left 10 and right 50, x
        // = 50 counts as inside.
        return view.left<=x&&view.right>=x&&view.top<=y&&view.bottom>=y

    }
}
