/*
 * Fills the emoticon view with gift data. It must run in a coroutine. It prepares sticker entities
 * on IO, reads gifts from the cached config or from the network, fetches the bag by its cached
 * revision and updates the unread red dot. It then builds selectable gift beans, preselects one
 * and passes the pages to the view's init methods. Without any gift list it returns early and
 * nothing on the view is set.
 */
package com.zalrorel.winkchat.view.emoji

import android.view.View
import android.view.ViewGroup
import com.cuechat.voice.group.R
import com.zalrorel.winkchat.constant.C
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.http.INetObserver
import com.zalrorel.winkchat.model.http.awaitOrThrow
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.SPFileName
import com.zalrorel.winkchat.utils.ScreenUtil
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.launchMain
import com.zalrorel.winkchat.utils.withIO
import com.zalrorel.winkchat.utils.writeSP
import com.zalrorel.winkchat.utils.extend.setShow
import kotlinx.coroutines.CoroutineScope
import retrofit2.awaitResponse

internal suspend fun CoroutineScope.loadEmoticons(view: EmoticonView2) {
    withIO { StickerEntityProvider.ensureEntities(view.vp.context) }
    // Cached config first; if that has no gifts, the request runs, and a failed or empty reply
    // ends the load.
    val gifts = Config.getConfig()?.result?.gifts
        ?: try {
            iPost.getConfig(C.configSuccessTime).awaitResponse().body()?.result?.gifts
        } catch (_: Throwable) {
            null
        }
        ?: return
    val usableGifts = gifts.filter { it.status == 1 }.toMutableList()
    view.packageBean = try {
        val lastPackage = BagBean.lastBagBean
        // With no cached bag, revision 0 is sent.
        val revision = lastPackage?.revision ?: 0
        iPost.getBag(revision).awaitOrThrow(INetObserver.NoNetObserver.getInstance())
    } catch (e: Throwable) {
        // The server answers NOT_MODIFIED when the cached revision is still current
        if (e.message == "NOT_MODIFIED") BagBean.lastBagBean else null
    }
    checkCoroutineState()
    writeSP(SPFileName.RED, "gift_package" to ((view.packageBean?.unread ?: 0) > 0))
    val vRed = (view.vp.parent as ViewGroup).findViewById<View>(R.id.vRed)
    vRed.setShow((view.packageBean?.unread ?: 0) > 0)
    // Unread is cleared before caching, so a later NOT_MODIFIED reply reuses this bag and does not
    // show the dot again.
    view.packageBean?.unread = 0
    BagBean.lastBagBean = view.packageBean
    val beans = withIO {
        // Only channel 1 gifts become pager beans; the unfiltered list still backs slot lookups
        // below.
        val result = usableGifts.filter { it.status == 1 && it.channel == 1 }.map {
            SelectBean(false, it)
        }
        // Preselect the cheapest of the first seven gifts
        val sub = result.take(7)
        // If the first seven cost 50, 10 and 30 coins, the 10-coin gift is chosen; on a tie the
        // earlier one wins, and an empty list selects nothing.
        val selectedBean = sub.minByOrNull { it.t.coin }
        selectedBean?.isSelect = true
        // This block runs on IO, so the listener call is posted to the main thread.
        if (selectedBean != null) launchMain {
            view.listener.onStickerSelected(
                selectedBean.t.apply {
                    isPackage = false
                }
            )
        }
        view.packageBean?.slots?.forEach {
            // A slot whose gift_id matches no gift gets a null gift.
            if (it != null) it.gift = gifts.firstOrNull { g -> g.id == it.gift_id }
        }
        result
    }
    val screenWidth = ScreenUtil.getScreenWidth(view.vp.context)
    // Half the pager's measured height, which is 0 if it has not been measured yet.
    val height = view.vp.measuredHeight / 2
    val packageGroups = view.initPackage(height, screenWidth)
    val bagGroups = view.initBag(height, screenWidth)
    view.initGift(height, screenWidth, beans)
    view.initVp(beans, usableGifts, packageGroups, bagGroups)
    view.mGifts = beans
    view.mPackageGifts = packageGroups
    view.mBagGifts = bagGroups
    // The gifts are shown only when the view asked for them on first show.
    if (view.firstShow)
        view.showGifts()
}
