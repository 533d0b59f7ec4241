/*
 * Shows the end-of-game Ludo ranking: the first winner gets the headline name, coin amount and an
 * animated avatar, and the later winners fill up to three smaller slots. newInstance packs the
 * winner list and a parallel list of coin amounts into the arguments, and initView reads them back
 * by the same keys. The view arrays look up views lazily on the inflated view, so they can only be
 * touched once the view exists. The avatar animation is decoded from assets first. Then a circular
 * avatar bitmap is loaded on an IO thread and put into the animation on the main thread.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import com.bumptech.glide.Glide
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.audio.room.model.LudoPlayer
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LudoResultFragment : NewBaseFragment() {

    companion object {
        /**
         * The two lists are read by position together: spoils[i] is the coin amount for
         * winners[i], so spoils needs at least as many entries as winners.
         */
        fun newInstance(
            winners: ArrayList<LudoPlayer>,
            spoils: ArrayList<Int>
        ): LudoResultFragment {
            val args = Bundle().apply {
                putParcelableArrayList("winners", winners)
                putIntegerArrayList("spoils", spoils)
            }
            return LudoResultFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Created on first use, because requireContext fails before the fragment is attached.
     */
    private val parse by lazy {
        SVGAParser(requireContext())
    }

    /**
     * Slot i of this array and the two below holds the winner ranked i+2, that is winners[i+1];
     * initView indexes all three arrays together.
     */
    private val avatarImages by lazy {
        arrayOf(
            requireView().findViewById<ImageView>(R.id.playerSit1),
            requireView().findViewById<ImageView>(R.id.playerSit2),
            requireView().findViewById<ImageView>(R.id.playerSit3)
        )
    }

    private val tickNames by lazy {
        arrayOf(
            requireView().findViewById<TextView>(R.id.player1Name),
            requireView().findViewById<TextView>(R.id.player2Name),
            requireView().findViewById<TextView>(R.id.player3Name)
        )
    }

    private val playerCoins by lazy {
        arrayOf(
            requireView().findViewById<TextView>(R.id.player1Jb),
            requireView().findViewById<TextView>(R.id.player2Jb),
            requireView().findViewById<TextView>(R.id.player3Jb)
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_ludo_result

    override fun initView(rootView: View) {
        super.initView(rootView)

        // Tapping new game asks the LudoGameFragment returned by getFragment, when it is not null,
        // to show its create view.
        requireView().findViewById<TextView>(R.id.newGame).setOnClickListener(
            object : OnPreventRepeatedClickListener(500) {
                override fun onPreventClick(v: View?) {
                    if (v == null) {
                        uploadNullPointerException()
                    }
                    val fragment = LudoGameFragment.getFragment(this@LudoResultFragment)
                    fragment?.showCreateView()
                }
            }
        )

        // Nothing below runs unless both argument lists are present.
        arguments?.getParcelableArrayList<LudoPlayer>("winners")?.let { winners ->
            arguments?.getIntegerArrayList("spoils")?.let { spoils ->
                when(winners.size) {
                    2 -> {
                        requireView().findViewById<Group>(R.id.player2).visibility = View.GONE
                        requireView().findViewById<Group>(R.id.player3).visibility =
                            View.GONE
                    }
                    3 -> {
                        requireView().findViewById<Group>(R.id.player3).visibility = View.GONE
                    }
                }

                // The first entry is the top winner, so the list must not be empty; that winner
                // goes to the headline fields, not to a slot.
                winners.first().also {
                    requireView().findViewById<TextView>(R.id.nickName).text = it.name
                    requireView().findViewById<TextView>(R.id.jbValue).text = spoils.first().toString()
                }
                // Maps winners[index] to slot index-1. For example, with 3 winners, winners[1] and
                // winners[2] fill slots 0 and 1 and show spoils[1] and spoils[2].
                for (index in 1 until winners.size) {
                    Glide.with(this)
                        .load(winners[index].head_url)
                        .circleCrop()
                        .into(avatarImages[index - 1])
                    tickNames[index - 1].text = winners[index].name
                    playerCoins[index - 1].text = spoils[index].toString()
                }

                // Decoding finishes asynchronously, and the avatar is only loaded after it
                // completes.
                parse.decodeFromAssets("ludo_result_avatar.svga", object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // Skips the avatar load and the animation when isAlive reports false.
                        if (!isAlive()) return
                        // Runs on Schedulers.io because Glide's submit().get() blocks until the
                        // image is ready, and Glide rejects that call on the main thread. The
                        // resulting subscription is handed to add.
                        add(
                            Observable
                                .just(winners.first().head_url)
                                .subscribeOn(Schedulers.io())
                                .map { url ->
                                    var bitmap: Bitmap? = null
                                    try {
                                        val requestOptions = Glide.with(this@LudoResultFragment)
                                            .asBitmap()
                                            .load(url)
                                            .circleCrop()
                                            .submit(180, 180)
                                        // Waits for a 180x180 circle-cropped bitmap of the top
                                        // winner's avatar.
                                        bitmap = requestOptions.get()
                                    } catch (e: Throwable) {
                                        if (bitmap == null) {
                                            bitmap = BitmapFactory.decodeResource(
                                                resources,
                                                R.mipmap.circle_logo
                                            )
                                        }
                                    }
                                    bitmap
                                }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe {
                                    // Back on the main thread, the bitmap replaces the image keyed
                                    // "kbtx" inside the animation, and then playback starts.
                                    requireView().findViewById<SVGAImageView>(R.id.svgaImage)
                                        .setImageDrawable(SVGADrawable(
                                            videoItem,
                                            SVGADynamicEntity().apply {
                                                setDynamicImage(it!!, "kbtx")
                                            })
                                        )
                                    requireView().findViewById<SVGAImageView>(R.id.svgaImage)
                                        .startAnimation()
                                }
                        )
                    }

                    override fun onError() {

                    }

                })
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
