/*
 * Sets up a Ludo game in a chat room: seats, stake, mode and a magic flag. The fields hold the
 * selection that this package's click listeners change, and initView wires those listeners,
 * restores the last saved selection and renders labels from it. createGame sends the selection
 * through iPost.createLudo, and CreateGameObserver saves it only on a true result. A link state
 * other than LINKED, or error 0x01E0, leads to showTakeMicDialog, which seats the user through
 * iPost.autoSit.
 */
package com.zalrorel.winkchat.chatRoom.ludo

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.extend.showToast
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LudoCreateFragment : NewBaseFragment() {

    private val configName = "ludoCreateConfig"

    /**
     * Stakes in ascending order; the entry at useCoinIndex is both shown and sent to createLudo.
     */
    internal val coinArray = arrayOf(40, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 50000)

    /**
     * Shared with the coin step listeners and must stay within 0..9; the default 2 means 200 until
     * a saved config overrides it.
     */
    internal var useCoinIndex = 2

    /**
     * Index into modelViews, set by ModelClickListener; createGame sends it plus one, so 2 goes
     * out as 3.
     */
    internal var gameModelIndex = 2

    /**
     * These lazy lookups need the fragment view, so their first access must come after it exists,
     * as in initView.
     */
    internal val sitViews by lazy {
        arrayOf(
            requireView().findViewById<ImageView>(R.id.playerSit1),
            requireView().findViewById<ImageView>(R.id.playerSit2),
            requireView().findViewById<ImageView>(R.id.playerSit3),
            requireView().findViewById<ImageView>(R.id.playerSit4)
        )
    }

    private val modelViews by lazy {
        arrayOf(
            requireView().findViewById<TextView>(R.id.classicModel),
            requireView().findViewById<TextView>(R.id.masterModel),
            requireView().findViewById<TextView>(R.id.quickModel)
        )
    }

    private val adornViews by lazy {
        arrayOf(
            requireView().findViewById<ImageView>(R.id.coinAdornLeft),
            requireView().findViewById<ImageView>(R.id.coinAdornRight),
            requireView().findViewById<ImageView>(R.id.playersAdornLeft),
            requireView().findViewById<ImageView>(R.id.playersAdornRight)
        )
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        // Auto-mirroring flips these decorations in right-to-left layouts.
        adornViews.forEach {
            it.drawable.isAutoMirrored = true
        }

        // Every seat starts selected, and the recovered config may override this; SitClickListener
        // toggles only seats 2 and 3.
        sitViews.forEachIndexed { index, imageView ->
            imageView.isSelected = true
            imageView.setOnClickListener(SitClickListener(imageView, 500, 500, index, imageView, this))
        }

        modelViews.forEachIndexed { index, textView ->
            textView.setOnClickListener(ModelClickListener(textView, 500, 500, index, this))
        }

        requireView().findViewById<ImageView>(R.id.coinReduce).let {
            it.setOnClickListener(CoinReduceClickListener(it, 500, 500, this))
        }

        requireView().findViewById<ImageView>(R.id.coinAdd).let {
            it.setOnClickListener(CoinAddClickListener(it, 500, 500, this))
        }

        requireView().findViewById<LinearLayout>(R.id.magicLayout).let {
            it.setOnClickListener(MagicLayoutClickListener(it, 500, 500, this))
        }

        // Restoring comes before rendering so the labels, step buttons and mode indicator below
        // show the saved values instead of the defaults.
        recoverCreateConfig()

        requireView().findViewById<TextView>(R.id.playerNumAlert).text =
            getString(R.string.Ludo_sl, sitViews.filter { it.isSelected }.size.toString())
        requireView().findViewById<TextView>(R.id.coinValue).text = coinArray[useCoinIndex].toString()
        requireView().findViewById<ImageView>(R.id.coinReduce).isEnabled = useCoinIndex != 0
        requireView().findViewById<ImageView>(R.id.coinAdd).isEnabled = useCoinIndex != coinArray.size - 1
        // Clicking the current mode view runs its ModelClickListener, which puts the indicator
        // under it.
        modelViews[gameModelIndex].performClick()

        requireView().findViewById<TextView>(R.id.create).let {
            it.setOnClickListener(CreateClickListener(it, 500, 500, this))
        }
        requireView().findViewById<TextView>(R.id.match).let {
            it.setOnClickListener(MatchClickListener(it, 500, 500, this))
        }
    }

    /**
     * Confirming dismisses the dialog and, if a room id is known, calls autoSit behind a
     * non-cancelable loading dialog that TakeMicObserver hides on completion.
     */
    internal fun showTakeMicDialog() {

        ConfirmDialog.createInstance(
            title = null,
            content = getString(R.string.Ludo_xyxjz),
            leftBt = getString(R.string.Ludo_zx),
            rightListener = {
                it.dismiss()
                RoomInfoManager.getInstance()?.getChatRoomInfo()?.roomid?.let {
                    activity?.showLoading()?.setCancelable(false)

                    iPost.autoSit(it.toString())
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(TakeMicObserver(this, this))
                }
            }
        ).show(childFragmentManager)
    }

    /**
     * Sends the stake, the seat mask in binary, gameModelIndex + 1 and the magic flag as 1 or 0;
     * does nothing without a room id.
     */
    internal fun createGame() {

        RoomInfoManager.getInstance()?.getChatRoomInfo()?.roomid?.let { roomId ->

            // bit mask of the selected seats, the first seat in the highest bit
            var index = 0
            var sitCount = 0
            sitViews.forEachIndexed { i, imageView ->
                if (imageView.isSelected) {
                    // Seat i sets bit 3 - i, so all four seats give "1111" and seats 0 and 1 give
                    // "1100"; toString(2) drops leading zeros, so only seats 2 and 3 give "11".
                    index = index or (1 shl (3 - i))
                    sitCount++
                }
            }

            // Exactly three selected seats is rejected with a toast before any loading or request
            // starts.
            if (3 == sitCount) {
                showToast(R.string.ludo_jesrckssyx)
                return
            }
            activity?.showLoading()?.setCancelable(false)

            iPost.createLudo(
                roomId.toString(), coinArray[useCoinIndex], index.toString(2),
                gameModelIndex + 1,
                if (requireView().findViewById<ImageView>(R.id.magicCheckBox).isSelected) 1 else 0
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    CreateGameObserver(this, this, this, this)
                )
        }
    }

    /**
     * CreateGameObserver calls this after a true result; the keys and the cache name must match
     * those read in recoverCreateConfig.
     */
    internal fun saveCreateConfig() {
        CacheManager.put(
            configName,
            mapOf(
                "sit" to sitViews.map { it.isSelected },
                "gameModelIndex" to gameModelIndex,
                "useCoinIndex" to useCoinIndex,
                "magicCheckBox" to requireView().findViewById<ImageView>(R.id.magicCheckBox).isSelected
            )
        )
    }

    /**
     * Does nothing when no config is cached. fastjson's getIntValue and getBooleanValue return 0
     * and false for missing keys, and seat states are read by position.
     */
    private fun recoverCreateConfig() {
        CacheManager.get(configName)?.let {
            val obj = JSON.parseObject(it)
            obj.getJSONArray("sit").let { array ->
                sitViews.forEachIndexed { index, imageView ->
                    imageView.isSelected = array.getBooleanValue(index)
                }
            }
            gameModelIndex = obj.getIntValue("gameModelIndex")
            useCoinIndex = obj.getIntValue("useCoinIndex")
            requireView().findViewById<ImageView>(R.id.magicCheckBox).isSelected =
                obj.getBooleanValue("magicCheckBox")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_ludo_create
}
