/*
 * Fills a user profile screen from a UserInfo: the ID, the country flag, a
 * gender/age/constellation summary, the time since the account was created, family, signature,
 * tags, received gifts and the wealth and charm level badges. The host passes data through
 * refreshUserInfo, which always stores it in mUserInfo but only touches views when isAlive() is
 * true. initView replays the stored value, so a profile given before the layout exists is drawn
 * once the view is built. initTags clears and rebuilds the tag row on each call. The level and
 * family views get click handlers that open HtmlActivity or FamilyActivity for the profile last
 * rendered.
 */
package com.zalrorel.winkchat.view.fragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Color
import android.util.TypedValue
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Tag
import com.zalrorel.winkchat.model.beans.UserInfo
import com.zalrorel.winkchat.utils.DateUtils
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.XzUtil
import com.zalrorel.winkchat.utils.extend.activity
import com.zalrorel.winkchat.utils.extend.click
import com.zalrorel.winkchat.utils.extend.loadGq
import com.zalrorel.winkchat.utils.extend.loadUrl
import com.zalrorel.winkchat.utils.extend.setBackgroundEx
import com.zalrorel.winkchat.utils.extend.setShow
import com.zalrorel.winkchat.utils.extend.showSvga
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.upload
import com.zalrorel.winkchat.utils.getFamilyLevelIconResId
import com.zalrorel.winkchat.utils.screen.ScreenUtil
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.ReceivedGiftsAdapter
import com.zalrorel.winkchat.view.family.FamilyActivity
import com.zalrorel.winkchat.view.iwidget.UserInfoView
import com.zalrorel.winkchat.view.web.HtmlActivity
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import com.opensource.svgaplayer.SVGAImageView
import com.xuhao.didi.socket.common.interfaces.utils.TextUtils

class UserInfoFragment : NewBaseFragment() {
    /**
     * Last profile given to refreshUserInfo, kept even when the views are not ready so that
     * initView can render it later.
     */
    var mUserInfo: UserInfo? = null

    companion object {
        fun newInstance(): UserInfoFragment {
            return UserInfoFragment()
        }
    }


    /**
     * Runs after the layout is built: sets up copy-on-long-press, the gift grid's empty state and
     * the field labels, then renders any profile that arrived earlier.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)
        activity?.let {
            // Long press copies whatever ID text refreshUserInfo last put in this view to the
            // clipboard as plain text with no label. Returning true consumes the event.
            it.findViewById<TextView>(R.id.user_id_other_detail).setOnLongClickListener { v ->
                val clipboard = it.getSystemService(Activity.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(ClipData.newPlainText(null, it.findViewById<TextView>(R.id.user_id_other_detail).text))
                R.string.Profile_IDCopied.showToast()
                true
            }


            // The gift wall is a three-column grid with pull-to-refresh turned off; its empty text
            // is configured once here and is what shows when the adapter gets an empty gift list.
            val rvGift = it.findViewById<LTRecyclerView>(R.id.rvGift)
            rvGift.setSpanCount(3)
            rvGift.refreshLayout.isEnabled = false
            val emptyText = rvGift.findViewById<TextView>(R.id.tvEmptyText)
            emptyText.visibility = View.VISIBLE
            emptyText.text = emptyText.context.getString(R.string.UserInfo_NoGift)
            emptyText.setTextColor(ContextCompat.getColor(emptyText.activity, R.color.color_999))
            emptyText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        }
        // Each label is its localized string with a colon appended.
        requireView().findViewById<TextView>(R.id.tvInfoLabel)
            .setText(getString(R.string.Info_PersonInfo) + ":")
        requireView().findViewById<TextView>(R.id.tvUserSignatureLabel)
            .setText(getString(R.string.Info_Sign) + ":")
        requireView().findViewById<TextView>(R.id.tvLocationInfoLabel)
            .setText(getString(R.string.Dynamic_Location) + ":")
        requireView().findViewById<TextView>(R.id.tvUserFamilyLabel)
            .setText(getString(R.string.cjjz_jzmc) + ":")
        // Covers the case where refreshUserInfo ran before the view existed and returned early
        // after storing the data.
        mUserInfo?.let {
            refreshUserInfo(it)
        }
    }

    fun refreshUserInfo(userInfo: UserInfo) {
        // Stored before the liveness check, so data is not lost when the view is gone; initView
        // will draw it later.
        this.mUserInfo = userInfo
        if (!isAlive()) {
            return
        }
        requireView().findViewById<TextView>(R.id.user_id_other_detail)?.setText(userInfo.no.toString())
        requireView().findViewById<ImageView>(R.id.ivCountryFlag).loadGq(userInfo.cc, false)
        // Summary parts are joined with "/ ". For example, gender 0, age 25 and constellation 3
        // first build "/ 25<age unit>/ <xz[2]>", and the check below strips the leading separator.
        val infoSb = StringBuffer()
        if (userInfo.gender == 1) {
            infoSb.append(R.string.EditProfile_GenderMale.toText())
        }
        if (userInfo.gender == 2) {
            infoSb.append(R.string.EditProfile_GenderFemale.toText())
        }

        if (userInfo.age > 0) {
            infoSb.append("/ ")
            infoSb.append(userInfo.age)
            infoSb.append(getString(R.string.UserInfo_Age))
        }

        // Only values 1 to 12 are used, mapped to indexes 0 to 11 of XzUtil.xz; any other value
        // adds nothing.
        if (userInfo.constellation in 1..12) {
            infoSb.append("/ ")
            infoSb.append(XzUtil.xz[userInfo.constellation - 1])
        }

        // A separator at position 0 means no gender text came first, so its two characters ("/ ")
        // are removed.
        if (infoSb.indexOf("/") == 0) {
            infoSb.delete(0, 2)
        }


        // Both arguments are in seconds, and element 0 of the result is read as whole days. A null
        // result leaves the stayed-time text as it was.
        DateUtils.getDisTime(userInfo.created_at.toLong(), System.currentTimeMillis() / 1000)?.run {
            // For 400 days, year = 400/366 = 1 and month = 34/30 = 1, which selects the year/month
            // string. For 200 days, year = 0 and the days string gets "200". For 0 days, "1" plus
            // the day unit is shown.
            val stayedTime = if (this[0] > 0) {
                val allDays = this[0]
                val year = allDays / 366
                val month = (allDays % 366) / 30
                val day2 = (allDays % 366)
                if (year > 0) {
                    // The smaller text size for Indonesian is applied only in the year branch,
                    // where the longer string is used.
                    requireView().findViewById<TextView>(R.id.tvStayedTime)
                        .setTextSize(
                            TypedValue.COMPLEX_UNIT_DIP,
                            if (LanguageManager.isIndonesia()) 9F else 12F
                        )
                    getString(
                        R.string.UserInfo_AppDurationFull,
                        year.toInt(),
                        month.toInt()
                    )
                } else
                    getString(
                        R.string.UserInfo_ComeToAppSomeDay,
                        day2.toString() + R.string.Time_Day2.toText()
                    )
            } else {
                "1" + R.string.Time_Day2.toText()
            }
            requireView().findViewById<TextView>(R.id.tvStayedTime).setText(stayedTime)
        }


        // With a family, its label, level icon and name are shown, and the icon falls back to
        // level 0 when lvl is null. Without a family, all three are hidden.
        userInfo.family?.apply {
            requireView().findViewById<TextView>(R.id.tvUserFamilyLabel).setShow(true)
            requireView().findViewById<ImageView>(R.id.ivFamilyLevel).setShow(true)
            // The level icon is set only while the fragment has a context.
            context?.let {
                requireView().findViewById<ImageView>(R.id.ivFamilyLevel)
                    .setImageResource(
                        getFamilyLevelIconResId(userInfo.family?.lvl ?: 0)
                    )
            }
            requireView().findViewById<TextView>(R.id.tvUserFamily).setShow(true)
            requireView().findViewById<TextView>(R.id.tvUserFamily).setText(userInfo.family?.name)


        } ?: let {
            requireView().findViewById<TextView>(R.id.tvUserFamilyLabel).setShow(false)
            requireView().findViewById<TextView>(R.id.tvUserFamily).setShow(false)
            requireView().findViewById<ImageView>(R.id.ivFamilyLevel).setShow(false)
        }


        // When uno is 1, the plain ID label is hidden and the looping "unique_id" SVGA takes its
        // place. Otherwise the SVGA is INVISIBLE, so it keeps its layout space.
        requireView().findViewById<TextView>(R.id.user_id_other)
            .setShow(userInfo.uno != 1)
        requireView().findViewById<SVGAImageView>(R.id.ivUniqueIdLabel).let {
            if (userInfo.uno == 1) {
                it.showSvga("unique_id", -1)
                it.visibility = View.VISIBLE
            } else it.visibility = View.INVISIBLE
        }

        requireView().findViewById<TextView>(R.id.info_desc).text = infoSb
        requireView().findViewById<TextView>(R.id.user_id_other_detail).setText(userInfo.no)
        // A null or empty signature shows the shared empty-signature text instead.
        requireView().findViewById<TextView>(R.id.tvUserSignature).setText(
            if (!TextUtils.isEmpty(userInfo.sig)) userInfo.sig else getString(
                R.string.Common_SignEmpty
            )
        )


        //标签
        if (userInfo.tags.size > 0) {
            // With no tags, a single placeholder tag is built so the row still shows something.
            initTags(userInfo.tags)
        } else {
            val list = arrayListOf<Tag>()
            val tag = Tag()
            tag.word = getString(R.string.UserInfo_NoTag)
            list.add(tag)
            initTags(list)
        }




        //礼物墙
        val rvGift = requireView().findViewById<LTRecyclerView>(R.id.rvGift)
        // A new adapter is set on every refresh, and a null gift_history becomes an empty list so
        // the empty text appears. The host activity is cast to BaseActivity.
        rvGift.setAdapter(ReceivedGiftsAdapter((activity as BaseActivity) , userInfo.gift_history?: arrayListOf()))

        //财富等级展示
        val coinLevelIcon = UserInfoView.getCoinLevelIcon(userInfo.coinlv)
        val ivWealthLevel = requireView().findViewById<ImageView>(R.id.ivWealthLevel)
        if (coinLevelIcon != null) {
            ivWealthLevel.loadUrl(coinLevelIcon.icon?.big_url)
            requireView().findViewById<TextView>(R.id.tvCoinLevel)
                .setText(userInfo.coinlv.toString())
            // Errors from parsing the background string are passed to upload() instead of ending
            // the refresh; the badge still becomes visible.
            try {
                requireView().findViewById<TextView>(R.id.tvCoinLevel).setBackgroundEx(
                    "#${coinLevelIcon.bgc}-1"
                )
            } catch (e: Exception) {
                e.upload()
            }
            ivWealthLevel.visibility = View.VISIBLE
        } else {
            ivWealthLevel.visibility = View.GONE
        }

        //魅力等级展示
        val charmLevelIcon = UserInfoView.getCharmLevelIcon(userInfo.charmlv)
        val ivCharmLevel = requireView().findViewById<ImageView>(R.id.ivCharmLevel)
        if (charmLevelIcon != null) {
            ivCharmLevel.loadUrl(charmLevelIcon.icon?.big_url)
            requireView().findViewById<TextView>(R.id.tvCharmLevel)
                .setText(userInfo.charmlv.toString())
            try {
                requireView().findViewById<TextView>(R.id.tvCharmLevel)
                    .setBackgroundEx("#${charmLevelIcon.bgc}-1")
            } catch (e: Exception) {
                e.upload()
            }
            ivCharmLevel.visibility = View.VISIBLE
        } else {
            ivCharmLevel.visibility = View.GONE
        }


        // Handlers are registered again on each refresh, so they capture the latest userInfo. The
        // click opens the wealth-level web page for this user id with a default title.
        ivWealthLevel.click(500) {
            val activity = activity!!
            val ii = Intent(activity, HtmlActivity::class.java)
            ii.putExtra(HtmlActivity.user_id_key, userInfo.id)
            ii.putExtra(
                HtmlActivity.open_url_key,
                "https://assets.example/h5/lvl/riches.html"
            )
            ii.putExtra(HtmlActivity.def_title_key, R.string.UserInfo_WealthLevel.toText())
            activity.startActivity(ii)
        }

        // Same as the wealth click, but with the charm-level page and title.
        ivCharmLevel.click(500) {
            val activity = activity!!
            val ii = Intent(activity, HtmlActivity::class.java)
            ii.putExtra(HtmlActivity.user_id_key, userInfo.id)
            ii.putExtra(
                HtmlActivity.open_url_key,
                "https://assets.example/h5/lvl/charm.html"
            )
            ii.putExtra(HtmlActivity.def_title_key, R.string.UserInfo_CharmLevel.toText())
            activity.startActivity(ii)
        }


        // The family icon and the family name both open FamilyActivity with the family id under
        // "fid". They are hidden when there is no family.
        requireView().findViewById<ImageView>(R.id.ivFamilyLevel).click(500) {
            val activity = activity!!
            val ii = Intent(activity, FamilyActivity::class.java)
            ii.putExtra("fid", userInfo.family?.fid)
            activity.startActivity(ii)
        }
        requireView().findViewById<TextView>(R.id.tvUserFamily).click(500) {
            val activity = activity!!
            val ii = Intent(activity, FamilyActivity::class.java)
            ii.putExtra("fid", userInfo.family?.fid)
            activity.startActivity(ii)
        }
    }


    //初始化标签
    private fun initTags(tags: List<Tag>?) {
        // 标签背景数组 若后续标签背景需要更改只在这里添加即可
        val tagBgs = intArrayOf(
            R.drawable.tag_bg1, R.drawable.tag_bg2, R.drawable.tag_bg3, R.drawable.tag_bg4,
            R.drawable.tag_bg5
        )
        // Null or empty input leaves the current row untouched. refreshUserInfo always passes at
        // least one tag.
        if (tags == null || tags.isEmpty()) {
            return
        }
        // 标签上下间距（内部）
        val paddingVer: Int = ScreenUtil.dip2px(3f).toInt()
        // 标签左右间距（内部）
        val paddingHor: Int = ScreenUtil.dip2px(10f).toInt()
        // 标签左右间距（外部）
        val paddingHorOut: Int = ScreenUtil.dip2px(5f).toInt()
        // One LayoutParams instance is shared by every tag view, giving each one the same 5dp
        // start margin.
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // 设置标签之间左右间距
        params.setMarginStart(paddingHorOut)
        // Clears the tags from earlier refreshes so they don't stack up.
        requireView().findViewById<LinearLayout>(R.id.tags_content).removeAllViews()
        for (i in tags.indices) {
            val tagText = TextView(requireActivity())
            tagText.text = tags[i].word
            tagText.setTextColor(Color.WHITE)
            tagText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
            tagText.setPadding(paddingHor, paddingVer, paddingHor, paddingVer)
            // Backgrounds cycle through the five drawables by index; for example, tag 6 gets 6 % 5
            // = 1, which is tag_bg2.
            tagText.setBackgroundResource(tagBgs[i % tagBgs.size])
            tagText.layoutParams = params
            requireView().findViewById<LinearLayout>(R.id.tags_content).addView(tagText)
        }
        // The scrolling tag row is made visible only after the tags have been added.
        requireView().findViewById<HorizontalScrollView>(R.id.hsUserTagLabel).visibility =
            View.VISIBLE
    }


    /**
     * Layout that the base fragment inflates for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_user_info_layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
