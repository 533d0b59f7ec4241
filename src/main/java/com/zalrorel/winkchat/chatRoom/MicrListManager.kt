/*
 * Keeps the audio room's seat list (micrList), the waiting queue (waitList) and the current user's
 * link and mute state in one process-wide object, and reports each change to a single registered
 * OnMicrCallBack. Server room events enter through onEvent, which parses the JSON, updates the
 * lists, switches the RTC role and microphone when the change concerns the current user, and then
 * calls the matching callback. RxBus messages for head rings, photos and invitations arrive on the
 * main thread and edit the seat list held by RoomInfoManager rather than micrList. Seat numbers in
 * events are 1-based and map to micrList index number minus one. setMicrCallBack must run before
 * changes can be reported, and destory clears the callback along with the state.
 */
package com.zalrorel.winkchat.chatRoom

import android.text.TextUtils
import com.alibaba.fastjson.JSONObject
import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.chatRoom.bean.ChatRoomBean
import com.zalrorel.winkchat.chatRoom.bean.MicrListBean
import com.zalrorel.winkchat.chatRoom.bean.MuteStatus
import com.zalrorel.winkchat.chatRoom.bean.UserStatusBean
import com.zalrorel.winkchat.chatRoom.inviteUp.InviteUpBusBean
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.EffectBean
import com.zalrorel.winkchat.model.beans.Photo
import com.zalrorel.winkchat.model.beans.RoomMicrUserPhotoBus
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.bag.GoodsDressUpUse
import com.zalrorel.winkchat.utils.extend.isEmpty
import com.zalrorel.winkchat.view.audio.room.BaseAudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.manager.RtcCapabilitiesManager
import com.zalrorel.winkchat.view.audio.room.model.AppRoomEvent
import com.zalrorel.winkchat.view.audio.room.model.LinkState
import com.zalrorel.winkchat.view.audio.room.model.RoomPk
import io.reactivex.android.schedulers.AndroidSchedulers

/*
 * 麦上列表管理器
 */
object MicrListManager {

    //已经进入房间
    var enterSuccess = false

    /**
     * Holds the latest invitation from the bus, with receiveTime stamped on the main thread when
     * it was delivered.
     */
    var inviteUpBusBean: InviteUpBusBean? = null

    /**
     * 当前用户自己静音状态
     */
    var muteStatus = MuteStatus.NORMAL

    /**
     * 上麦状态：未上麦，已经上麦
     */
    var linkState: LinkState = LinkState.NORMAL
        set(value) {
            // The setter runs on every assignment, even when the value is unchanged, so each write
            // notifies the callback.
            field = value
            callBack?.onLinkStatusChange(value)
        }

    /**
     * Index 0 matches seat number 1 in event messages. setMicrListData replaces this reference
     * without copying the caller's list.
     */
    var micrList: List<MicrListBean> = ArrayList()

    /**
     * Position matters, because removeFromWaitList reports the removed index to the callback.
     */
    var waitList = ArrayList<UserInfo>()

    init {
        // These subscriptions are made once, on the first access to the object, and they feed the
        // private update methods below.
        RxBus2.getInstance().toObservable(InviteUpBusBean::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                inviteUpBusBean = it
                inviteUpBusBean?.receiveTime = System.currentTimeMillis()
            }

        //监听动效
        RxBus2.getInstance().toObservable(GoodsDressUpUse::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                upDateUserHeadRing(it)
            }

        //麦上用户头像变化
        RxBus2.getInstance().toObservable(RoomMicrUserPhotoBus::class.java)
            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                upDateUserPhoto(it)
            }
    }

    private fun upDateUserPhoto(state: RoomMicrUserPhotoBus) {
        var index = -1
        // Searches RoomInfoManager's seats, not micrList. If the user fills more than one seat,
        // each match is updated but only the last index is reported.
        getAllMicrListData()?.forEachIndexed { i, micBean ->
            if (micBean.user != null && micBean.user?.id == state.id){
                micBean.user?.photo?.small_url = state.photo
                index = i
            }
        }
        // An index of -1 means the user holds no seat, so no callback is made.
        if (index >=0) {
            callBack?.onHeadPhotoChange(index, state)
        }
    }

    /**
     * 更新麦序头像框信息（使用与取消使用）
     */
    private fun upDateUserHeadRing(state: GoodsDressUpUse) {
        var index = -1
        // Same scan as the photo update: the last matching seat index is the one reported.
        getAllMicrListData()?.forEachIndexed { i, micBean ->
            if (micBean.user != null && micBean.user?.id == state.userId){
                micBean.user?.headRingUrl = state.url
                // A status of 0 marks the dress-up as taken off, so the seat is flagged to clear
                // its ring.
                micBean.isClearHeadRing = state.status == 0
                index = i
            }
        }
        if (index >=0) {
            callBack?.onHeadRingChange(index, state)
        }
    }

    /**
     * userInfo is only read for the expression event, and every other branch parses what it needs
     * from messageObject.
     */
    fun onEvent(eventType: AppRoomEvent, messageObject: JSONObject, userInfo: UserInfo?) {
        when (eventType) {
            AppRoomEvent.leave -> {
                val uid = messageObject.getString("user_id")
                // Passed on to removeFromMicrListAndWaitting, where true skips the seat check and
                // only clears the waiting list.
                val zombie = messageObject.getBoolean("zombie")
                if (TextUtils.isEmpty(uid)) {
                    return
                }
                removeFromMicrListAndWaitting(uid, zombie)
            }
            AppRoomEvent.expression -> {
                val data = messageObject.getJSONObject("data")
                val imageUrl = data.getString("imageUrl")
                val gifUrl = data.getString("gifUrl")
                val type = data.getIntValue("type")
                // Type 106 needs only a user. Every other type also needs a non-empty gifUrl, or
                // the animation is dropped.
                if (type == 106) {//106 类型不检查gifUrl
                    if (userInfo == null){
                        return
                    }
                } else {
                    if (userInfo == null || TextUtils.isEmpty(gifUrl)) {
                        return
                    }
                }
                callBack?.onMicrAnim(imageUrl, gifUrl, userInfo, type)
            }
            AppRoomEvent.sit -> {
                val userObject = messageObject.getJSONObject("user")
                val user = UserInfo()
                user.id = userObject.getString("id")
                user.name = userObject.getString("name")
                val photo = Photo()
                photo.small_url = userObject.getJSONObject("photo").getString("small_url")
                user.photo = photo
                user.age = userObject.getIntValue("age")
                user.gender = userObject.getIntValue("gender")
                user.vip = userObject.getBooleanValue("vip")
                val jsonEffectMap = userObject.getJSONObject("effect_map")
                //解析失败则不设置特效
                var effectBean: EffectBean? = null
                // Parse errors fall back to no effect. A missing effect_map also fails here,
                // because the call is made on null, and the exception is caught.
                try {
                    effectBean = jsonEffectMap.toJavaObject(EffectBean::class.java)
                } catch (e: Exception) {

                }

                user.effect_map = effectBean
                // A 1-based seat number. For example, no = 3 fills micrList[2].
                val index = messageObject.getIntValue("no")

                //自己上麦
                if (user.id == UserManager.getInstance().userId) {
                    linkState = LinkState.LINKED
                    muteStatus = MuteStatus.NORMAL
                    RtcCapabilitiesManager.setRole(0)
                    // Taking a seat always unmutes, so the mute status is reset to NORMAL to
                    // match.
                    RtcCapabilitiesManager.setMicrophoneMute(false)
                    //上麦成功
                    callBack?.onLinkSuccess()
                    callBack?.isSelfMickChange(true)
                }

                //待上麦列表去掉此人
                waitCancel(user.id)

                //设置队伍信息
                user.team = queryUserTeam(user.id)
                //更新麦位魅力
                if (RoomInfoManager.getInstance()?.isOpenedMikeCharm == true) {
                    // Seat charm is written before the bounds check below, so it is also set for a
                    // number that micrList cannot hold.
                    RoomInfoManager.getInstance()
                        ?.setMikeCharm(index, messageObject.getIntValue("charm"))
                }

                // Skips no = 0 and numbers past the list. With 8 seats, no = 9 gives index 8,
                // which is not less than 8, so nothing changes.
                if (index > 0 && index - 1 < micrList.size) {
                    micrList[index - 1].user = user
                    micrList[index - 1].locked = false
                    // A newly filled seat starts unlocked and unmuted, whatever the previous
                    // occupant had.
                    micrList[index - 1].muted = 0
                    callBack?.onUpMicr(index - 1)
                }
            }
            AppRoomEvent.wait -> {
                // A missing user object ends handling. A request from the current user moves their
                // own state to REQUESTING.
                val user = messageObject.getObject("user", UserInfo::class.java) ?: return
                if (user.id == UserManager.getInstance().userId) linkState = LinkState.REQUESTING
                waitAdd(user)
            }
            AppRoomEvent.cancelWait -> {
                val uid = messageObject.getString("user_id") ?: return
                // Cancelling their own request puts the current user back to NORMAL.
                if (uid == UserManager.getInstance().userId) linkState = LinkState.NORMAL
                waitCancel(uid)
            }
            AppRoomEvent.stand -> {
                val uid = messageObject.getString("user_id")
                val from_id = messageObject.getString("from_id")
                // Only the seat list is touched here. A user who stands up is not removed from the
                // waiting list.
                removeFromMicrList(uid)
            }
            AppRoomEvent.lockMic -> {
                val index = messageObject.getIntValue("no")
                val locked = messageObject.getBooleanValue("locked")
                if (index > 0 && index - 1 < micrList.size) {
                    // The lock state is stored, then the seat is redrawn.
                    micrList[index - 1].locked = locked

                    callBack?.onLockUnlockMicr(index - 1)
                }
            }
            AppRoomEvent.tagMic -> {
                // The seat's badge is drawn again once RoomInfoManager has set its tag.
                val index = messageObject.getIntValue("no")
                if (index > 0 && index - 1 < micrList.size) callBack?.onLockUnlockMicr(index - 1)
            }
            AppRoomEvent.muteMic -> {
                val index = messageObject.getIntValue("no")
                val muted = messageObject.getIntValue("muted")
                if (index > 0 && index - 1 < micrList.size) {
                    // The muted value only goes to the callback. micrList[...].muted is not
                    // updated by this event.
                    callBack?.onMuteUnmuteMicr(index - 1, muted)
                }
            }
            AppRoomEvent.edited -> {
                val room = messageObject.getString("room")
                // An empty room payload is ignored, so no partial update reaches the callback.
                if (isEmpty(room)) {
                    return
                }
                val editedRoom = Gson().fromJson(room, ChatRoomBean::class.java)
                callBack?.onRoomInfoUpdate(editedRoom)
            }
            AppRoomEvent.bgUpdated -> {
                RoomInfoManager.getInstance().chatRoomInfo.bg = messageObject.getObject("photo", Photo::class.java) // a room without one yet has no bg to fill
                callBack?.onBgChange()
            }
            else -> {
            }
        }
    }

    //查询队伍
    fun queryUserTeam(uid: String?): Int {
        // Returns 0 for an empty id, when there is no PK data, or when the user is not a PK
        // player. Otherwise it returns the team of the first matching player.
        if (TextUtils.isEmpty(uid)) {
            return 0
        }
        var team = 0
        val playerList = RoomInfoManager.getInstance()?.roomData?.pk?.players
        val playerBean: RoomPk.RoomPKPlayer? = playerList?.firstOrNull {
            it != null && it.user?.id == uid
        }
        if (playerBean !=  null){
            team = playerBean.team
        }
        return team
    }

    /**
     * 从麦列表和待上麦列表中 删除此人
     */
    fun removeFromMicrListAndWaitting(uid: String, zombie: Boolean = true) {
        // When zombie is false the seat removal runs first, and the waiting list is cleared only
        // if the user held no seat. For example, a seated user leaving with zombie false gets
        // onRemoveAnim and keeps any waiting entry.
        if (zombie || !removeFromMicrList(uid)) {
            removeFromWaitList(uid)
            callBack?.onWaitChange()
        } else{
            callBack?.onRemoveAnim(uid)
        }
    }

    fun removeFromMicrList(uid: String): Boolean {
        try {
            // The current user's role and microphone are reset before the search, even when no
            // seat is found.
            if (uid == UserManager.getInstance().userId) {
                RtcCapabilitiesManager.setRole(1)
                RtcCapabilitiesManager.setMicrophoneMute(true)
                linkState = LinkState.NORMAL
                callBack?.isSelfMickChange(false)
            }
            var index = -1
            for (i in 0 until micrList.size) {
                if (micrList[i].user?.id == uid) {
                    index = i
                    break
                }
            }
            // With seat charm on, a user who is in no micrList seat is checked against seats[0] in
            // RoomInfoManager. If that is the owner their charm is zeroed as mike 0; anyone else
            // returns false at once.
            if (RoomInfoManager.getInstance()?.isOpenedMikeCharm == true) {
                //1～9麦位魅力，群主（麦0）
                val mikeNo = if (index != -1) {
                    // Converts back to a 1-based charm number, so micrList index 2 becomes mike 3.
                    index + 1
                } else {
                    val id = RoomInfoManager.getInstance()?.roomData?.seats?.firstOrNull()?.user?.id
                    if (id == uid) {
                        0
                    } else {
                        return false
                    }
                }
                RoomInfoManager.getInstance()?.setMikeCharm(mikeNo, 0)
            }

            if (index != -1) {//在麦上
                // Clearing the seat also unlocks and unmutes it, so the next occupant starts
                // clean.
                micrList[index].user = null
                micrList[index].locked = false
                micrList[index].muted = 0
                //更新麦上数据
                callBack?.onDownMicr(index, uid)
                return true
            }
        } catch (t: Throwable) {
            // Any failure is logged and the method returns false, the same as when no seat was
            // found.
            t.printStackTrace()
        }
        return false
    }

    /**
     * 全量刷新麦上列表
     */
    fun setMicrListData(datas: List<MicrListBean>) {
        // The callback gets the new list even when the self-state sync below is skipped.
        micrList = datas
        callBack?.onSetMicrListDatas(datas)
        //未登录，不用处理
        if (UserManager.getInstance().loginState != UserManager.LoginState.LOGINED) {
            return
        }

        // The room owner is taken to be the user in seats[0]. If seats is non-null but empty,
        // get(0) throws.
        val ownerId = RoomInfoManager.getInstance()?.roomData?.seats?.get(0)?.user?.id ?: ""
        //房主不用处理
        if (ownerId == UserManager.getInstance().userId) {
            return
        }
        var isList = false //自己是否在麦上
        // Stops at the current user's seat, so team values are refreshed only for seats up to and
        // including it.
        for ((index, micr) in datas.withIndex()) {
            micr.user?.team = queryUserTeam(micr.user?.id)
            if (micr.user != null && UserManager.getInstance().isMe(micr.user?.id)) {
                linkState = LinkState.LINKED
                RtcCapabilitiesManager.setRole(0)
                //刷新麦上状态 显示
                callBack?.onLinkSuccess()
                // A muted value above 0 keeps the microphone off. 1 means self-muted and 2 means
                // muted by others. Any other value leaves muteStatus as it was.
                RtcCapabilitiesManager.setMicrophoneMute(micr.muted > 0)
                when (micr.muted) {
                    //不是静音状态，麦打开
                    0 -> {
                        muteStatus = MuteStatus.NORMAL
                    }
                    //自行静音
                    1 -> {
                        muteStatus = MuteStatus.SELFMUTE
                    }
                    //被禁言
                    2 -> {
                        muteStatus = MuteStatus.BEMUTED
                    }
                }
                callBack?.onMuteUnmuteMicr(index, micr.muted)
                isList = true
                break
            }
        }
        // Not found in any seat: the user becomes a listener with the microphone off.
        if (!isList) {
            linkState = LinkState.NORMAL
            //未在麦位 禁用麦克风
            RtcCapabilitiesManager.setRole(1)
            RtcCapabilitiesManager.setMicrophoneMute(true)
        }
    }

    fun setWaitListData(data: ArrayList<UserInfo>?) {

        // A null list becomes a new empty list. A non-null list is kept by reference, so later
        // waitAdd calls also change the caller's list.
        val ret = if (data != null) {
            data
        } else {
            ArrayList()
        }

        waitList = ret

        callBack?.onSetWaitListDatas(ret)
    }

    fun queryMicrStatus(uid: String): UserStatusBean {
        val seats = getAllMicrListData()
        if (seats != null && seats.size > 0) {
            // Checks seats[0] and seats[9] from RoomInfoManager before micrList. Reading index 9
            // needs at least ten seats.
            if (seats[0]?.user?.id == uid) {
                val status = UserStatusBean(LinkState.LINKED, seats[0].muted)
                status.info = seats[0].user
                return status
            } else if (seats[9]?.user?.id == uid) {
                val status = UserStatusBean(LinkState.LINKED, seats[9].muted)
                status.info = seats[9].user
                return status
            }
        }
        micrList.forEach { micr ->
            if (micr.user?.id == uid) {
                val status = UserStatusBean(LinkState.LINKED, micr.muted)
                status.info = micr.user
                return status
            }
        }
        // Not seated: NORMAL with mute 0.
        return UserStatusBean(LinkState.NORMAL, 0)
    }

    fun getIndexInMicrList(uid: String): Int {
        // Returns the first matching index, or -1 when the user holds no seat.
        micrList.forEachIndexed { index, listBean ->
            if (listBean.user?.id == uid) {
                return index
            }
        }
        return -1
    }


    fun setMicrCallBack(callback: OnMicrCallBack) {
        this.callBack = callback
    }

    fun removeMicrCallBack() {
        this.callBack = null
    }

    fun waitAdd(user: UserInfo) {
        // Duplicates are not checked, so the same user can be queued twice.
        waitList.add(user)
        callBack?.onWaitAdd()
    }

    fun waitCancel(uid: String) {
        removeFromWaitList(uid)
    }

    fun removeFromWaitList(uid: String) {
        // While the waiting list UI is hidden, nothing is removed and no callback is made. This
        // also covers the wait-list removals done on sit and leave.
        if (!BaseAudioRoomActivity.isShowWaitingList()) {
            return
        }

        var index = -1
        for (i in waitList.indices) {
            if (waitList[i].id == uid) {
                index = i
                break
            }
        }
        if (index != -1) {
            waitList.removeAt(index)
            // The reported index is the position the user held before removal.
            callBack?.onWaitCancelOrExit(index)
        }
    }

    fun queryWaitStatus(uid: String): UserStatusBean {
        for (user in waitList) {
            if (user.id == uid) {
                return UserStatusBean(LinkState.REQUESTING, 0)
            }
        }
        return UserStatusBean(LinkState.NORMAL, 0)
    }

    fun queryUserStatus(uid: String): UserStatusBean {
        // A waiting entry takes priority. Seats are only searched when the user is not queued.
        var status = queryWaitStatus(uid)
        if (status.state == LinkState.NORMAL) {
            status = queryMicrStatus(uid)
        }
        return status
    }


    var callBack: OnMicrCallBack? = null

    /**
     * Forwards straight to the callback without the checks that the expression event makes.
     */
    fun MicrAnim(imageUrl: String, gifUrl: String, user: UserInfo, type: Int) {
        callBack?.onMicrAnim(imageUrl, gifUrl, user, type)
    }

    fun enterRoomSuccess() {
        enterSuccess = true
    }

    fun destory() {
        enterSuccess = false
        // callBack is cleared before linkState is reset, so the setter's notification goes to no
        // one.
        callBack = null
        muteStatus = MuteStatus.NORMAL
        linkState = LinkState.NORMAL
        micrList = ArrayList()
        waitList = ArrayList()
    }

    //清空麦上和待上麦列表
    fun clearMicrListAndWaitList(isOWner: Boolean = false) {
        // Seats are kept and emptied in place, so the list keeps its size for later seat events.
        micrList.forEach {
            it.locked = false
            it.muted = 0
            it.user = null
        }
        waitList.clear()
        callBack?.clearMicrListAndWaitList()
        muteStatus = MuteStatus.NORMAL
        linkState = LinkState.NORMAL

        // The owner keeps the broadcaster role and the microphone state.
        if (!isOWner) {//房主除外
            RtcCapabilitiesManager.setRole(1)
            RtcCapabilitiesManager.setMicrophoneMute(true)
        }
    }

    /**
     * 更新背景
     */
    fun upDateBg(){
        callBack?.onBgChange()
    }

    fun getAllMicrListData(): List<MicrListBean>?{
        // Returns null when there is no room data. The head ring and photo updates treat that as
        // having no seats.
        return RoomInfoManager.getInstance()?.roomData?.seats
    }

    fun showTeamOvalBg(){
        // Refreshes the PK team of each seated user in micrList, using queryUserTeam.
        micrList.forEachIndexed { index, listBean ->
            listBean?.apply {
                this.user?.let {
                    it.team = queryUserTeam(user?.id)
                }
            }
        }
    }

    /**
     * 麦序回调
     */
    interface OnMicrCallBack {

        /**
         * 麦序全量刷新
         */
        fun onSetMicrListDatas(datas: List<MicrListBean>)

        /**
         * 待上麦序列全量刷新
         */
        fun onSetWaitListDatas(data: List<UserInfo?>)

        /**
         * 用户上麦
         */
        fun onUpMicr(index: Int)

        /**
         * 用户下麦
         */
        fun onDownMicr(index: Int, uid: String)

        /**
         * 锁麦位
         */
        fun onLockUnlockMicr(index: Int)

        /**关闭/开启麦位/禁言自己
         *       muted int     0:正常，麦打开；1:自行静音；2:被禁言
         */
        fun onMuteUnmuteMicr(index: Int, muted: Int)

        /**
         * 自己上麦/下麦状态变化
         */
        fun isSelfMickChange(isOnMicr: Boolean)

        /**
         * Called after a user leaves, when the leave path ended by clearing the waiting list.
         */
        fun onWaitChange()

        /**
         * Called after waitAdd appends a user.
         */
        fun onWaitAdd()

        /**
         * waitList.remove(index)
         */
        fun onWaitCancelOrExit(index: Int)

        /**
         * Called from the linkState setter on every assignment.
         */
        fun onLinkStatusChange(linkState: LinkState)

        /**
         * Called when the current user is found in a seat, from both a sit event and a full
         * refresh.
         */
        fun onLinkSuccess()

        /**
         * Called when a leaving, non-zombie user was removed from a seat.
         */
        fun onRemoveAnim(uid: String)

        /**
         * Called after seats are emptied and the waiting list is cleared.
         */
        fun clearMicrListAndWaitList()

        fun onRoomInfoUpdate(chatRoomBean: ChatRoomBean)

        /**
         * 麦序头像框改变
         */
        fun onHeadRingChange(index: Int, state: GoodsDressUpUse)

        /**
         * 用户头像切换
         */
        fun onHeadPhotoChange(index: Int, state: RoomMicrUserPhotoBus)

        /**
         * Called when the room background changes, from the bgUpdated event or upDateBg.
         */
        fun onBgChange()

        /**
         * 表情特效
         */
        fun onMicrAnim(
            imageUrl: String,
            gifUrl: String,
            user: UserInfo?,
            type: Int
        )
    }
}
