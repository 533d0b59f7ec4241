package com.zalrorel.winkchat.view.fragment

import android.text.TextUtils
import android.util.Log
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.gson.Gson
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.ChatRecord
import com.zalrorel.winkchat.model.beans.FollowStateBean
import com.zalrorel.winkchat.model.beans.PushUserBean
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.model.beans.UserInfoEx
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.utils.main
import com.zalrorel.winkchat.utils.withIO
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.model.TeamMember
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

class MessageFragment2 {


    private val queryUserInfoBackCall = object : RequestCallback<List<NimUserInfo>> {
        override fun onSuccess(params: List<NimUserInfo>?) {
            main {
                handlerData(params)
                view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.notifyDataSetChanged()

            }
        }

        private fun handlerData(params: List<NimUserInfo>?) {
            params ?: return

            for (info in params) {
                val filter = listData.filter { chat ->
                    chat.contactId == info.account
                }
                val chat = filter.firstOrNull()
                // Accounts with no chat record are skipped, and only the first matching record is
                // updated.
                chat ?: continue
                chat.avater = info.avatar
                chat.chaterNick = info.name
                val extension = info.extension
                val userInfoEx: UserInfoEx? = if (TextUtils.isEmpty(extension)) null else
                    Gson().fromJson<UserInfoEx>(extension, typeOf<UserInfoEx>().javaType)

                // Flags are reset when there is no extension, so an earlier value does not stay on
                // the record.
                userInfoEx?.let {
                    chat.vip = it.isVip()
                    chat.is_official = it.is_official
                } ?: let {
                    chat.vip = false
                    chat.is_official = false
                }
            }
        }

        override fun onFailed(code: Int) {
            Log.d("SessionActivity", "获取好友信息失败 onFailed: $code");
        }

        override fun onException(exception: Throwable) {
            Log.d("SessionActivity", "获取好友信息错误 ");
        }
    }

    private inner class FollowStateCallback(
        val observable: INetObserver, observer: INetObserver, val pushUserBeans: List<PushUserBean>
    ) : NetResult(observer) {
        override fun onSuccess(result: Any) {
            result as List<FollowStateBean?>
            result.forEachIndexed { index, followStateBean ->
                if (followStateBean != null && followStateBean.follow_state == 3) {
                    requestFollow(pushUserBeans.getOrNull(index))
                } else {
                    removeAddFriendedChatRecordBySp(pushUserBeans[index].user.id)
                }
            }

        }
    }

    fun removeAddFriendedChatRecordBySp(contactId: String) {
        // Reads, filters and rewrites the "follows" cache off the main thread; every entry
        // matching the id is removed, and nothing is written when the cache is empty.
        GlobalScope.launch(Dispatchers.IO) {
            val array =
                CacheManager.getArray("follows", PushUserBean::class.java)
            array ?: return@launch
            val dataList = array.toMutableList()
            dataList.iterator().apply {
                while (hasNext()) {
                   val bean = this.next()
                    val equalsId = bean.equalsId(contactId)
                    if (equalsId) {
                        remove()
                    }
                }
            }
            CacheManager.put("follows", dataList)
        }
    }

    private inner class RequestFollowCallback(
        val observer: INetObserver,
        observer1: INetObserver,
        val pushUserBean: PushUserBean,
        val chat: ChatRecord
    ) : NetResult(observer1) {
        override fun onSuccess(result: Any) {
            result as UserInfo
            // 添加好友之前，先判断好友是否已经存在
            val second = listData.filter { it.contactId == pushUserBean.user?.id }.firstOrNull()
            // Adds a record only when none exists for this contact, which avoids duplicates.
            second ?: let {// 好友不存在的时候，添加新数据
                // A user without a photo is not added.
                val photo = result.photo ?: return
                if (activity == null || activity!!.isFinishing) return


                chat.avater = photo.small_url
                chat.chaterNick = result.name
                chat.vip = result.vip
                chat.viplvl = result.viplvl
                chat.gender = result.gender == GenderEnum.MALE.value

                // 这个可能已经不在上面了
                if (isAlive()) {
                    if (view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView) != null) {
                        // New contacts go to the top of the list.
                        listData.add(0, chat)
                        view?.findViewById<LTRecyclerView>(R.id.msgRecyclerView)
                            ?.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private suspend fun setDefTopSession(
        member: Ref.ObjectRef<TeamMember>,
        teamService: TeamService,
        teamId: String,
        msgService: MsgService,
        hasUpdate: Ref.BooleanRef
    ) {
        // The member is looked up only if the caller has not supplied it; storing it in the Ref
        // lets later calls reuse it.
        if (member.element == null) {
            member.element = withIO {
                val data = NIMClient.syncRequest(
                    teamService.queryTeamMember(
                        teamId,
                        UserManager.getInstance().userId
                    )
                ).data
                data
            }
        }
        if (member.element == null) return
        // A "defTop" value of "1" means this team was already pinned once, so the pin is applied
        // only the first time and is not forced back on later.
        if ((member.element!!.extension?.get("defTop")?: "") == "1") return
        msgService.addStickTopSession(teamId, SessionTypeEnum.Team, null)

        // Tells the caller that a session was pinned during this call.
        hasUpdate.element = true
        // Keeps the member's other extension keys and only adds the flag.
        val extension = member.element!!.extension ?: HashMap()
        extension["defTop"] = "1"
        teamService.updateMyMemberExtension(teamId, extension)
    }

    class TalkedListComparator : Comparator<ChatRecord> {
        override fun compare(o1: ChatRecord, o2: ChatRecord): Int {
            // Times are compared as numbers; a missing or non-numeric time counts as 0 and sorts
            // first.
            return (o1.time?.toLongOrNull() ?: 0).compareTo(o2.time?.toLongOrNull() ?: 0)
        }
    }

}
