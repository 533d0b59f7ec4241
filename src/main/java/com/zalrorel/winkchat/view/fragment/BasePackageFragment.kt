package com.zalrorel.winkchat.view.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.model.beans.NetBean
import com.zalrorel.winkchat.model.beans.bag.PackageData
import com.zalrorel.winkchat.model.beans.bag.PackageItem
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.DateUtils
import com.lt.ltviewsx.lt_listener.OnUpAndDownListener
import com.lt.ltviewsx.lt_recyclerview.LTRecyclerView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * A page of the user's package: the items of one kind (getPackageType) in a grid. Tapping an item
 * selects it (tapping it again clears the selection); the page then wears or takes off the
 * selected item through use/unUse.
 */
abstract class BasePackageFragment : NewBaseFragment(), OnUpAndDownListener {

    lateinit var recyclerView: LTRecyclerView
        private set

    /** Position of the selected item; -1 when none is selected. */
    var currSelectPosition = -1

    val mAdapter: BaseQuickAdapter<PackageItem, BaseViewHolder> by lazy(LazyThreadSafetyMode.NONE) {
        object : BaseQuickAdapter<PackageItem, BaseViewHolder>(getAdapterLayoutId(), ArrayList()) {
            override fun convert(helper: BaseViewHolder, item: PackageItem) {
                setRecycleViewItem(helper, item)
            }
        }
    }

    /** The kind of items this page lists, sent as the package query's type. */
    abstract fun getPackageType(): Int

    abstract fun getAdapterLayoutId(): Int

    /** The view shown while the package holds nothing of this kind. */
    open fun getEmptyView(): View = View.inflate(requireContext(), R.layout.package_empty_view, null)

    override fun initView(rootView: View) {
        super.initView(rootView)
        recyclerView = rootView.findViewById(R.id.recyclerView)
        recyclerView.recyclerView.layoutManager = GridLayoutManager(requireContext(), 3)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setOnUpAndDownListener(this)
        mAdapter.setEmptyView(getEmptyView())
        mAdapter.setOnItemClickListener { _, _, position ->
            currSelectPosition = if (currSelectPosition == position) -1 else position
            mAdapter.notifyDataSetChanged()
        }
    }

    override fun initData() {
        super.initData()
        down()
    }

    /** Binds a row: picture, name, days left, whether it is worn, and the selection. */
    open fun setRecycleViewItem(helper: BaseViewHolder, item: PackageItem) {
        val data = item.data
        Glide.with(this).load(data?.video?.cover?.small_url).fitCenter().into(helper.getView<ImageView>(R.id.img))
        helper.setText(R.id.name, data?.name ?: "")
        helper.getView<TextView>(R.id.time).run {
            visibility = if (item.ea <= 0L) View.GONE else View.VISIBLE
            if (item.ea > 0L) text = DateUtils.getDisTime(item.ca.toLong(), item.ea)[0].toString() + getString(R.string.Time_Day2)
        }
        helper.setGone(R.id.label, item.us == 1)
        helper.itemView.isSelected = helper.adapterPosition - mAdapter.headerLayoutCount == currSelectPosition
    }

    /**
     * 1 when the selected item is worn (it can be taken off), 2 when it is not (it can be worn),
     * 0 when nothing is selected.
     */
    fun checkState(): Int {
        val item = selectedItem() ?: return 0
        return if (item.us == 1) 1 else 2
    }

    /** Wears the selected item; the other items of this kind are taken off with it. */
    fun use(listener: () -> Unit) {
        val item = selectedItem() ?: return
        request(iPost.itemUse(item.item_id, UserManager.getInstance().userInfo.id)) {
            mAdapter.data.forEach { it.us = 0 }
            item.us = 1
            mAdapter.notifyDataSetChanged()
            listener()
        }
    }

    /** Takes the selected item off. */
    fun unUse(listener: () -> Unit) {
        val item = selectedItem() ?: return
        request(iPost.itemUnUse(item.item_id)) {
            item.us = 0
            mAdapter.notifyDataSetChanged()
            listener()
        }
    }

    private fun selectedItem(): PackageItem? =
        if (currSelectPosition in mAdapter.data.indices) mAdapter.getItem(currSelectPosition) else null

    private fun <T> request(observable: Observable<NetBean<T>>, success: () -> Unit) {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<T>(this) {
                override fun onSuccess(result: T) {
                    if (isAlive()) success()
                }
            })
    }

    /** The package has no pages: nothing more to load. */
    override fun up() {
        recyclerView.setBottomRefresh(false)
    }

    /** Loads this kind of item again and clears the selection. */
    override fun down() {
        iPost.getMyPackage(getPackageType())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<PackageData>(this) {
                override fun onSuccess(result: PackageData) {
                    if (!isAlive()) return
                    currSelectPosition = -1
                    mAdapter.setNewData(result.items?.toMutableList() ?: ArrayList())
                }

                override fun onComplete() {
                    super.onComplete()
                    if (isAlive()) recyclerView.setTopRefresh(false)
                }
            })
    }
}
