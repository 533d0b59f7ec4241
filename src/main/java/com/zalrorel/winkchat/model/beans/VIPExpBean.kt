/*
 * Carries VIP level and experience values and copies them onto the UserManager user record on a
 * cached background thread. When the level differs from the stored one, it calls refreshUserInfo
 * and posts a ThisUserRefreshBean.
 */
package com.zalrorel.winkchat.model.beans

import com.zalrorel.winkchat.bus.RxBus2
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.ThisUserRefreshBean
import com.zalrorel.winkchat.utils.ThreadPool

class VIPExpBean {
    var curr_lvl_exp = 0
    var lvlup_exp = 2
    var vip_lvl= 0
    var is_vip= false
    var curr_lvl_day= 0
    var lvlup_day = 0
    fun asyncSaveData2Native(){
        ThreadPool.submitToCacheThreadPool {
            val userInfo = UserManager.getInstance().userInfo
            if (userInfo!=null)
            {
                // The comparison runs before the assignments below, so a level change is checked
                // against the value stored before this save.
                if (userInfo.viplvl!=vip_lvl)
                {
                    UserManager.getInstance().refreshUserInfo()
                    RxBus2.getInstance().post(ThisUserRefreshBean())
                }
                userInfo?.vip = is_vip
                userInfo?.viplvl = vip_lvl
                userInfo?.curr_lvl_exp = curr_lvl_exp
                userInfo?.lvl_up_need_exp = lvlup_exp
            }
        }
    }
}
