/*
 * Privacy settings screen: it sets up its title bar and rows, then routes clicks either to other
 * screens or to a confirmed wipe of chat history. The wipe sets YxUtil's cache flag and calls
 * clearAllHistory. If the home screen's MessageFragment2 is found and alive, it then empties the
 * fragment's list, deletes matching NIM records and redraws its recycler view. After a fixed delay
 * it hides the loading indicator and shows a toast.
 */
package com.zalrorel.winkchat.view.settings

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.databinding.SettingPrivacyBinding
import com.zalrorel.winkchat.listener.Presenter
import com.zalrorel.winkchat.utils.AppManager
import com.zalrorel.winkchat.utils.YxUtil
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showIosDialog
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.post
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.view.BaseBindActivity
import com.zalrorel.winkchat.view.MainHomeActivity
import com.zalrorel.winkchat.view.fragment.MessageFragment2
import com.zalrorel.winkchat.view.iwidget.SelectView
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum

class SettingPrivacyActivity : BaseBindActivity<SettingPrivacyBinding>(), Presenter {

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        // Both the page binding and the included title layout use this activity as presenter, so
        // clicks from either arrive in onClick.
        mBinding.presenter = this
        mBinding.msgTitleLayout.presenter = this
        init()
    }

    private fun init() {
        mBinding.msgTitleLayout.title.text = R.string.Setting_Privacy.toText()
        // Only the back button and title text are used in the shared title layout.
        mBinding.msgTitleLayout.rightContent.visibility = View.GONE

        // Each of the three SelectView rows hides its own ivLine divider.
        findViewById<SelectView>(R.id.logout).findViewById<ImageView>(R.id.ivLine).setShow(false)
        findViewById<SelectView>(R.id.delete).findViewById<ImageView>(R.id.ivLine).setShow(false)
        findViewById<SelectView>(R.id.blacklist).findViewById<ImageView>(R.id.ivLine).setShow(false)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.navi_back -> {
                finish()
            }
            R.id.blacklist -> {
                startActivity(Intent(this, BlackListActivity::class.java))
            }
            R.id.delete -> {
                showIosDialog(getString(R.string.Privacy_DeleteRecordsTitle), R.string.Privacy_DeletedRecordMessage.toText(),
                    R.string.Common_Sure.toText()) {
                    // Runs only after the user presses the dialog's confirm button.
                    showLoading()
                    YxUtil.getInstance().isNimCacheChange = true

                    YxUtil.getInstance().clearAllHistory()
                    //消息列表
                    val lastA = AppManager.getAppManager().findActivity(MainHomeActivity::class.java)
                    (lastA as? MainHomeActivity)?.supportFragmentManager?.findFragmentByTag(MessageFragment2::class.java.name)
                        ?.let { lastFragment ->
                            if (lastFragment !is MessageFragment2) return@let

                            // When the fragment is missing, of another type or not alive, the
                            // in-memory cleanup is skipped, but the history clear and the delayed
                            // toast still run.
                            if (!lastFragment.isAlive()) return@let
                            lastFragment.listData.apply {
                                forEach{//同时要清除记录
                                    // Every entry has its stored add-friend chat record removed,
                                    // and entries not marked isAddFriend also lose their NIM data.
                                    if(it.isAddFriend){
                                        lastFragment.removeAddFriendedChatRecordBySp(it.contactId)
                                    }else{
                                        lastFragment.removeAddFriendedChatRecordBySp(it.contactId)
                                        if(!it.isAddFriend){
                                            // The NIM recent-contact object is looked up in the
                                            // fragment's list by contactId, and without a match no
                                            // NIM call is made for that entry.
                                            val contactLast = lastFragment.list.firstOrNull { re -> re.contactId == it.contactId }
                                            if(contactLast != null){
                                                // Clears the local P2P messages first, then deletes
                                                // the recent-contact entry, then deletes its roaming
                                                // recent-contact entry.
                                                NIMClient.getService(MsgService::class.java).clearChattingHistory(it.contactId, SessionTypeEnum.P2P)
                                                NIMClient.getService(MsgService::class.java).deleteRecentContact(contactLast)
                                                NIMClient.getService(MsgService::class.java).deleteRoamingRecentContact(it.contactId,SessionTypeEnum.P2P)
                                            }
                                        }
                                    }
                                }
                                // Clearing after the loop keeps listData unchanged while forEach
                                // iterates it.
                                clear()
                            }

                            // Redraws the recycler from the now-empty list, and nothing happens if
                            // the view or its adapter is null.
                            lastFragment.findViewById<LTRecyclerView>(R.id.msgRecyclerView)?.adapter?.notifyDataSetChanged()

                        }

                    // The indicator is dismissed after a fixed 1000 ms rather than when the
                    // deletions finish, and the success toast always follows.
                    post(1000L) {
                        dismissLoading()
                        R.string.Dynamic_DeleteSuc.showToast()
                    }
                }
            }
            R.id.logout -> {
                startActivity(Intent(this, LogOutActivity::class.java))
            }
        }
    }

    override fun getLayoutId() = R.layout.setting_privacy
}
