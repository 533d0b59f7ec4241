/*
 * Reads a latitude, longitude and address from the launching intent, shows the address and a
 * static map image loaded by URL, and on a button tap opens a bottom dialog of navigation choices.
 * The activity keeps one dialog reference at a time: showMapNav dismisses any earlier dialog
 * before building a new one, and every close or navigation click dismisses it and clears the
 * field. The dialog layout depends on whether at least one of three map packages is installed, and
 * each package row is then shown or hidden by its own check. Navigation passes the label text and
 * the stored coordinates to MapUtil.
 */
package com.zalrorel.winkchat.module.map

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.listener.InitView
import com.zalrorel.winkchat.utils.DialogUtil
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.tryDismiss
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.loadUrlNew
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import kotlinx.android.synthetic.main.amap_activity.*

/**
 * Shows a static map of the given location and offers navigation through installed map apps.
 */
@Deprecated(message = "需求已经砍掉 暂且保留")
class AmapMapActivity : BaseActivity(){

    // These stay 0.0 until monCreate reads the intent extras, and the navigation clicks read them,
    // so they only hold the target after monCreate.
    private var lat: Double = 0.toDouble()
    private var lng: Double = 0.toDouble()

    // The dialog currently shown by showMapNav, or null when none is open; it is cleared after
    // each click-driven dismissal so a later call does not act on a stale dialog.
    private var dialog: AlertDialog? = null

    // Extra keys a caller must use when starting this activity: LAT and LNG carry Doubles, and
    // ADDRESS carries a String.
    companion object {
        @JvmStatic
        val LAT = "LAT"
        @JvmStatic
        val LNG = "LNG"
        @JvmStatic
        val ADDRESS = "ADDRESS"
    }

    override fun getLayoutId(): Int = R.layout.amap_activity

    override fun monCreate(savedInstanceState: Bundle?) {
        super.monCreate(savedInstanceState)
        findViewById<TextView>(R.id.title).text = getString(R.string.Dynamic_Location)

        // A null view is only reported through uploadNullPointerException, and the activity still
        // finishes.
        navi_back.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                finish()
            }
        })

        // Missing coordinate extras fall back to fixed default values rather than 0.0.
        lat = intent.getDoubleExtra(LAT, 39.904989)
        lng = intent.getDoubleExtra(LNG, 116.405285)
        // A missing ADDRESS becomes an empty label. This label's text is read back later as the
        // destination name for navigation.
        amap_building_label.text = intent.getStringExtra(ADDRESS) ?: ""
        amap_address_label.text = ""

        // The URL puts longitude before latitude in both location and markers; for example, lat
        // 30.5 and lng 114.3 give location=114.3,30.5.
        iv.loadUrlNew("https://restapi.amap.com/v3/staticmap?location=$lng,$lat&zoom=15&scale=1&size=568*682&markers=large,0xFF0000,:$lng,$lat&key=YOUR_AMAP_KEY")

        map_nav_btn.setOnClickListener(object : OnPreventRepeatedClickListener(1000) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                showMapNav()
            }
        })
    }
    // Builds the navigation bottom sheet, choosing the full layout or the empty-state layout, and
    // wires its buttons through the InitView callback that DialogUtil invokes with the content
    // view.
    fun showMapNav() {
        // Any earlier dialog is dismissed first, with exceptions from tryDismiss swallowed, so
        // repeated taps replace the sheet instead of stacking sheets.
        dialog?.apply {
            try {
                tryDismiss()
            } catch (ignored: Exception) { }
            dialog = null
        }
        // True when any one of the three packages is installed, and this flag picks the layout
        // below.
        val isHaveMapNav = MapUtil.isAvilible(this, "com.autonavi.minimap") || //高德地图
                MapUtil.isAvilible(this, "com.baidu.BaiduMap") || //百度地图
                MapUtil.isAvilible(this, "com.tencent.map") //腾讯地图
        dialog = DialogUtil.showBottomDialog(this, if (isHaveMapNav) R.layout.dialog_map_nav else R.layout.dialog_map_nav_null, object : InitView {
            override fun initView(contentContainer: View) {
                if (isHaveMapNav) {
                    contentContainer.findViewById<ImageView>(R.id.nearby_more_close)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog?.tryDismiss()
                                dialog = null
                            }
                        })
                    // Each row is checked on its own, so only rows for installed packages are
                    // visible; for example, if only the first package is present, only
                    // dialog_nav_gaode shows.
                    if (MapUtil.isAvilible(this@AmapMapActivity, "com.autonavi.minimap")) {
                        contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_gaode).visibility = View.VISIBLE
                    } else {
                        contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_gaode).visibility = View.GONE
                    }
                    if (MapUtil.isAvilible(this@AmapMapActivity, "com.baidu.BaiduMap")) {
                        contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_baidu).visibility = View.VISIBLE
                    } else {
                        contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_baidu).visibility = View.GONE
                    }
                    if (MapUtil.isAvilible(this@AmapMapActivity, "com.tencent.map")) {
                        contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_tenxun).visibility = View.VISIBLE
                    } else {
                        contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_tenxun).visibility = View.GONE
                    }
                    // Each navigation row dismisses the sheet before calling MapUtil. It passes
                    // the building label read from the activity view, not from the dialog
                    // container, together with lat and lng.
                    contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_gaode).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            dialog?.tryDismiss()
                            dialog = null
                            MapUtil.gaoDe(this@AmapMapActivity, findViewById<TextView>(R.id.amap_building_label).text.toString(), lat, lng)
                        }
                    })
                    contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_baidu).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            dialog?.tryDismiss()
                            dialog = null
                            MapUtil.goToBaiduActivity(this@AmapMapActivity,findViewById<TextView>(R.id.amap_building_label).text.toString(), lat, lng)
                        }
                    })
                    contentContainer.findViewById<LinearLayout>(R.id.dialog_nav_tenxun).setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            dialog?.tryDismiss()
                            dialog = null
                            MapUtil.gotoTengxun(this@AmapMapActivity, findViewById<TextView>(R.id.amap_building_label).text.toString(), lat, lng)
                        }
                    })
                } else {
                    // This is the empty-state layout for when no package is found. It only styles
                    // the three text views with ShapeAndSelectUtil and wires the cancel button.
                    contentContainer.findViewById<TextView>(R.id.tvMapTitle).background =
                        ShapeAndSelectUtil.createShape(this@AmapMapActivity, "#ffffff-5,5,0,0")
                    contentContainer.findViewById<TextView>(R.id.tvMapContent).background =
                        ShapeAndSelectUtil.createShape(this@AmapMapActivity, "#ffffff-0,0,5,5")
                    contentContainer.findViewById<TextView>(R.id.tvMapCancel).background =
                        ShapeAndSelectUtil.createShape(this@AmapMapActivity, "#ffffff-5")
                    contentContainer.findViewById<TextView>(R.id.tvMapCancel).setOnClickListener(
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                dialog?.tryDismiss()
                                dialog = null
                            }
                        })
                }
            }
        })
        // This is set after showBottomDialog returns. Cancelling the dialog this way does not go
        // through the click handlers, so the field keeps the closed dialog until the next
        // showMapNav dismisses it.
        dialog?.setCancelable(true)
    }

}
