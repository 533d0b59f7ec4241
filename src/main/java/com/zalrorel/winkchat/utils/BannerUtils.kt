/*
 * Routes a banner link to a screen. jump checks the url in order against fixed app-scheme strings
 * and an http prefix, then starts the matching activity with the given context. Room entry uses
 * AppManager's current activity instead of context, and enters either by numeric room_id or by
 * asking the server for a room by game_id. The recharge, invite and WriteDynamicActivity branches
 * first run the login check and stop unless the state is LOGINED. A url that matches nothing does
 * nothing.
 */
package com.zalrorel.winkchat.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.AllRankListActivity
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.http.IPost
import com.zalrorel.winkchat.model.http.checkAndGet
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.audio.room.util.RoomUtils
import com.zalrorel.winkchat.view.dynamic.activity.WriteDynamicActivity
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.user.UserInfoActivity
import com.zalrorel.winkchat.view.user.VIPActivity
import com.zalrorel.winkchat.view.web.HtmlActivity

object BannerUtils {
    fun jump(url: String, context: Context) {
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("winkchat://chatroom/enter")) {
                val uri = Uri.parse(url)
                // When both parameters are present, room_id wins over game_id.
                val room_id = uri.getQueryParameter("room_id")
                val game_id = uri.getQueryParameter("game_id")
                val activity = AppManager.getAppManager().currentActivity()
                // Room entry needs a BaseActivity that is not destroyed; otherwise the link is
                // ignored.
                if (activity is BaseActivity && !activity.isDestroyed) {
                    if (!TextUtils.isEmpty(room_id)) {
                        try {
                            RoomUtils.enterRoom(activity, Integer.parseInt(room_id))
                        } catch (e: NumberFormatException) {
                            e.printStackTrace()
                        }

                    } else if (game_id != null && !TextUtils.isEmpty(game_id)) {

                        // The server lookup runs in a coroutine started by the activity's main. A
                        // null result, or a room_id of 0 or less, enters no room.
                        activity.main{
                            IPost.getRoomIdByGame(game_id).checkAndGet()?.let{
                                if (it.room_id > 0) {
                                    RoomUtils.enterRoom(activity, it.room_id)
                                }
                            }
                        }
                    }

                }
            } else if (url=="winkchat://recharge") {
                val state = UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity())
                // Only a LOGINED state goes on to the wallet screen.
                if (state.first !== UserManager.LoginState.LOGINED)
                    return;

                val intent = Intent(context, MyWalletActivity::class.java)

                intent.putExtra("", 28)
                context.startActivity(intent)
            } else if (url == "") {
                val state = UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity())
                if (state.first !== UserManager.LoginState.LOGINED) return
                context.startActivity(Intent(context, WriteDynamicActivity::class.java))

            } else if (url.startsWith("http")) {
                // Any url starting with "http", including https, opens in HtmlActivity.
                val intent = HtmlActivity.Builder(url).build(context)
                context.startActivity(intent)
            }else if("winkchat://invite"==url){
                val state = UserManager.getInstance().judgeLoginAndShowDialog(AppManager.getAppManager().currentActivity())
                if (state.first !== UserManager.LoginState.LOGINED) return
                // Invite opens a fixed H5 page, titled with the Sign_ShareEarnCoin string.
                val intent =  HtmlActivity.Builder("https://assets.app.example/h5/invite/award.html")
                context.startActivity(intent.setTitle(context.getString(R.string.Sign_ShareEarnCoin)).build(context))
            }else if("winkchat://ranklist"==url){
                val intent =  Intent(context, AllRankListActivity::class.java)
                context.startActivity(intent)
            }
            else if(url.contains("winkchat://vip")){
                val intent = Intent(context, VIPActivity::class.java)
                context.startActivity(intent)
            }
            else if(url.contains("winkchat://userinfo")){
                val uri = Uri.parse(url)
                val accountKey = uri.getQueryParameter("user_id")
                // Without a user_id parameter nothing opens; when present, its value is passed as
                // the account_key extra.
                if(accountKey!=null){
                    val intent = Intent(context, UserInfoActivity::class.java)
                    intent.putExtra("account_key",accountKey)
                    context.startActivity(intent)
                }

            }
        }
    }
}
