/*
 * Binds one family row of the rank list: avatar, level badge, name, "ID:"-prefixed number, and
 * score with an integral icon on its end side. Tapping a row opens FamilyActivity for that family.
 * The hosting fragment supplies the rows and lends its context and activity, which are read at
 * bind time and at click time.
 */
package com.zalrorel.winkchat.family

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.family.bean.SimpleFamilyBean
import com.zalrorel.winkchat.utils.getFamilyLevelIconResId
import com.zalrorel.winkchat.utils.extend.setViewClick
import com.zalrorel.winkchat.view.family.FamilyActivity
import com.zalrorel.winkchat.view.iwidget.HeaderView
import com.zalrorel.winkchat.view.iwidget.PreviewTextView
import com.lt.ltviewsx.lt_recyclerview.BaseLtAdapterOneType
import com.lt.ltviewsx.lt_recyclerview.BaseLtViewHolder
import com.lt.ltviewsx.lt_recyclerview.ViewFind

class FamilyRankAdapter(private val listData: MutableList<SimpleFamilyBean>, private val itemLayoutId: Int, private val view: View?, list: List<SimpleFamilyBean>, layoutId: Int, emptyView: View?, private val fragment: FamilyRankListItemNewFragment)
    : BaseLtAdapterOneType<SimpleFamilyBean>(list, layoutId, emptyView) {

    override fun setData(v: ViewFind, b: SimpleFamilyBean, i: Int, h: BaseLtViewHolder) {


        // The transparent background is applied only while the fragment has a context. A detached
        // fragment leaves the recycled row's previous background in place.
        fragment.context?.let {
            v.view.setBackgroundColor(ContextCompat.getColor(it, R.color.transparent))
        }

        v.containerView.findViewById<PreviewTextView>(R.id.tvFamilyRankNum).visibility = View.GONE
        v.containerView.findViewById<HeaderView>(R.id.headViewFamily).setHeadUrl(b.icon)

        if (fragment.context != null) {
            // Like the background, the level badge is set only while the fragment is attached. The
            // icon id comes from the family's lvl.
            v.containerView.findViewById<ImageView>(R.id.ivFamilyLevel).setImageResource(getFamilyLevelIconResId(b.lvl))
        }



        v.containerView.findViewById<TextView>(R.id.tvFamilyName).text = b.name
        v.containerView.findViewById<TextView>(R.id.tvFamilyId).text = "ID:" + b.no
        v.containerView.findViewById<TextView>(R.id.tvFamilyCoin).text = b.score.toString()
        v.containerView.findViewById<TextView>(R.id.tvFamilyCoin).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.img_integral, 0)

        setViewClick(h) {
            //跳转家族界面
            val context: Context = fragment.activity!!
            val intent = Intent(context, FamilyActivity::class.java)
            // The fid extra selects which family FamilyActivity shows. It is read from the row at
            // the index handed to the click lambda, not from b, so it reflects the list contents
            // at tap time.
            intent.putExtra("fid", list[it].fid)
            context.startActivity(intent)
        }
    }

}
