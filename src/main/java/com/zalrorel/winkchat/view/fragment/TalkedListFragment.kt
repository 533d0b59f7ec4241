/*
 * Shows talked entries in a horizontal content list (rvContent) and keeps a strip of small photos
 * (rvTop) in step with it. Data arrives in pages of 100, is appended to talkedList, and photoList
 * is rebuilt so each entry has one SelectBean. Scrolling the content list finds the card under a
 * probe point and moves the photo selection to it. Tapping a photo scrolls the content list there
 * and sets isClick, which mutes the content scroll callbacks until that list goes idle.
 * oldTopPosition is the selected photo index that both paths read and write.
 */
package com.zalrorel.winkchat.view.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.Talked
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.addAllNotNull
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setTheHeight
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toListSize
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showReportDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.TalkedListAdapter
import com.zalrorel.winkchat.view.adapter.TalkedPhotoAdapter
import com.zalrorel.winkchat.view.iwidget.PhotoLinearSnapHelper
import com.zalrorel.winkchat.view.iwidget.TalkedItemAnimator
import kotlinx.android.synthetic.main.fragment_talked_list.*
import retrofit2.awaitResponse

class TalkedListFragment : NewBaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_talked_list
    /**
     * Index of the selected photo; setTopPosition writes it, and setPositionToPhoto reads it to
     * clear the old selection and to size a relative scroll.
     */
    var oldTopPosition = 0
    val talkedList = ArrayList<Talked>()
    val photoList = ArrayList<SelectBean<String>>()
    val dp278 by lazy { resources.getDimension(R.dimen.dp278) }
    val dp51 by lazy { resources.getDimension(R.dimen.dp51) }
    /**
     * Half a card width, used as the x probe in onScrolled.
     */
    val dp278_2 by lazy { dp278 / 2 }

    /**
     * True from a photo tap until the content list reaches SCROLL_STATE_IDLE, so the programmatic
     * smooth scroll does not feed back into the photo strip.
     */
    var isClick = false
    /**
     * Set when the user drags the photo strip; the next setPositionToPhoto then re-anchors the
     * strip from one end instead of scrolling relative to the old index.
     */
    var isScrollTop = false
    var margin2 = 0

    override fun monViewCreated(view: View, savedInstanceState: Bundle?) {
        super.monViewCreated(view, savedInstanceState)

        // Side margin that centres a dp278-wide card, e.g. a 1080 px screen and an 834 px card
        // give (1080 - 834) / 2 = 123.
        val marginBorder =
            ((activity?.windowManager?.defaultDisplay?.width ?: 0) - dp278.toInt()) / 2

        // The content list is made 1.2026 times the screen width tall.
        rvContent.setTheHeight((1.2026F * activity!!.windowManager.defaultDisplay.width).toInt())

        rvContent.adapter = TalkedListAdapter(talkedList, marginBorder, activity!!, this)
        rvContent.noItemView?.setShow(false)
        rvContent.layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rvContent.refreshLayout.isEnabled = false
        rvContent.recyclerView.itemAnimator = TalkedItemAnimator(rvContent.recyclerView)
        val bottomSnapHelper = LinearSnapHelper()
        bottomSnapHelper.attachToRecyclerView(rvContent.recyclerView)

        // Same centring margin, computed for dp51-wide photos.
        margin2 = ((activity?.windowManager?.defaultDisplay?.width ?: 0) - dp51.toInt()) / 2

        rvTop.setOrientationAdapter(TalkedPhotoAdapter(photoList, margin2) { pos ->
            isClick = true
            rvContent.recyclerView.smoothScrollToPosition(pos)
            // Clears only the first selected item it finds, which assumes at most one is selected.
            for (item in photoList) {
                if (item.isSelect) {
                    item.isSelect = false
                    break
                }
            }
            setTopPosition(pos)
            rvTop.adapter?.notifyDataSetChanged()
            rvTop.scrollToPosition(pos)
        }, orientation = RecyclerView.HORIZONTAL)
        val photoSnapHelper = PhotoLinearSnapHelper(photoList)
        photoSnapHelper.attachToRecyclerView(rvTop)
        rvContent.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (isClick) return
                photoSnapHelper.setBottomScroll(true)
                // Probe at x = dp278/2 + dx and y = dy + 100; on a horizontal list dy is usually
                // 0, so y is usually 100.
                setPositionToPhoto(recyclerView, dp278_2 + dx, dy.toFloat() + 100)


            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    isClick = false
                    photoSnapHelper.setBottomScroll(false)
                }
            }
        })

        rvTop.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    isScrollTop = true
                }
            }
        })

        // The loading indicator is closed in getData's finally block, so it closes even when the
        // request throws.
        activity?.showLoading()
        main { getData(0) }
    }

    /**
     * Loads one page starting after offset and rebuilds photoList; a failure from checkAndGet
     * propagates to the caller after the indicator is closed.
     */
    suspend fun getData(offset: Long) {
        val talkedResult = try {
            iPost.talked(offset, 100).checkAndGet()
        } finally {
            dismissLoading()
        }
        talkedList.addAllNotNull(talkedResult)
        // Rebuilt from scratch so photo i always matches talkedList[i]; the first is selected, and
        // a missing photo URL becomes an empty string.
        photoList.clear()
        for (position in 0.toListSize(talkedList)) {
            photoList.add(
                SelectBean(
                    position == 0,
                    talkedList[position].user?.photo?.small_url ?: ""
                )
            )
        }
        if (talkedList.size == 0) rvContent?.noItemView?.setShow(
            true
        )
        rvContent?.adapter?.notifyDataSetChanged()
        rvTop?.adapter?.notifyDataSetChanged()
        // A full page of 100 means there may be more; load the next one after the last id
        if (talkedResult?.size == 100) getData(talkedList[talkedList.size - 1].id.toLongOrNull()
            ?: 0)
        // Runs only after any recursive page loads have returned, so it runs once per loaded page,
        // deepest page first; probing at x = dp278 picks the card there.
        rvContent?.recyclerView?.also {
            setPositionToPhoto(
                it,
                dp278,
                100.0F
            )
        }
    }

    override fun monResume() {
        super.monResume()
        // Forwards the resume to the adapter only when it is a TalkedListAdapter.
        val adapter = rvContent?.adapter as? TalkedListAdapter
        adapter?.monResume(activity)
    }

    /**
     * Does nothing when no child lies under the probe or it is already selected. If the stored
     * index is at or past the end of photoList, it moves the selection from the first to the last
     * photo. An index equal to photoList.size is mapped to the last photo. Otherwise the strip
     * scrolls by the index change, e.g. from 2 to 4 it scrolls 2 * dp51.
     */
    private fun setPositionToPhoto(recyclerView: RecyclerView, dx: Float, dy: Float) {
        val itemView = recyclerView.findChildViewUnder(dx, dy) ?: return
        val layoutManager = recyclerView.layoutManager ?: return
        val position = layoutManager.getPosition(itemView)
        val lastTopPosition = oldTopPosition
        if (lastTopPosition == position) return
        if (lastTopPosition > photoList.size) {
            oldTopPosition = photoList.size
        }
        if (oldTopPosition >= photoList.size) {
            if (photoList.size > 1) {
                photoList[0].isSelect = false
                photoList[photoList.size - 1].isSelect = true
            }
        } else {
            photoList[oldTopPosition].isSelect = false
        }
        if (photoList.size != 0) {
            if (position == photoList.size) setTopPosition(position - 1)
            else setTopPosition(position)
        }
        rvTop.adapter?.notifyDataSetChanged()
        rvTop.scrollToPosition(position)
        // After a drag the strip is flung to one end and then scrolled back from it, e.g. size 10
        // and position 3: it goes to the right end, then by (3 - 9) * dp51 - margin2.
        if (isScrollTop) {
            isScrollTop = false
            if (position < photoList.size / 2) {
                rvTop.smoothScrollBy(Int.MAX_VALUE, 0)
                rvTop.smoothScrollBy(((position - (photoList.size - 1)) * dp51 - margin2).toInt(), 0)
            } else {
                rvTop.smoothScrollBy(-Int.MAX_VALUE, 0)
                rvTop.smoothScrollBy((position * dp51 + margin2).toInt(), 0)
            }
        } else {
            rvTop.smoothScrollBy(((position - lastTopPosition) * dp51).toInt(), 0)
        }
    }

    /**
     * Callers must clear the previous selection first; an index outside photoList throws.
     */
    private fun setTopPosition(temp: Int) {
        oldTopPosition = temp
        photoList[temp].isSelect = true

    }

    /**
     * Once the server confirms the delete, waits 300 ms, then rebuilds photoList from talkedList
     * as it is at that moment and selects the card at the screen centre.
     */
    fun deleteTalked(id: Long) {
        main {
            iPost.deleteTalked(id).checkAndGet()
            R.string.Dynamic_DeleteSuc.showToast()
            post(300L) {
                photoList.clear()
                // The centre falls back to 1080x1920 when the activity is gone, and the index
                // falls back to 0 when no child is found there.
                val position = rvContent.recyclerView.findChildViewUnder(
                    (activity?.windowManager?.defaultDisplay?.width?.toFloat() ?: 1080.0F) / 2,
                    (activity?.windowManager?.defaultDisplay?.height?.toFloat() ?: 1920.0F) / 2
                )?.let { rvContent.recyclerView.getChildViewHolder(it)?.layoutPosition } ?: 0
                oldTopPosition = position
                for (i in 0.toListSize(talkedList)) {
                    photoList.add(
                        SelectBean(
                            i == position,
                            talkedList[i].user?.photo?.small_url ?: ""
                        )
                    )
                }
                rvTop.adapter?.notifyDataSetChanged()
                if (talkedList.size == 0) rvContent.noItemView?.setShow(true)
            }
        }
    }

    /**
     * On a non-null response body it shows a toast and the report dialog, then passes it.result as
     * a string to the host BaseActivity. Any Exception is caught with no message, so a failed
     * report shows nothing.
     */
    fun report(id: String?, reportId: Int, content: String, targetId: Long) {
        main {
            try {
                iPost.report(
                    id,
                    reportId,
                    content,
                    targetId
                ).awaitResponse().body()?.also {
                    R.string.Dynamic_ReportSucces.showToast()
                    activity?.showReportDialog()
                    // Stops here when the fragment is detached, before the cast to BaseActivity.
                    if (activity == null) return@main
                    (activity as BaseActivity).reportPhotoToService(it.result.toString())
                }
            } catch (e: Exception) {
            }
        }
    }
}
