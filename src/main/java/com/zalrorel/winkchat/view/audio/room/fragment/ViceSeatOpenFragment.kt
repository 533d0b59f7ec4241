/*
 * Shows the panel where a room's special seat is switched on or off and its animation effect is
 * chosen. On creation it loads the configured effects of one type into a horizontal list. It then
 * asks the server for the seat state, stores it in RoomInfoManager's room data, and fills the
 * due-date text, the preselected effect and the button label from it. Tapping a row toggles
 * `selected`, which drives the row highlight, the button's enabled state and the preview shown by
 * AudioRoomActivity. The button turns the seat off or on through setVipSeat, or, when the room has
 * no seat, loads seat products and opens ViceSeatPurchaseFragment.
 */
package com.zalrorel.winkchat.view.audio.room.fragment

import android.graphics.Color
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.cuechat.voice.group.R as CueChatR
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.model.beans.Config
import com.zalrorel.winkchat.model.beans.SeatProduct
import com.zalrorel.winkchat.model.beans.SetVipSeatResult
import com.zalrorel.winkchat.model.beans.ViceSeatStatus
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.getIPost
import com.zalrorel.winkchat.module.nearby.widgets.LinkMovementClickMethod
import com.zalrorel.winkchat.utils.LanguageManager
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.asArrayList
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.adapter.BaseQuickAdapter2
import com.zalrorel.winkchat.view.audio.room.AudioRoomActivity
import com.zalrorel.winkchat.view.audio.room.dialog.ViceSeatQuestionDialog
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.audio.room.model.RoomUserStyle
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.URL
import java.text.SimpleDateFormat

/**
 * Must be hosted by AudioRoomActivity: the close, submit, item click, status callback and back
 * press handlers all cast the activity to it.
 */
class ViceSeatOpenFragment : NewBaseFragment() {

    /**
     * Created by the first row bound while a context exists, then shared by every later row's
     * decode.
     */
    var svgaParser: SVGAParser? = null
    /**
     * Position of the chosen effect, or -1 for none. It indexes both `effects` and the adapter's
     * list, which line up because that list is mapped from `effects` in the same order.
     */
    private var selected = -1

    /**
     * Its order fixes row positions, so effect i is shown in row i.
     */
    private var effects = arrayListOf<Config.AnimationEffect>()


    override fun getLayoutId(): Int {
        return R.layout.fragment_vice_seat_open
    }

    /**
     * Order matters: effects are loaded before the list and adapter are built from them, and the
     * status request comes last because its callback reads `effects` and the adapter to preselect.
     */
    override fun initView(rootView: View) {
        super.initView(rootView)

        // Cleared first so a second initView on the same instance does not append the effects
        // twice.
        effects.clear()
        // only effects of type 4 are offered here
        effects.addAll(Config.getConfigValue()!!.effects!!.filter { it.type == 4 })

        // Giving the background a click listener makes it clickable, so taps on empty panel space
        // are consumed here and do nothing else.
        rootView.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                // Each handler here only reports a null view and then carries on; none of them
                // returns early.
                if (v == null) {
                    uploadNullPointerException()
                }
            }
        })

        // The help dialog goes to childFragmentManager, so it belongs to this fragment.
        requireView().findViewById<ImageView>(R.id.vQuestion).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                val dialog = ViceSeatQuestionDialog()
                dialog.show(childFragmentManager)
            }
        })

        requireView().findViewById<ImageView>(R.id.vClose).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                activity?.let {
                    (it as AudioRoomActivity).hideViceSeatOpenFragment()
                }
            }
        })

        // Three outcomes by seat state: room has a seat that is open, turn it off; room has a seat
        // that is closed, turn it on with the chosen effect; room has no seat, open the purchase
        // flow.
        requireView().findViewById<TextView>(R.id.purchase).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) {
                    uploadNullPointerException()
                }

                // Without room data the tap does nothing.
                val roomData = RoomInfoManager.getInstance()?.roomData ?: return
                if (roomData.isViceSeat()) {
                    // seat is open: switch it off
                    if (RoomInfoManager.getInstance()?.roomData?.isViceSeatOpen() == true) {
                        // Sends target state 0 with effect 0; on success the panel closes, passing
                        // whether the result's reason is non-zero.
                        getIPost().setVipSeat(RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?.toString() ?: "", 0, 0)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : NetResult<SetVipSeatResult>(this@ViceSeatOpenFragment) {
                                override fun onSuccess(result: SetVipSeatResult) {
                                    result as SetVipSeatResult
                                    activity?.let {
                                        (it as AudioRoomActivity).hideViceSeatOpenFragment(result.reason != 0)
                                    }
                                }
                            })
                        // Stops the same tap from also sending the turn-on request below.
                        return
                    }
                    // seat is closed: switch it on with the selected effect
                    getIPost().setVipSeat(RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?.toString() ?: "", 1, getEffect().id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : NetResult<SetVipSeatResult>(this@ViceSeatOpenFragment) {
                            // Same closing step as after turning the seat off.
                            override fun onSuccess(result: SetVipSeatResult) {
                                result as SetVipSeatResult
                                activity?.let {
                                    (it as AudioRoomActivity).hideViceSeatOpenFragment(result.reason != 0)
                                }
                            }
                        })
                    return
                }
                // Reached only when the stored room data reports no seat.
                showPurchase()
            }
        })

        // Pairs of animation URL and display name in `effects` order; the preview calls read the
        // URL from here by `selected`.
        val temp = effects.map { it.video.url to it.name}.toMutableList()

        requireView().findViewById<RecyclerView>(R.id.vVP).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.vVP).addItemDecoration(object : RecyclerView.ItemDecoration() {

            // 32dp converted to pixels once, when the decoration is created.
            private val width = 32.dp().toInt()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Every row after the first gets the gap on its leading side, left in
                // left-to-right layouts and right otherwise. Example: rows 0, 1, 2 get gaps only
                // before rows 1 and 2.
                if (parent.getChildAdapterPosition(view) > 0) {
                    if (LanguageManager.isLTR(requireContext())) outRect.left = width else outRect.right = width
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.vVP).adapter = object : BaseQuickAdapter2<Pair<String, String>, BaseViewHolder>(R.layout.fragment_vice_seat_open_item, temp) {
            override fun convert2(helper: BaseViewHolder, item: Pair<String, String>?) {
                // A null item leaves the row as it was.
                item ?: return

                val svgaView = helper.getView<SVGAImageView>(R.id.sv1)
                val nameView = helper.getView<TextView>(R.id.itv1)
                showItem(svgaView, nameView, item)
                showSelected(helper)
            }

            private fun showItem(svgaView: SVGAImageView, nameView: TextView, item: Pair<String, String>) {
                // The parser needs a context, so it is made lazily here rather than at field init.
                if (this@ViceSeatOpenFragment.svgaParser == null && context != null) {
                    this@ViceSeatOpenFragment.svgaParser = SVGAParser(requireContext())
                }
                // If no parser exists, the row stays unbound, name included.
                this@ViceSeatOpenFragment.svgaParser ?: return

                nameView.text = item.second
                // The row remembers which animation it expects, so a decode finishing after the
                // row was rebound is discarded.
                svgaView.setTag(R.id.sv1, item.first)
                // A decode is requested on every bind, so a row scrolled back into view asks for
                // its URL again.
                this@ViceSeatOpenFragment.svgaParser?.decodeFromURL(URL(item.first), object : SVGAParser.ParseCompletion {
                    override fun onComplete(videoItem: SVGAVideoEntity) {
                        // Example: a row bound to URL A is rebound to URL B; when A's decode
                        // completes, the tag reads B and A is dropped.
                        if (svgaView.getTag(R.id.sv1) != item.first) return
                        val drawable = SVGADrawable(videoItem)
                        svgaView.setImageDrawable(drawable)
                        svgaView.startAnimation()
                    }

                    // A failed decode leaves the view unchanged.
                    override fun onError() {}
                })
            }

            private fun showSelected(helper: BaseViewHolder) {
                // -1 means the holder is not tied to an adapter position; the highlight is then
                // left as it is.
                val pos = helper.adapterPosition
                if (pos == -1) {
                    return
                }

                // Reset first because holders are recycled; without it a highlight from another
                // row would stay visible.
                helper.getView<Group>(R.id.sg1).visibility = View.GONE

                if (pos == this@ViceSeatOpenFragment.selected) {
                    helper.getView<Group>(R.id.sg1).visibility = View.VISIBLE
                }
            }
        }.also {
            it.setOnItemClickListener { adapter, _, position ->
                // the effect can't be changed while the seat is open
                if (RoomInfoManager.getInstance()?.roomData?.isViceSeatOpen() == true) return@setOnItemClickListener

                // Tapping the chosen row clears the choice; tapping another moves it. Example:
                // selected is 1 and row 3 is tapped, so rows 1 and 3 rebind and selected becomes
                // 3; tapping row 3 again sets -1 and rebinds row 3.
                if (selected == position) {
                    selected = -1
                    adapter.notifyItemChanged(position)
                } else {
                    if (selected > -1) {
                        adapter.notifyItemChanged(selected)
                    }
                    selected = position
                    adapter.notifyItemChanged(selected)
                }
                // The button state and the activity's preview then follow the new choice; with
                // none, the activity gets false and no animation is sent.
                btIsEnable()
                activity?.let {
                    (it as AudioRoomActivity).switchViceShowStatus(selected > -1, true)
                    if (selected > -1) {
                        it.showViceSvga(temp[selected].first)
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.vVP).adapter!!.notifyDataSetChanged()

        activity?.let {
            // The loader cannot be dismissed by the user; both callbacks below hide it.
            showLoading(it)?.setCancelable(false)
        }
        getIPost().getVipSeatInfo(RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?.toString() ?: "")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ViceSeatStatus>(this) {
                override fun onSuccess(result: ViceSeatStatus) {
                    result as ViceSeatStatus
                    dismissLoading()

                    // Stored first, so the isViceSeat, isViceSeatOpen and effectid checks below,
                    // and btIsEnable, read the fresh state.
                    RoomInfoManager.getInstance()?.roomData?.vip_seat = result

                    if (RoomInfoManager.getInstance()?.roomData?.isViceSeat() == true) {
                        // expire is multiplied by 1000 because SimpleDateFormat formats a number
                        // as milliseconds, so expire is read as seconds; the time is shown in the
                        // device's default zone.
                        val builder = SpannableStringBuilder(getString(R.string.Live_SpecialSeatDue, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(RoomInfoManager.getInstance().roomData.vip_seat.expire * 1000)))
                        // Only the room owner gets the clickable recharge text, which opens the
                        // same purchase flow as the button.
                        if (RoomInfoManager.getInstance()?.userStyle == RoomUserStyle.OWNER) {
                            // The span starts at the old length, so it covers only the appended
                            // text.
                            val index = builder.length
                            builder.append(R.string.Coin_Rechange.toText())
                            builder.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                    showPurchase()
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.color = Color.parseColor("#6cc5f2")
                                    ds.isUnderlineText = false
                                }
                            }, index, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                            // A TextView passes taps to ClickableSpans only through a link
                            // movement method.
                            requireView().findViewById<TextView>(R.id.vAlert).movementMethod = LinkMovementClickMethod.getInstance()
                        }
                        requireView().findViewById<TextView>(R.id.vAlert).text = builder
                        // preselect the effect that is currently active on the open seat
                        if (selected == -1 && RoomInfoManager.getInstance()?.roomData?.isViceSeatOpen() == true) {
                            for (index in effects.indices) {
                                if (RoomInfoManager.getInstance().roomData.effectid == effects[index].id) {
                                    selected = index
                                    break
                                }
                            }
                            if (selected > -1) {
                                requireView().findViewById<RecyclerView>(R.id.vVP).adapter!!.notifyDataSetChanged()
                            }
                        }
                        // Removes the background highlight that a tapped link would otherwise get.
                        requireView().findViewById<TextView>(R.id.vAlert).setHighlightColor(Color.TRANSPARENT)
                        requireView().findViewById<TextView>(R.id.purchase).text = if (RoomInfoManager.getInstance()?.roomData?.isViceSeatOpen() == true) R.string.Live_SpecialOff.toText() else R.string.Live_SpecialOn.toText()
                    } else {
                        // Without a seat, the description is shown and the button leads to
                        // purchase.
                        requireView().findViewById<TextView>(R.id.vAlert).text = R.string.Live_SpecialSeatDes.toText()
                        requireView().findViewById<TextView>(R.id.purchase).text = R.string.Coin_Rechange.toText()
                    }
                    // Syncs the activity's preview with the choice, including one preselected just
                    // above.
                    activity?.let {
                        (it as AudioRoomActivity).switchViceShowStatus(selected > -1, true)
                        if (selected > -1) {
                            it.showViceSvga(temp[selected].first)
                        }
                    }
                    // Re-evaluated now that the seat state is stored.
                    btIsEnable()
                }

                // On failure the loader is hidden and the stored seat state stays as it was.
                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    return false
                }
            })

        // Runs at once with whatever room data already exists; the status callback runs it again
        // later.
        btIsEnable()
    }

    /**
     * Without a room id nothing happens and no loader appears. The product list is handed over
     * through ViceSeatPurchaseFragment's shared `products` field, set before the fragment is
     * created.
     */
    private fun showPurchase() {
        val roomId = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid ?: return
        activity?.let {
            showLoading(it)?.setCancelable(false)
        }
        getIPost().getSeatProducts(roomId.toString())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : NetResult<ArrayList<SeatProduct>>(this) {
                override fun onSuccess(result: ArrayList<SeatProduct>) {
                    result as ArrayList<SeatProduct?>
                    dismissLoading()
                    activity?.let {
                        // Null entries from the server are dropped before the purchase screen gets
                        // the list.
                        ViceSeatPurchaseFragment.products = result.filterNotNull().asArrayList()
                        // Replaces the message container's content and adds it to the back stack,
                        // so back returns here; commitAllowingStateLoss avoids the exception a
                        // commit after the activity saved its state would throw.
                        it.supportFragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.fragment_bottom_enter, R.anim.fragment_bottom_push_left, R.anim.fragment_bottom_pop_left, R.anim.fragment_bottom_exit)
                            .replace(CueChatR.id.msgContainer, ViceSeatPurchaseFragment(), "ViceSeatPurchaseFragment")
                            .addToBackStack("viceSeat")
                            .commitAllowingStateLoss()
                    }
                }

                override fun onError(code: Int, t: Throwable): Boolean {
                    super.onError(code, t)
                    dismissLoading()
                    return false
                }
            })
    }

    /**
     * Precondition: selected lies within `effects`. The turn-on path runs from the button, and
     * btIsEnable enables it for a closed seat only when selected > -1.
     */
    private fun getEffect(): Config.AnimationEffect {
        return effects[selected]
    }

    /**
     * Returning true marks the back press as handled after the panel is closed.
     */
    override fun onMyBackPressed(activity: BaseActivity): Boolean {
        (activity as AudioRoomActivity).hideViceSeatOpenFragment()
        return true
    }

    /**
     * Rules: enabled when the room has no seat (to buy one) or its seat is open (to turn it off);
     * otherwise enabled only once an effect is chosen. With no room data, only the last check
     * applies.
     */
    private fun btIsEnable() {
        RoomInfoManager.getInstance()?.roomData?.let {
            if (!it.isViceSeat()) {
                requireView().findViewById<TextView>(R.id.purchase).isEnabled = true
                return
            }
        }
        RoomInfoManager.getInstance()?.roomData?.let {
            if (it.isViceSeatOpen()) {
                requireView().findViewById<TextView>(R.id.purchase).isEnabled = true
                return
            }
        }
        requireView().findViewById<TextView>(R.id.purchase).isEnabled = selected > -1
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
