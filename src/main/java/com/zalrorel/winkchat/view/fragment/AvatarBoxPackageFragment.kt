/*
 * Shows the user's owned avatar frames as package type 2 and previews a chosen frame on the user's
 * own avatar, with one button to wear or take it off. initView wraps the base adapter's item click
 * listener, so the base handling runs first and this fragment then reacts to currSelectPosition.
 * initData previews the frame already worn (us == 1). The process button reads checkState() and
 * calls unUse or use, passing a callback that refreshes the button from the selection.
 */
package com.zalrorel.winkchat.view.fragment

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.bag.PackageItem
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.HeaderView

class AvatarBoxPackageFragment : BasePackageFragment() {

    override fun getEmptyView(): View {
        return super.getEmptyView().apply{
            findViewById<TextView>(R.id.emptyDesc).setText(R.string.bb_mytxk)
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Keep the existing listener so the replacement can still call it; assigning over it alone
        // would drop the base class's click handling.
        val superListener = mAdapter.onItemClickListener
        mAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                // Runs first so the currSelectPosition read below reflects this click; a row that
                // is not a PackageItem returns before the button or padding changes.
                superListener?.onItemClick(adapter, view, position)
                val bean = (mAdapter.getItem(position) as? PackageItem) ?: return
                requireView().findViewById<TextView>(R.id.process).let {
                    // With a selection the list gets 75dp of bottom padding to leave room for the
                    // visible button; without one it gets 15dp and the button is hidden.
                    if(currSelectPosition > -1) {
                        // us == 1 marks the frame as worn, so the label is bban_xx; any other
                        // value gives bban_sy.
                        it.text = toText(if (bean.us == 1) R.string.bban_xx else R.string.bban_sy)
                        bean.data?.video?.url?.also {
                            requireView().findViewById<HeaderView>(R.id.headView).setFrameUrl(it)
                        }

                        // 空余大小
                        recyclerView.recyclerView.setPadding(0, 0, 0, dp(75).toInt())
                    }else{
                        // 空余大小
                        recyclerView.recyclerView.setPadding(0, 0, 0, dp(15).toInt())
                    }
                    it.visibility = if(currSelectPosition > -1) View.VISIBLE else View.GONE
                }

            }
        }

        // 头像
        requireView().findViewById<HeaderView>(R.id.headView).setHeadUrl(UserManager.getInstance().userInfo.photo?.small_url)
        requireView().findViewById<TextView>(R.id.itemName).text = UserManager.getInstance().userInfo.name
        // Passed to unUse and use; it re-reads the selected item from the adapter rather than
        // reusing a bean captured at click time.
        val changeListener = {
            requireView().findViewById<TextView>(R.id.process).let {
                if(currSelectPosition > -1) {
                    (mAdapter.getItem(currSelectPosition) as? PackageItem)?.also { bean->
                        it.text = toText(if (bean.us == 1) R.string.bban_xx else R.string.bban_sy)
                    }
                }
                it.visibility = if(currSelectPosition > -1) View.VISIBLE else View.GONE
            }
        }
        requireView().findViewById<TextView>(R.id.process).setOnClickListener(object : OnPreventRepeatedClickListener (500){
            override fun onPreventClick(v: View?) {

                v?: uploadNullPointerException()

                // Result 1 calls unUse and 2 calls use; any other value changes nothing.
                when(checkState()){
                    1 -> {
                        unUse(changeListener)
                    }
                    2 -> {
                        use(changeListener)
                    }
                }

            }
        })
    }

    override fun initData() {
        // The first worn item is previewed; if none is worn or it has no video url, no frame is
        // set.
        super.initData()
        // 默认显示佩戴框
        mAdapter.data.firstOrNull{item->
            item.us == 1
        }?.data?.video?.url?.also {
            requireView().findViewById<HeaderView>(R.id.headView).setFrameUrl(it)
        }
    }

    override fun getAdapterLayoutId(): Int {
        return R.layout.package_item_one
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_selfie_decor
    }

    override fun getPackageType(): Int {
        return 2
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
