/*
 * Fetches one family's details by fid and renders them into the owning FamilyActivity: up to three
 * star members, the header, role-dependent menu items and the room list. load() is the single
 * entry point; it is a suspend function, so callers run it in a coroutine, and every view it
 * writes is looked up through owner.findViewById. The listener objects created here receive the
 * loader itself and can reach the activity through the activity property. The family status is
 * written into the shared status IntRef, so the caller can read it once load returns. A
 * team-update observer registered here is removed when the owner finishes.
 */
package com.zalrorel.winkchat.view.family

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.model.beans.Family
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getFamilyLevelIconResId
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.VIEW_CLICK_INTERVAL_TIME
import com.zalrorel.winkchat.utils.extend.arguments
import com.zalrorel.winkchat.utils.extend.copyString
import com.zalrorel.winkchat.utils.extend.interceptQuickClick
import com.zalrorel.winkchat.view.audio.room.model.FamilySimpleUser
import com.zalrorel.winkchat.utils.extend.hide
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.nullSize
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.setTextAndCheckMax
import com.zalrorel.winkchat.utils.extend.setTheWidth
import com.zalrorel.winkchat.utils.extend.show
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.iwidget.FamilyItemView
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.zalrorel.winkchat.view.iwidget.PreviewView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.team.TeamServiceObserver

import kotlin.jvm.internal.Ref

/**
 * status is a mutable box shared with whoever creates the loader; load overwrites its element with
 * the family's status, and leaves it untouched if the response has no family.
 */
class FamilyInfoLoader(private val owner: FamilyActivity, val fid: String,
                                val status: Ref.IntRef) {
    val activity: FamilyActivity get() = owner

    suspend fun load() {
        // The callback given to checkAndGet finishes the owner and returns false; the rest of load
        // works on the value checkAndGet returns.
        val familyInfo = iPost.family_family(fid)
                .checkAndGet { _, _, _ ->
                    owner.finish()
                    false
                }

        //渲染头部三个成员
        familyInfo.stars?.also { stars ->
            stars.getOrNull(0)?.also { mem1->
                owner.findViewById<ImageView>(R.id.iv1).loadUrlNew(mem1.photo_url, false, "true")
                owner.findViewById<TextView>(R.id.tv1).setTextAndCheckMax(mem1.name?:"",9)

                // clickJump sets the listener on the avatar and returns that same instance, so the
                // avatar and the name label share one listener.
                owner.findViewById<TextView>(R.id.tv1).setOnClickListener(owner.findViewById<ImageView>(R.id.iv1).clickJump(true, mem1))

                stars.getOrNull(1)?.also { mem2->

                    owner.findViewById<ImageView>(R.id.iv2).loadUrlNew(mem2.photo_url, false, "true")
                    owner.findViewById<TextView>(R.id.tv2).setTextAndCheckMax(mem2.name?:"",9)

                    owner.findViewById<TextView>(R.id.tv2).setOnClickListener(owner.findViewById<ImageView>(R.id.iv2).clickJump(true, mem2))

                    stars.getOrNull(2)?.also { mem3->

                        owner.findViewById<ImageView>(R.id.iv3).loadUrlNew(mem3.photo_url, false, "true")
                        owner.findViewById<TextView>(R.id.tv3).setTextAndCheckMax(mem3.name?:"",9)

                        owner.findViewById<TextView>(R.id.tv3).setOnClickListener(owner.findViewById<ImageView>(R.id.iv3).clickJump(true, mem3))

                    }
                }
            }
        }

        //渲染家族标题信息
        familyInfo.family?.also { family ->

            status.element = family.status

            owner.findViewById<ImageView>(R.id.ivHead).loadUrlNew(family.icon, false, "true")
            owner.findViewById<ImageView>(R.id.ivHead2).loadUrlNew(family.icon, false, "true")
            owner.findViewById<TextView>(R.id.tvFamilyName).text = family.name
            owner.findViewById<TextView>(R.id.tvTitle2).text = family.name
            owner.findViewById<TextView>(R.id.tvId).text = "${family.no}"
            // The count is shown as current over maximum, so nums 12 and max 50 give "12/50".
            owner.findViewById<TextView>(R.id.tvMember).text = "${family.nums}/${family.max}"
            owner.findViewById<TextView>(R.id.tvNotice).text = family.anno?.anno
            owner.findViewById<ImageView>(R.id.ivLevel).setImageResource(getFamilyLevelIconResId(family.lvl))
            owner.findViewById<PreviewTextView>(R.id.tvApprovalNumber).setShow(family.unread_apply)
            family.family_level?.also { family_level ->
                owner.findViewById<TextView>(R.id.tvCurrLevel).text = family_level.last
                owner.findViewById<TextView>(R.id.tvNextLevel).text = family_level.next
                // The bar width is the background's current pixel width scaled by percent. A 300
                // px background with percent 0.4 gives a 120 px bar.
                owner.findViewById<PreviewView>(R.id.vProgress).setTheWidth((owner.findViewById<PreviewView>(R.id.vProgressBackground).width * family_level.percent).toInt())
            }


            // role selects which controls appear. Role 1 shows all eight menu items plus the
            // rename icon and the photo-change listener. Role 2 shows six of them, without
            // settings and sell. Role 3 shows only exit, chat and list. Any other value shows the
            // join button instead.
            when (family.role) {
                1 -> {
                    owner.findViewById<FamilyItemView>(R.id.vApproval).show()
                    owner.findViewById<FamilyItemView>(R.id.vDeleteMember).show()
                    owner.findViewById<FamilyItemView>(R.id.vSettings).show()
                    owner.findViewById<FamilyItemView>(R.id.vSell).show()
                    owner.findViewById<FamilyItemView>(R.id.vExit).show()
                    owner.findViewById<FamilyItemView>(R.id.vChat).show()
                    owner.findViewById<FamilyItemView>(R.id.vList).show()
                    owner.findViewById<FamilyItemView>(R.id.vAddMember).show()
                    owner.findViewById<ImageView>(R.id.ivEditFamilyName).show()
                    //重命名
                    owner.findViewById<ImageView>(R.id.ivEditFamilyName).setOnClickListener(FamilyNameClickListener(owner.findViewById(R.id.ivEditFamilyName), VIEW_CLICK_INTERVAL_TIME, VIEW_CLICK_INTERVAL_TIME, family, this))
                    owner.addSelectPhotoListener()//头像改变监听器
                }
                2 -> {
                    owner.findViewById<FamilyItemView>(R.id.vApproval).show()
                    owner.findViewById<FamilyItemView>(R.id.vDeleteMember).show()
                    owner.findViewById<FamilyItemView>(R.id.vExit).show()
                    owner.findViewById<FamilyItemView>(R.id.vChat).show()
                    owner.findViewById<FamilyItemView>(R.id.vList).show()
                    owner.findViewById<FamilyItemView>(R.id.vAddMember).show()
                }
                3 -> {
                    owner.findViewById<FamilyItemView>(R.id.vExit).show()
                    owner.findViewById<FamilyItemView>(R.id.vChat).show()
                    owner.findViewById<FamilyItemView>(R.id.vList).show()
                }
                else -> {
                    owner.findViewById<PreviewTextView>(R.id.tvJoin).show()
                    owner.findViewById<PreviewView>(R.id.vJoinBack).show()
                    // When apply_state is true, the join button switches to the R.string.jzxq_ddsh
                    // text and is disabled, so it cannot be pressed.
                    if (family.apply_state) {
                        owner.findViewById<PreviewTextView>(R.id.tvJoin).text = R.string.jzxq_ddsh.toText()
                        owner.findViewById<PreviewTextView>(R.id.tvJoin).isEnabled = false
                    }
                }
            }
            //侦听群组改变
            val observer = MemberCountObserver<Any>(family, this)
            // Registration with true and removal with false in the finish listener must stay
            // paired. The same observer instance goes to both calls, so the second call can remove
            // it.
            NIMClient.getService(TeamServiceObserver::class.java).observeTeamUpdate(observer,true)
            owner.addOnFinishListener {//销毁界面
                NIMClient.getService(TeamServiceObserver::class.java).observeTeamUpdate(observer,false)
            }
            //长按复制家族ID
            // Returning true consumes the long press, so no click follows it.
            owner.findViewById<TextView>(R.id.tvId).setOnLongClickListener(CopyFamilyIdLongClickListener(family, this))

            // Each clickJump overload is picked by receiver and argument types. A FamilyItemView
            // with a Family gets the join-mode listener, a PreviewView gets the notice listener,
            // and a FamilyItemView with a Boolean gets the team-chat listener.
            owner.findViewById<FamilyItemView>(R.id.vApproval).clickJump(family,owner)//审批列表
            owner.findViewById<PreviewView>(R.id.vNoticeBackground).clickJump(family, owner)//家族公告
            owner.findViewById<FamilyItemView>(R.id.vChat).clickJump(true, family)//家族群聊
            //退出家族
            with(owner) {
                // A new FamilyExitAction is built inside the lambda and invoked with the owner,
                // which is this inside with, and the lambda's argument.
                findViewById<FamilyItemView>(R.id.vExit).clickSuspend { FamilyExitAction(family, this@FamilyInfoLoader)(this, it) }
            }

        }
        //渲染底部房间列表
        val rooms = familyInfo.rooms
        when {
            // An empty list is handled like null. The divider becomes INVISIBLE, so it keeps its
            // layout space, while the title and the list are hidden.
            rooms!=null && rooms.isNotEmpty() -> {
                owner.adapter.setNewData(rooms)//家族房间列表

                // Each call to load adds one more decoration to rvRooms.
                owner.findViewById<RecyclerView>(R.id.rvRooms)
                        .addItemDecoration(FamilyRoomItemDecoration(this))
            }
            else -> {
                owner.findViewById<View>(R.id.vLine2).visibility = View.INVISIBLE
                owner.findViewById<TextView>(R.id.tvFr).hide()
                owner.findViewById<RecyclerView>(R.id.rvRooms).hide()
            }
        }

        // A room count of 20 or more marks loading as complete, so the adapter can ask for more.
        // Fewer rooms, such as 7, end loading by passing true to loadMoreEnd.
        if (familyInfo.rooms.nullSize() >= 20)
            owner.adapter.loadMoreComplete()
        else
            owner.adapter.loadMoreEnd(true)
    }

    /** Opens the star's profile; the listener is also returned for the name label. */
    private fun ImageView.clickJump(addSingleTop: Boolean, user: FamilySimpleUser): View.OnClickListener =
        FamilyStarClickListener(this, VIEW_CLICK_INTERVAL_TIME, VIEW_CLICK_INTERVAL_TIME, this, addSingleTop, user)
            .also { setOnClickListener(it) }

    /** 审批列表 */
    private fun FamilyItemView.clickJump(family: Family, activity: FamilyActivity) =
        setOnClickListener(JoinModeClickListener(this, VIEW_CLICK_INTERVAL_TIME, VIEW_CLICK_INTERVAL_TIME, family, this@FamilyInfoLoader))

    /** 家族公告 */
    private fun PreviewView.clickJump(family: Family, activity: FamilyActivity) =
        setOnClickListener(NoticeClickListener(this, VIEW_CLICK_INTERVAL_TIME, VIEW_CLICK_INTERVAL_TIME, family, this@FamilyInfoLoader))

    /** 家族群聊 */
    private fun FamilyItemView.clickJump(addSingleTop: Boolean, family: Family) =
        setOnClickListener(TeamChatClickListener(this, VIEW_CLICK_INTERVAL_TIME, VIEW_CLICK_INTERVAL_TIME, this, addSingleTop, family, this@FamilyInfoLoader))
}
