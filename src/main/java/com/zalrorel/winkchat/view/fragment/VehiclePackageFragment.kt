/*
 * Lists the user's owned vehicles and lets them switch the selected one in or out of use. The base
 * item click listener is wrapped. After the base handles a click, the wrapper shows the process
 * button only while currSelectPosition is above -1, sets the button's text from the item's us
 * flag, starts a preview and adjusts the list's bottom padding. Clicking the process button calls
 * use or unUse based on checkState, and changeListener refreshes the button afterwards. The video
 * player is released in monPause and monDestroyView.
 */
package com.zalrorel.winkchat.view.fragment

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.iwidget.alphavideoplayer.VideoGiftView
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tencent.bugly.crashreport.CrashReport
import java.net.URL

class VehiclePackageFragment : BasePackageFragment() {
    /**
     * Built on first use in playSvga; requireContext means the fragment must be attached by then.
     */
    private val svgaParse by lazy {
        SVGAParser(requireContext())
    }

    override fun getEmptyView(): View {
        return super.getEmptyView().apply {
            findViewById<TextView>(R.id.emptyDesc).setText(R.string.bb_myzj)
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // The base listener is saved before it is replaced and called first, so its handling runs
        // before currSelectPosition is read here.
        val superListener = mAdapter.onItemClickListener
        with(mAdapter) {
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                    view: View,
                    position: Int
                ) {
                    superListener?.onItemClick(adapter, view, position)
                    getItem(position)?.apply {
                        requireView().findViewById<TextView>(R.id.process).visibility =
                            if (currSelectPosition > -1) View.VISIBLE else View.GONE
                        if (currSelectPosition > -1) {
                            requireView().findViewById<TextView>(R.id.process).text =
                                if (this.us == 1) R.string.bban_xx.toText() else R.string.bban_sy.toText()
                            // MP4 is preferred over SVGA. If both URLs are empty, no new preview
                            // starts and nothing is stopped.
                            this.data?.video?.apply {
                                if (!TextUtils.isEmpty(m4_url)) {
                                    playMp4(m4_url)
                                } else if (!TextUtils.isEmpty(url)) {
                                    playSvga(url)
                                }
                            }
                            // The padding is 75dp while the process button is visible and 15dp
                            // when it is hidden.
                            recyclerView.recyclerView.setPadding(
                                0,
                                0,
                                0,
                                75.dp().toInt()
                            )
                        } else {
                            recyclerView.recyclerView.setPadding(
                                0,
                                0,
                                0,
                                15.dp().toInt()
                            )
                        }
                    }
                }
            }
        }
        // Passed to use and unUse so the button can be refreshed after the state changes. It
        // updates only the button's visibility and text; it does not replay the preview or change
        // the padding.
        val changeListener: () -> Unit = {
            requireView().findViewById<TextView>(R.id.process).visibility =
                if (currSelectPosition > -1) View.VISIBLE else View.GONE
            if (currSelectPosition > -1) {
                val item = mAdapter.getItem(currSelectPosition)
                item?.apply {
                    requireView().findViewById<TextView>(R.id.process).text =
                        if (this.us == 1) R.string.bban_xx.toText() else R.string.bban_sy.toText()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.process)
            .setOnClickListener(object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    // A null view is reported, but the click is still handled.
                    v ?: uploadNullPointerException()
                    // A state of 1 leads to unUse and 2 leads to use; any other state makes the
                    // click do nothing.
                    when (checkState()) {
                        1 -> {
                            unUse(changeListener)
                        }

                        2 -> {
                            use(changeListener)
                        }

                        else -> {}
                    }

                }
            })
    }

    /**
     * Hides and stops the SVGA animation and releases the old player before loading the new video,
     * so only one preview plays.
     */
    private fun playMp4(url: String) {
        with(requireView().findViewById<SVGAImageView>(R.id.svgaImage)) {
            visibility = View.INVISIBLE
            stopAnimation()
        }
        with(requireView().findViewById<VideoGiftView>(R.id.videoGiftView)) {
            visibility = View.VISIBLE
            detachView()
            releasePlayerController()
        }
        requireView().findViewById<VideoGiftView>(R.id.videoGiftView)
            .loadVideoByUrl(requireContext(), this, url)
    }

    private fun playSvga(url: String) {
        // runCatching swallows failures such as a MalformedURLException from URL(url), so a bad
        // URL leaves the video view hidden without crashing.
        runCatching {
            with(requireView().findViewById<VideoGiftView>(R.id.videoGiftView)) {
                detachView()
                releasePlayerController()
                visibility = View.INVISIBLE
            }
            svgaParse.decodeFromURL(URL(url), object : SVGAParser.ParseCompletion {

                // Decode errors are ignored, and the SVGA view keeps whatever visibility it
                // already had.
                override fun onError() {

                }

                override fun onComplete(videoItem: SVGAVideoEntity) {
                    try {
                        // The callback can arrive after the fragment is gone; without this check,
                        // requireView would throw.
                        if (!isAlive()) {
                            return
                        }
                        with(requireView().findViewById<SVGAImageView>(R.id.svgaImage)) {
                            visibility = View.VISIBLE
                            val drawable = SVGADrawable(videoItem)
                            requireView().findViewById<SVGAImageView>(R.id.svgaImage)
                                .setImageDrawable(drawable)
                            requireView().findViewById<SVGAImageView>(R.id.svgaImage)
                                .startAnimation()
                        }
                    } catch (throwable: Throwable) {
                        // Any failure while showing the animation is reported to Bugly instead of
                        // crashing the app.
                        CrashReport.postCatchedException(throwable)
                    }
                }
            })
        }
    }

    override fun getPackageType() = 7
    override fun getAdapterLayoutId() = R.layout.package_item_three

    /**
     * Releases the player whenever the fragment pauses, so the video does not keep playing in the
     * background.
     */
    override fun monPause() {
        super.monPause()
        with(requireView().findViewById<VideoGiftView>(R.id.videoGiftView)) {
            detachView()
            releasePlayerController()
        }
    }


    override fun getLayoutId() = R.layout.fragment_package_vehicle

    override fun monDestroyView() {
        super.monDestroyView()
        // The player is released here as well, in case the view is destroyed without a matching
        // monPause.
        with(requireView().findViewById<VideoGiftView>(R.id.videoGiftView)) {
            detachView()
            releasePlayerController()
        }
    }

}
