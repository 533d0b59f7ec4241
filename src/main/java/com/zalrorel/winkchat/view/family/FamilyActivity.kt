/*
 * Shows one family's page for the family id passed as the "fid" extra. It loads the family header
 * (level icon, avatar, name, level score, member ring) and fills a paged two-column list of the
 * family's rooms. It also wires the buttons for handing over the chief role, removing and inviting
 * members, and applying to join. The header is read from family_family once here and again on each
 * UpdateFamilyEvent "refresh" that arrives while the window has focus; the handover and removal
 * flows post that event after their call. The local userIdentity, set from the loaded role, gates
 * the chief-only buttons, and the receiver and subscription made in monCreate are released through
 * addOnFinishListener.
 */
package com.zalrorel.winkchat.view.family

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.event.UpdateFamilyEvent
import com.zalrorel.winkchat.family.FamilyRankListActivity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.RoomListItem
import com.zalrorel.winkchat.model.beans.SocketEvent
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.model.http.getOrNull
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DialogUtilKt
import com.zalrorel.winkchat.utils.HandlerPool
import com.zalrorel.winkchat.utils.PermissionsUtil
import com.zalrorel.winkchat.utils.StatusBarUtil
import com.zalrorel.winkchat.utils.actionEvent
import com.zalrorel.winkchat.utils.actionEvent2
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.getFamilyLevelIconResId
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.minus
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.showSelectPhotoDialog
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.clickJump
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.setOrientationAdapter
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toDimen
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.adapter.RoomListAdapter
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.iwidget.CircleProgressBar
import com.zalrorel.winkchat.view.web.HtmlActivity
import androidx.appcompat.app.AlertDialog
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.a_family.*

// Highest family level with its own icon (getFamilyLevelIconResId).
private const val MAX_FAMILY_LEVEL = 10

/**
 * Page activity whose layout comes from getLayoutId; all wiring happens in monCreate.
 */
class FamilyActivity : BaseActivity() {
    /**
     * Created with the activity itself. It is shared by the room list, its load-more paging and
     * the member-removal flow, which drops a removed member's rooms from its data.
     */
    val adapter: RoomListAdapter = RoomListAdapter(this)

    /**
     * 初始化
     */
    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        StatusBarUtil.mergeStatus(this, false)
        // A missing fid ends setup at once: the user gets a toast, the rank list opens with
        // jumpNew set, and this page finishes before any view is wired.
        val fid = intent.getStringExtra("fid")
        if (fid == null) {
            showToast(R.string.App_DataError)
            val intent = Intent(this, FamilyRankListActivity::class.java)
            intent.putExtra("jumpNew", true)
            startActivity(intent)
            finish()
            return
        }

        // 当前用户在家族中的身份，0 为普通成员
        var userIdentity = 0
        // userIdentity is captured by the click handlers below and stays 0 until this load sets it
        // from role, so taps on chief-only buttons before then return without effect.
        main {
            showLoading()
            // A null result from getOrNull skips the whole header update in the run block.
            val familyInfo = iPost.family_family(fid).getOrNull()?.family
            familyInfo?.run {
                dismissLoading()
                userIdentity = role
                // Level 0 is shown as level 1, both for the icon and for the text: lvl 0 picks the
                // level-1 icon and prints "lv.1".
                findViewById<ImageView>(R.id.ivHead).setImageResource(getFamilyLevelIconResId(if (this.lvl == 0) 1 else this.lvl))
                findViewById<ImageView>(R.id.ivHead2).loadUrlNew(icon, false, "true")
                findViewById<TextView>(R.id.tvFamilyName).text = name
                val familyLevel = if (lvl == 0) 1 else lvl
                val experience = family_level?.next

                val experience1 = family_level?.score

                // Builds text such as "lv.3 120/300" from score and next. Unlike the refresh path,
                // this text always includes score/next, whatever the level.
                findViewById<TextView>(R.id.tvTitle2).text = "lv.$familyLevel $experience1/$experience"

                // sexFlag is 0 only when the user's gender is 1. Any other value, including
                // missing user info, gives 1, and the flag only picks between the two join labels.
                val sexFlag = if (UserManager.getInstance().userInfo?.gender == 1) 0 else 1
                findViewById<CircleProgressBar>(R.id.circleProgressBar).run {
                    // The ring shows nums out of max. At nums >= max the join button shows the
                    // full label and is disabled, so 50 of 50 disables it and 49 of 50 keeps it
                    // enabled.
                    this.maxProgress = max
                    this.setProgress(nums)
                    this@FamilyActivity.tvJoin.apply {
                        if (nums >= max) {
                            this.setText(R.string.familyactivity_rgmy_s)
                        } else {
                            this.setText(if (sexFlag == 1) R.string.row_fj_yj_sq else R.string.row_fj_sqjrzs)
                        }
                        this.isEnabled = nums < max
                    }
                }

                // The create-room label shows only when the level reaches
                // AppConfig.family_createRoomLv, and only that branch hides ivVoiceRoom. Below the
                // threshold the label is INVISIBLE, keeping its space, and ivVoiceRoom is left as
                // it was.
                findViewById<TextView>(R.id.tvCreateVoiceRoom).visibility =
                    if (familyLevel >= AppConfig.family_createRoomLv) {
                        findViewById<ImageView>(R.id.ivVoiceRoom).visibility = View.GONE
                        View.VISIBLE
                    } else {
                        View.INVISIBLE
                    }
            }
        }

        // the members, the chief's controls (rename, announcement, approval) and the rooms
        main { FamilyInfoLoader(this@FamilyActivity, fid, kotlin.jvm.internal.Ref.IntRef()).load() }

        // The rooms appear in a grid of two columns.
        findViewById<RecyclerView>(R.id.rvRooms).setOrientationAdapter(
                adapter = adapter, lineNum = 2
        )
        // Each page asks for 10 rooms starting at the current item count. A short page ends
        // paging: with 10 rooms loaded, a reply of 7 adds them and calls loadMoreEnd, while a full
        // 10 keeps paging open.
        adapter.setOnLoadMoreListener({
            adapter.isUseEmpty(true)
            main {
                iPost.family_rooms(fid, adapter.data.size, 10).checkAndGet().also {
                    adapter.addData(it)
                    if (it.size >= 10) adapter.loadMoreComplete() else adapter.loadMoreEnd(true)
                }
            }
        }, rvRooms)
        // Items that are not RoomListItem, or that have no roomid, are ignored; others go through
        // enterRoom and its microphone check.
        adapter.setOnItemClickListener { adapter, _, position ->
            val data = (adapter.getItem(position) as? RoomListItem)
            val roomId = data?.roomid
            roomId?.let {
                enterRoom(it)
            }
        }
        vList.clickJump<FamilyRankListActivity>()
        // Opens the help page with an empty default title.
        ivHelp.clickJump<HtmlActivity> {
            putExtra(HtmlActivity.open_url_key, "https://assets.app.example/h5/family/about/index.html")
            putExtra(HtmlActivity.def_title_key, "")
        }
        vSettings.clickJump<AdminSettingsA>()

        // Hands the chief role to another member: the user picks from the full member list,
        // confirms, then the change is sent and this page closes.
        vSell.click {
            // Non-chief users (identity 0) get no response.
            if (userIdentity == 0) return@click
            main {
                showLoading()
                val response = iPost.family_allMember(fid, 0).getOrNull()
                if (response != null) {
                    // Copied into a mutable list so the current user can be taken out inside the
                    // dialog's data action below.
                    val data = response.orEmpty().toMutableList()

                    // The tip is shown when there is nobody to hand over to: an empty list, or a
                    // list whose only member is the current user.
                    if (data.isEmpty() || (data.size == 1 && data[0].id == UserManager.getInstance().userId)) {
                        dismissLoading()
                        aShowTipsDialog(toText(R.string.tc_jzzjzyybjzy))
                    } else {
                        dismissLoading()
                        // The data action removes the current user and pairs each remaining member
                        // with a label made of the tc_cxr text and the member's name; the pair's
                        // first part is what the subscriber receives.
                        aShowListDialog(this@FamilyActivity, toText(R.string.tc_select), "", "") {
                            data.find {
                                it.id == UserManager.getInstance().userId
                            }?.let { data.remove(it) }
                            data.map {
                                Pair(it, toText(R.string.tc_cxr) + " " + it.name)
                            }
                        }?.subscribe({
                            aShowTipsDialog(
                                content = toText(R.string.qr_cx_df).format(it.first.name, toText(R.string.tc_dgzzcgs)),
                                foo = {
                                    main {
                                        showLoading()
                                        iPost.family_changeMaster(it.first.id ?: "").checkAndGet()
                                        // The change is followed by a "refresh" event for
                                        // listening pages, then the FAMILY_TRANSFER_ACTION notice,
                                        // and only then does this page finish.
                                        RxBus2.getInstance().post(UpdateFamilyEvent("refresh"))
                                        sendNotice("device.prvt.FAMILY_TRANSFER_ACTION", "new", "")
                                        finish()
                                    }
                                })
                        }) {}
                    }
                }
            }
        }
        //删除成员
        vDeleteMember.click {
            // Same chief-only gate as the handover button.
            if (userIdentity == 0) return@click
            main {
                showLoading()
                val response = iPost.family_allMember(fid, 0).getOrNull()
                val data = response.orEmpty().toMutableList()
                // The current user is removed before the empty check, so a family whose only
                // member is the user shows the tip rather than an empty list.
                data.removeAll { it.id == UserManager.getInstance().userId }
                // When the member request fails, nothing further is shown.
                if (response != null) {
                    if (data.isEmpty()) {
                        dismissLoading()
                        aShowTipsDialog(toText(R.string.tc_gzzzsygcy))
                    } else {
                        dismissLoading()
                        val dialog1 = aShowListDialog(this@FamilyActivity, toText(R.string.tc_qxzry), "", "")
                        {
                            data.map { Pair(it, "${it.name}") }
                        }
                        // This local shadows the dialog function and holds the confirm dialog once
                        // a member is chosen. The finally callback re-shows dialog1 only while it
                        // is still null, and the confirm's bar callback re-shows it as well.
                        var aShowTipsDialog: AlertDialog? = null
                        dialog1.finally(onComplete = {
                            if (aShowTipsDialog == null) dialog1?.show()
                        }).subscribe {
                            aShowTipsDialog = aShowTipsDialog(content = toText(R.string.qr_ty_df).format(it.first.name ?: ""),
                                foo = {
                                    main {
                                        // After removal the flow posts "refresh" and drops from
                                        // the room list every room whose user_id equals the
                                        // removed member's id.
                                        iPost.family_removeMember(it.first.id ?: "").checkAndGet()
                                        RxBus2.getInstance().post(UpdateFamilyEvent("refresh"))
                                        adapter.data.removeAll { it2 -> it2.user_id == it.first.id }
                                        adapter.notifyDataSetChanged()
                                    }
                                }, bar = {
                                dialog1?.show()
                            })
                        }
                    }
                }
            }
        }
        //成员
        vMember.clickJump<FamilyMemberA> { putExtra("fid", fid) }
        // The invite link's notice opens the system share with its title and the link, from the
        // page in front only (another family page may lie under it).
        val shareLink = object : BroadcastReceiver() {
            // Acts only while this page is at least RESUMED. When the notice arrives, the system
            // share sheet opens with the "link" extra as the web URL and "title" as its title.
            override fun onReceive(context: Context, intent: Intent) {
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) ShareAction(this@FamilyActivity).setPlatform(SHARE_MEDIA.SYSTEM)
                        .withMedia(UMWeb(intent.getStringExtra("link")).apply { title = intent.getStringExtra("title") }).share()
            }
        }
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it. It is unregistered when the page finishes.
        val shareFilter = IntentFilter("device.prvt.SHARE_LINK")
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(shareLink, shareFilter, Context.RECEIVER_NOT_EXPORTED) else registerReceiver(shareLink, shareFilter)
        addOnFinishListener { unregisterReceiver(shareLink) }
        // Invites a member: this asks for an invite link and offers a single share option.
        // Choosing it sends the SHARE_LINK notice that the receiver above turns into a share.
        vAddMember.click {
            if (userIdentity == 0) return@click
            main {
                showLoading()
                val response = iPost.in_family_invite().getOrNull()
                // A reply without a "link" key shows no dialog.
                if (response?.containsKey("link") == true) {
                    aShowListDialog(toText(R.string.cx_yqhy), dataAction = { listOf(Pair("", toText(R.string.yqlj))) })
                            .subscribe {
                                sendNotice("device.prvt.SHARE_LINK",
                                        mapOf("link" to response["link"] as String, "title" to toText(R.string.fm_yqljfx)), "")
                            }
                }
            }
        }

        // Apply to join. A true from family_checkApply only shows a tip and turns loading back on;
        // the apply call still runs after it.
        tvJoin.clickSuspend {
            showLoading()

            // errorListener = null passes no error listener to getOrNull for this check.
            if (iPost.family_checkApply(fid).getOrNull(errorListener = null) == true) {
                dismissLoading()
                DialogUtilKt.aShowTipsDialog(this@FamilyActivity, toText(R.string.tc_qycsqwbsp), "")
                showLoading()
            }
            val applied = iPost.family_applyJoin(fid).checkAndGet()
            // On a true reply the button shows the waiting-for-review label and is disabled, so
            // the application cannot be sent twice from this page.
            if (applied) {
                tvJoin.text = toText(R.string.jzxq_ddsh)
                tvJoin.isEnabled = false
            }
        }
        // Installs the scroll listener that fades in the compact title bar.
        titleAnimator2()

        //监听socket
        RxBus2.getInstance().toObservable(SocketEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe(ApprovalUnreadObserver(this, this))
        // Reloads the header on "refresh" only while this window has focus, so a family page lying
        // behind another screen is not updated. Other event types are ignored.
        val updateSub = RxBus2.getInstance().toObservable(UpdateFamilyEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe {
            when (it.type) {
                "refresh" -> {
                    if (this.hasWindowFocus()) {
                        main {
                            // A blank fid skips the reload.
                            fid.takeIf { it.isNotBlank() }?.run {
                                val familyInfo = iPost.family_family(this).getOrNull()?.family
                                familyInfo?.run {
                                    findViewById<ImageView>(R.id.ivHead2).loadUrlNew(icon, false, "true")
                                    findViewById<TextView>(R.id.tvFamilyName).text = name
                                    val familyLevel2 = if (lvl == 0) 1 else lvl

                                    // The level target is the next level of family_level. Above
                                    // MAX_FAMILY_LEVEL only the level is shown.
                                    val experience = family_level?.next
                                    // Levels above MAX_FAMILY_LEVEL show only the level: level 12
                                    // gives "lv.12", while level 4 gives "lv.4 score/next".
                                    findViewById<TextView>(R.id.tvTitle2).text =
                                        if (familyLevel2 > MAX_FAMILY_LEVEL) "lv.$familyLevel2"
                                        else "lv.$familyLevel2 ${family_level?.score}/$experience"


                                    // Repeats the initial load's member ring and join button
                                    // rules, so both paths set the button label and enabled state
                                    // the same way.
                                    val sexFlag = if (UserManager.getInstance().userInfo?.gender == 1) 0 else 1
                                    findViewById<CircleProgressBar>(R.id.circleProgressBar).run {
                                        this.maxProgress = max
                                        this.setProgress(nums)
                                        this@FamilyActivity.tvJoin.apply {
                                            if (nums >= max) {
                                                this.setText(R.string.familyactivity_rgmy_s)
                                            } else {
                                                this.setText(if (sexFlag == 1) R.string.row_fj_yj_sq else R.string.row_fj_sqjrzs)
                                            }
                                            this.isEnabled = nums < max
                                        }
                                    }

                                    // Same create-room threshold as the initial load. A level that
                                    // drops below it makes the label INVISIBLE but does not bring
                                    // ivVoiceRoom back.
                                    findViewById<TextView>(R.id.tvCreateVoiceRoom).visibility =
                                        if (familyLevel2 >= AppConfig.family_createRoomLv) {
                                            findViewById<ImageView>(R.id.ivVoiceRoom).visibility = View.GONE
                                            View.VISIBLE
                                        } else {
                                            View.INVISIBLE
                                        }
                                }
                            }
                        }
                    }
                }
            }

        }
        // Disposed when the page finishes, so later refresh events no longer touch this page's
        // views.
        addOnFinishListener { updateSub.dispose() }

    }


    /**
     * The title bar's alpha follows the scroll linearly between the two dimensions. If they were
     * 100 px and 300 px, scrollY 200 gives alpha 0.5; any scroll up to 100 keeps it at 0, and 300
     * or more holds it at 1.
     */
    private fun titleAnimator2() {
        val fadeStartY = toDimen(R.dimen.dp85)
        val fadeEndY = toDimen(R.dimen.dp210)
        val ll = findViewById<LinearLayout>(R.id.ll)
        val nsv = findViewById<NestedScrollView>(R.id.nsv)
        // Starts hidden, so the bar stays invisible until the first scroll event moves past the
        // start offset.
        ll.alpha = 0f
        val topSpan = fadeEndY - fadeStartY
        // 标题栏随滚动逐渐显示
        nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
            ll.alpha = ((scrollY - fadeStartY) / topSpan).coerceIn(0f, 1f)
        })
    }

    private fun titleAnimator() {
        val fadeStartY = toDimen(R.dimen.dp85)
        val fadeEndY = toDimen(R.dimen.dp210)
        val ll = findViewById<LinearLayout>(R.id.ll)
        val nsv = findViewById<NestedScrollView>(R.id.nsv)
        val ivHead = findViewById<ImageView>(R.id.ivHead)
        val ivHead2 = findViewById<ImageView>(R.id.ivHead2)
        val tvFamilyName = findViewById<TextView>(R.id.tvFamilyName)
        val tvTitle2 = findViewById<TextView>(R.id.tvTitle2)
        ivHead.translationZ = 10f
        tvFamilyName.translationZ = 10f
        val textSize = tvTitle2.textSize
        val textSize2 = tvFamilyName.textSize
        val topSpan = fadeEndY - fadeStartY
        val textSizeSpan = textSize2 - textSize
        HandlerPool.postDelayed(0L, listener = {
            // 滚动时大头像与标题逐渐过渡为小标题
            nsv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                val fraction = ((scrollY - fadeStartY) / topSpan).coerceIn(0f, 1f)
                ivHead2.alpha = fraction
                ivHead.alpha = 1 - fraction
                tvFamilyName.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        (textSize2 - textSizeSpan * fraction).coerceAtLeast(textSize))
                tvTitle2.alpha = 1 - fraction
                ll.alpha = fraction
            })
        })
    }

    /**
     * 设置布局
     */
    override fun getLayoutId() = R.layout.a_family

    fun addSelectPhotoListener() {
        ivHead.click {
            showSelectPhotoDialog { _ -> }
        }
    }

    /**
     * Enters a voice room only after RECORD_AUDIO is granted, logging three action events first.
     * If the user has chosen not to be asked again, a guide dialog names the microphone permission
     * instead.
     */
    fun enterRoom(roomId: Int) {
        PermissionsUtil.requestPermission(activity, object : PermissionsUtil.OnRequestPermissionCallBack {
            override fun onPermissionOk() {
                actionEvent("btn_enter_voice_room")
                actionEvent2("voice_room")
                actionEvent("click_voice_room", minus("点击对象所在页面", "语音房"))
                RoomUtils.enterRoom(activity as BaseActivity, roomId)
            }

            override fun onPermissionNotAsking(permission: String) {
                // The guide text is Permission_OpenPermissionGuide formatted with the
                // Permission_Micro name.
                PermissionsUtil.showRemindDialog(this@FamilyActivity, getString(R.string.Permission_OpenPermissionGuide
                        , getString(R.string.Permission_Micro)))
            }

            override fun onPermissionError(permission: String) {
            }
        }, Manifest.permission.RECORD_AUDIO)
    }
}
