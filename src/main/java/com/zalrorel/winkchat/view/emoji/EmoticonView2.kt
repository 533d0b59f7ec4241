/*
 * Builds a three-tab gift picker on a ViewPager2: ordinary gifts, lucky bags from the static
 * config, and slots of the user's package, each shown eight to a page with a row of indicator dots
 * in the LinearLayout. Construction loads the static config on the IO dispatcher, then passes the
 * instance to loadEmoticons on the main dispatcher. The init methods each publish one adapter into
 * its own AwaitValueNotify. showGifts, showBags and showPackages suspend until their adapter
 * exists, report the current selection to the listener, install the adapter in the pager and
 * rebuild the dots.
 */
package com.zalrorel.winkchat.view.emoji

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.LinearLayout

import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.BagBean
import com.zalrorel.winkchat.model.beans.Gift
import com.zalrorel.winkchat.model.beans.SelectBean
import com.zalrorel.winkchat.model.beans.StaticConfig
import com.zalrorel.winkchat.model.beans.initStaticConfig
import com.zalrorel.winkchat.utils.AwaitValueNotify
import com.zalrorel.winkchat.utils.ShapeAndSelectUtil
import com.zalrorel.winkchat.utils.checkCoroutineState
import com.zalrorel.winkchat.utils.extend.toDimenInt
import com.zalrorel.winkchat.utils.launchMain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EmoticonView2(
    val scope: CoroutineScope,
    val vp: ViewPager2,
    val ll: LinearLayout,
    val listener: IEmoticonSelectedListener
) {

    /**
     * Source of the slots for initPackage and showPackages; if it is still null when initPackage
     * runs, the package tab gets an empty list and no pages.
     */
    internal var packageBean: BagBean? = null
    /**
     * Kept alongside the three await holders, which are what the show methods actually read.
     */
    internal val adapters = mutableListOf<RecyclerView.Adapter<*>>()
    internal var mGifts: List<SelectBean<Gift>>? = null
    internal var mBagGifts: List<SelectBean<StaticConfig.Fudai>>? = null
    /**
     * showPackages searches this list for the selected slot and forwards that slot's gift to the
     * listener.
     */
    var mPackageGifts: MutableList<SelectBean<BagBean.Slot>>? = null
    /**
     * Each await holder receives exactly one adapter from its init method, and the matching show
     * method suspends on it until that happens.
     */
    val packageAdapterAwait = AwaitValueNotify<RecyclerView.Adapter<*>>()
    private val bagAdapterAwait = AwaitValueNotify<RecyclerView.Adapter<*>>()
    private val giftAdapterAwait = AwaitValueNotify<RecyclerView.Adapter<*>>()
    /**
     * Base unit for the indicator dots: a selected dot is 8 units wide, the others 3, and all are
     * 3 units tall.
     */
    internal val dp2 = R.dimen.dp2.toDimenInt()
    private val dp3_5 = R.dimen.dp3_5.toDimenInt()

    /**
     * Cleared by every show call.
     */
    internal var firstShow = true

    companion object {
        const val STICKER_PER_PAGE = 8 // 每页显示的数量
    }

    /**
     * Count held of the currently chosen package slot: set from the first slot in initPackage,
     * updated on each slot click, and 0 when there is no slot or no count.
     */
    var currPackageGiftNumber = 0

    init {
        // The config must finish loading off the main thread before loadEmoticons runs, because
        // initBag reads StaticConfig.get and yields no bags while it is null.
        scope.launchMain {
            // 初始化静态配置
            withContext(Dispatchers.IO) {
                initStaticConfig()
            }
            loadEmoticons(this@EmoticonView2)
        }
    }

    fun showGifts() {
        firstShow = false
        scope.launchMain {
            // The other two holders' listeners are cleared before suspending, so the wait only
            // proceeds for the gift adapter.
            packageAdapterAwait.clearListener()
            bagAdapterAwait.clearListener()
            val adapter = giftAdapterAwait.suspendGetValue()
            // Runs after the suspension and before any view is touched.
            checkCoroutineState()
            // Reports the gift already marked selected, or null if none is, flagged as not coming
            // from the package.
            listener.onStickerSelected(mGifts?.find { it.isSelect }?.t?.apply { isPackage = false })
            vp.adapter = adapter
            ll.removeAllViews()
            // Dots are rebuilt from scratch, one per page of the new adapter.
            initNavigationLinearLayout(adapter)
        }
    }

    fun showBags() {
        firstShow = false
        scope.launchMain {
            packageAdapterAwait.clearListener()
            giftAdapterAwait.clearListener()
            val adapter = bagAdapterAwait.suspendGetValue()
            checkCoroutineState()
            // Same flow as showGifts, but the selection comes from the lucky-bag list.
            listener.onStickerSelected(mBagGifts?.find { it.isSelect }?.t?.apply { isPackage = false })
            vp.adapter = adapter
            ll.removeAllViews()
            initNavigationLinearLayout(adapter)
        }
    }

    fun showPackages() {
        firstShow = false
        scope.launchMain {
            giftAdapterAwait.clearListener()
            bagAdapterAwait.clearListener()
            val adapter = packageAdapterAwait.suspendGetValue()
            checkCoroutineState()
            // Package selections pass on the slot's gift and flag it with isPackage = true, unlike
            // the other two tabs.
            listener.onStickerSelected(
                mPackageGifts
                    ?.find { it.isSelect }
                    ?.t
                    ?.gift
                    ?.apply { isPackage = true }
            )
            vp.adapter = adapter
            ll.removeAllViews()
            // With no slots, the dot row is left empty instead of drawing one dot per page.
            if (!packageBean?.slots.isNullOrEmpty()) {
                initNavigationLinearLayout(adapter)
            }
        }
    }

    internal fun initVp(
        gifts: List<SelectBean<Gift>>,
        datas: List<Gift>,
        packageGifts: ArrayList<SelectBean<BagBean.Slot>>,
        bagGifts: ArrayList<SelectBean<StaticConfig.Fudai>>
    ) {
        var isFirst = true
        vp.apply {
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            // 预加载页面数量
            offscreenPageLimit = 3
            (parent as? ViewGroup)?.layoutTransition?.setAnimateParentHierarchy(false)
        }

        // 监听页面切换，更新底部指示器状态
        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Dot index equals page index. For example, moving to page 2 makes dot 2 eight units
            // wide and selected, and the rest three units wide.
            override fun onPageSelected(position: Int) {
                ll.children.forEachIndexed { index, view ->
                    view.layoutParams.apply {
                        if (position == index) {
                            width = dp2 * 8
                            view.isSelected = true
                        } else {
                            width = dp2 * 3
                            view.isSelected = false
                        }
                    }.apply {
                        // Reassigning the params, rather than only editing them in place, makes
                        // the view request a new layout so the width change takes effect.
                        view.layoutParams = this
                    }
                }
            }
        })
    }


    internal fun initGift(mHeight: Int, mWidth: Int, gifts: List<SelectBean<Gift>>) {
        giftAdapterAwait.value = (
            // 每页按 STICKER_PER_PAGE 个分组显示
            object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                // Ceiling division gives the page count. For example, 17 gifts give (17 + 7) / 8 =
                // 3 pages, the last holding one gift; an empty list gives 0 pages.
                override fun getItemCount(): Int = (gifts.size + STICKER_PER_PAGE - 1) / STICKER_PER_PAGE

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                    object : RecyclerView.ViewHolder(GridLayout(parent.context).apply {
                        // Four columns with eight items per page yields two rows per page.
                        columnCount = STICKER_PER_PAGE / 2
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }) {}

                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                    val page = holder.itemView as GridLayout
                    // Holders are recycled, so the cells from a previously bound page must be
                    // removed first.
                    page.removeAllViews()
                    gifts.drop(position * STICKER_PER_PAGE).take(STICKER_PER_PAGE).forEach { bean ->
                        page.addView(giftCell(page.context, bean.t, null).apply {
                            // Square cells a quarter of the width: with mWidth 1080 each cell is
                            // 270 by 270.
                            layoutParams = ViewGroup.LayoutParams(
                                mWidth / page.columnCount,
                                mWidth / page.columnCount
                            )
                            isSelected = bean.isSelect
                            setOnClickListener {
                                // Single selection across every page: all flags are cleared before
                                // this one is set.
                                gifts.forEach { it.isSelect = false }
                                bean.isSelect = true
                                listener.onStickerSelected(bean.t?.apply { isPackage = false })
                                // Rebinds every page so each cell's selector background reflects
                                // the new flags.
                                notifyDataSetChanged()
                            }
                        })
                    }
                }
            }
        )
    }

    internal fun initBag(mHeight: Int, mWidth: Int): ArrayList<SelectBean<StaticConfig.Fudai>> {
        // A missing config gives an empty bag list and zero pages.
        val fudais = StaticConfig.get?.fudais ?: arrayListOf()
        arrayListOf<SelectBean<StaticConfig.Fudai>>().let { bag ->
            fudais.mapIndexed { index, fudai ->
                SelectBean<StaticConfig.Fudai>(index == 0, fudai)
            }.apply {
                bag.addAll(this)
            }
            bagAdapterAwait.value = (
                // 每页按 STICKER_PER_PAGE 个分组显示
                object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun getItemCount(): Int = (fudais.size + STICKER_PER_PAGE - 1) / STICKER_PER_PAGE

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                        object : RecyclerView.ViewHolder(GridLayout(parent.context).apply {
                            columnCount = STICKER_PER_PAGE / 2
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }) {}

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        val page = holder.itemView as GridLayout
                        page.removeAllViews()
                        bag.drop(position * STICKER_PER_PAGE).take(STICKER_PER_PAGE).forEach { bean ->
                            page.addView(giftCell(page.context, bean.t, null).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    mWidth / page.columnCount,
                                    mWidth / page.columnCount
                                )
                                isSelected = bean.isSelect
                                setOnClickListener {
                                    bag.forEach { it.isSelect = false }
                                    bean.isSelect = true
                                    listener.onStickerSelected(bean.t?.apply { isPackage = false })
                                    notifyDataSetChanged()
                                }
                            })
                        }
                    }
                }
            )
            return bag
        }
    }

    /**
     * Wraps each package slot in a SelectBean with the first one selected, publishes a paging
     * adapter for them, and returns the list.
     */
    internal fun initPackage(mHeight: Int, mWidth: Int): ArrayList<SelectBean<BagBean.Slot>> {
        arrayListOf<SelectBean<BagBean.Slot>>().apply {
            addAll(
                packageBean?.slots?.mapIndexed { index, slot ->
                    SelectBean(index == 0, slot)
                } ?: emptyList<SelectBean<BagBean.Slot>>(),
            )
            // Seeds the count from the first slot, which is the one marked selected above.
            currPackageGiftNumber = firstOrNull()?.t?.n ?: 0
        }.let { list ->
            packageAdapterAwait.value = (
                // 每页按 STICKER_PER_PAGE 个分组显示
                object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                    override fun getItemCount(): Int = (list.size + STICKER_PER_PAGE - 1) / STICKER_PER_PAGE

                    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
                        object : RecyclerView.ViewHolder(GridLayout(parent.context).apply {
                            columnCount = STICKER_PER_PAGE / 2
                            layoutParams = ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }) {}

                    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                        val page = holder.itemView as GridLayout
                        page.removeAllViews()
                        list.drop(position * STICKER_PER_PAGE).take(STICKER_PER_PAGE).forEach { bean ->
                            page.addView(giftCell(page.context, bean.t?.gift, bean.t?.n).apply {
                                layoutParams = ViewGroup.LayoutParams(
                                    mWidth / page.columnCount,
                                    mWidth / page.columnCount
                                )
                                isSelected = bean.isSelect
                                setOnClickListener {
                                    list.forEach { it.isSelect = false }
                                    bean.isSelect = true
                                    // Recorded before notifying the listener, so the count is
                                    // already current when the listener reacts.
                                    currPackageGiftNumber = bean.t?.n ?: 0
                                    listener.onStickerSelected(bean.t?.gift?.apply { isPackage = true })
                                    notifyDataSetChanged()
                                }
                            })
                        }
                    }
                }
            )
            return list
        }
    }

    /** A gift's cell: its name over its price (or the count held), on a background that marks the chosen one. */
    private fun giftCell(context: android.content.Context, gift: Gift?, count: Int?) = android.widget.TextView(context).apply {
        gravity = android.view.Gravity.CENTER
        // With count 3 the second line reads "×3"; the gift and bag tabs pass null, so they show
        // the coin price instead, and a null gift leaves both parts blank.
        text = "${gift?.name ?: ""}\n${if (count != null) "×$count" else gift?.coin ?: ""}"
        setBackgroundResource(R.drawable.gift_cell_selector)
    }

    /**
     * Adds one dot per page of the given adapter; callers clear ll first, so the dots never pile
     * up across tab switches.
     */
    private fun initNavigationLinearLayout(adapter: RecyclerView.Adapter<*>) {
        (0 until adapter.itemCount).forEach { i ->
            ll.addView(View(ll.context).apply {
                // A grey shape forms the base of the dot's state selector, so isSelected alone
                // switches its look.
                background = ShapeAndSelectUtil.createSelect(
                    ll.context,
                    this,
                    ShapeAndSelectUtil.createShape(ll.context, background = "#E2E2E2"),
                    select = "#FE6284-3;0"
                )

                // The first dot starts wide and selected, matching page 0, which the pager shows
                // after a new adapter is set.
                if (i == 0) {
                    layoutParams = LinearLayout.LayoutParams(dp2 * 8, dp2 * 3).apply {
                        leftMargin = dp3_5
                        rightMargin = dp3_5
                    }
                    isSelected = true
                } else {
                    layoutParams = LinearLayout.LayoutParams(dp2 * 3, dp2 * 3).apply {
                        leftMargin = dp3_5
                        rightMargin = dp3_5
                    }
                }
            })
        }
    }

}
