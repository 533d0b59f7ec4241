/*
 * Shows a package list of type 10 next to a preview that carries the current user's avatar and
 * name. Tapping an item shows or hides the process button, switches the list's bottom padding and
 * plays the tapped item's SVGA animation from its video URL. On data load, the first item whose us
 * is 1 is previewed. The process button calls checkState and hands a shared refresh callback to
 * unUse or use. Playback decodes asynchronously and touches the views only while the fragment is
 * alive.
 */
package com.zalrorel.winkchat.view.fragment

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.manager.UserManager
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport
import java.net.URL

class ChatBoxPackageFragment : BasePackageFragment(){

    /**
     * Keeps the base empty view and only replaces the text of its emptyDesc label.
     */
    override fun getEmptyView(): View {
        return super.getEmptyView().apply {
            findViewById<TextView>(R.id.emptyDesc).setText(R.string.bb_myqp)
        }
    }

    /**
     * Lazy, so requireContext runs only on the first playSvga call, once the fragment is attached.
     */
    private val svgaParse by lazy { SVGAParser(requireContext()) }

    override fun getLayoutId(): Int = R.layout.fragment_package_chat_box

    override fun getAdapterLayoutId(): Int = R.layout.package_item_two

    override fun getPackageType(): Int = 10

    override fun initView(rootView: View) {
        super.initView(rootView)
        Glide.with(this).load(UserManager.getInstance().getUserInfo().photo.small_url).circleCrop().into(
            requireView().findViewById<ImageView>(R.id.avatar)
        )
        requireView().findViewById<TextView>(R.id.itemName).text = UserManager.getInstance().getUserInfo().name
        // The listener the base class installed is captured before it is replaced, so the new
        // listener can call it first and then read currSelectPosition.
        val superListener = mAdapter.onItemClickListener
        mAdapter.setOnItemClickListener { adapter, view, position ->
            superListener?.onItemClick(adapter,view,position)
            mAdapter.getItem(position)?.let { data ->
                requireView().findViewById<TextView>(R.id.process).apply {
                    // Both branches also set the padding: 75dp while the button is shown and 15dp
                    // while it is gone. The animation plays for the tapped position, not for
                    // currSelectPosition.
                    visibility = if (currSelectPosition > -1) {
                        text = if (data.us == 1) toText(R.string.bban_xx) else toText(R.string.bban_sy)
                        data.data?.video?.url?.let { url ->
                            playSvga(url)
                        }
                        recyclerView.recyclerView.setPadding(0,0,0, 75.dp().toInt())
                        View.VISIBLE
                    } else {
                        recyclerView.recyclerView.setPadding(0,0,0, 15.dp().toInt())
                        View.GONE
                    }
                }
            }
        }
        requireView().findViewById<TextView>(R.id.defPreview).apply {
            // cornerRadii holds x,y pairs for top-left, top-right, bottom-right and bottom-left,
            // so only the top-left corner stays square and the other three get 17.5dp.
            val radius = 17.5.dp()
            background = GradientDrawable().apply {
                setColor(Color.WHITE)
                shape = GradientDrawable.RECTANGLE
                cornerRadii = floatArrayOf(0f, 0f, radius,radius, radius,radius,radius,radius)
            }
        }

        // Refresh passed to use and unUse. It reads the item at currSelectPosition and leaves
        // padding and animation unchanged.
        val function: () -> Unit = {
            requireView().findViewById<TextView>(R.id.process).apply {
                visibility = if (currSelectPosition > -1) {
                    mAdapter.getItem(currSelectPosition)?.let { data ->
                        text = if (data.us == 1) toText(R.string.bban_xx) else toText(R.string.bban_sy)
                    }
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        }
        // 500 is passed to the repeated-click guard.
        requireView().findViewById<TextView>(R.id.process).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }
                // A checkState result of 1 goes to unUse and 2 goes to use. Any other value does
                // nothing.
                when (checkState()) {
                    1 -> unUse(function)
                    2 -> use(function)
                }
            }
        })
    }

    override fun initData() {
        super.initData()
        // Nothing plays when no item has us equal to 1, or when that item's data, video or url is
        // null.
        mAdapter.data.firstOrNull {
            it.us == 1
        }?.let { data ->
            data.data?.video?.url?.let { url ->
                playSvga(url)
            }
        }
    }

    /**
     * URL(url) throws for a malformed string, which the outer catch absorbs. Decoding finishes
     * later in the completion callback.
     */
    private fun playSvga(url:String){
        try {
            svgaParse.decodeFromURL(
                URL(url),
                object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        try {
                            // The callback can arrive after the view is destroyed, and requireView
                            // would then throw, so the work runs only when isAlive holds.
                            if (isAlive()) {
                                // The default preview is hidden before the SVGA view is given its
                                // drawable, made visible and started.
                                requireView().findViewById<TextView>(R.id.defPreview).visibility = View.GONE
                                val drawable = SVGADrawable(videoItem)
                                requireView().findViewById<SVGAImageView>(R.id.itemSvga)
                                    .setImageDrawable(drawable)
                                requireView().findViewById<SVGAImageView>(R.id.itemSvga).visibility = View.VISIBLE
                                requireView().findViewById<SVGAImageView>(R.id.itemSvga)
                                    .startAnimation()
                            }
                        }catch (e: Throwable) {
                            // Failures while updating the views are reported to the crash service
                            // instead of propagating.
                            CrashReport.postCatchedException(e)
                        }
                    }

                    override fun onError() {}
                })
        }catch (e:Exception){}
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
