/*
 * Screen for setting up a wheel game round: the user picks a coin stake, a player count and
 * whether to join, then asks the server to create the game. One RecyclerView acts as a dropdown
 * for both pickers. Each tap swaps its adapter and constraints, and its visibility is the
 * "dropdown open" state that the close, info, background and picker handlers check. The chosen
 * values are kept only in the jbValue and personNum texts and in the join view's selected flag,
 * and createGame reads them back from there. Starting values come from CacheManager.
 */
package com.zalrorel.winkchat.chatRoom.plate

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.model.http.NetResult
import com.zalrorel.winkchat.model.http.iPost
import com.zalrorel.winkchat.utils.dismissLoading
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.dp
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showLoading
import com.zalrorel.winkchat.view.audio.room.manager.RoomInfoManager
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.NewBaseFragment
import com.zalrorel.winkchat.view.user.MyWalletActivity
import com.zalrorel.winkchat.view.web.HtmlActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 转盘配置界面
class PlateSetInfoFragment: NewBaseFragment() {


    /**
     * Coin stake options; the coin picker's click handler indexes this list by adapter position,
     * so it must match what coinAdapter shows.
     */
    private val coinArray = arrayListOf(100, 300, 500, 800, 1000, 2000, 5000)

    /**
     * Player count options; three entries, which the fixed three-row dropdown height in the person
     * picker relies on.
     */
    private val personArray = arrayListOf(5, 7, 9)


    /**
     * Both adapters are assigned in initView; touching them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var coinAdapter: SelectCoinAdapter
    lateinit var personAdapter: SelectPersonNumAdapter

    @SuppressLint("CheckResult")
    override fun initView(rootView: View) {
        super.initView(rootView)

        // The info button closes any open dropdown and then opens the rules page.
        val word = view!!.findViewById<ImageView>(R.id.jieShao)
        word.setOnClickListener(object:OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                // A null view is only reported; the handler does not return and runs on either
                // way.
                if (v == null) uploadNullPointerException()
                val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.visibility = View.GONE
                startActivity(
                    HtmlActivity.Builder("https://assets.app.example/h5/game/luckywinner.html")
                        .setTitle("").build(requireContext())
                )
            }

        })




        // 关闭当前界面
        val close = view!!.findViewById<ImageView>(R.id.close)
        close.setOnClickListener(object:OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                // While a dropdown is open, close does nothing, so the user must dismiss the
                // dropdown before the game screen can close.
                if (recyclerView.visibility == View.VISIBLE) {
                    return
                } else {
                    activity?.apply {
                        // Finds the host game fragment by tag; if it is missing or of another
                        // type, the safe cast gives null and nothing closes.
                        val frgment = supportFragmentManager.findFragmentByTag("audioRoomGameLayout") as? PlateGameFragment
                        frgment?.close()
                    }
                }
            }

        })

        val join = view!!.findViewById<TextView>(R.id.join)
        // The starting join state comes from the "defJoin" argument and is false when there are no
        // arguments.
        join.isSelected = arguments?.getBoolean("defJoin",false)?:false

        join.setOnClickListener(object:OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val join2 = view!!.findViewById<TextView>(R.id.join)
                // The selected flag is the join choice that the start handler and createGame read.
                join2.isSelected = !join2.isSelected

            }

        })

        val start = view!!.findViewById<ImageView>(R.id.start)
        start.setOnClickListener(object:OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // 点击开始游戏
                val join = view!!.findViewById<TextView>(R.id.join)
                // A joining player sees a confirmation first unless the cached flag
                // "turn_game_join_coin_alert" is set; otherwise the game is created at once.
                if(join.isSelected && !CacheManager.getBoolean("turn_game_join_coin_alert", false)){
                    // Parsing succeeds because this fragment only ever sets jbValue from integers
                    // (cache default or coinArray).
                    val jbNum = view!!.findViewById<TextView>(R.id.jbValue).text.toString().toInt()
                    // The dialog callback calls createGame whatever dialogAction is.
                    JoinAlertDialog.createInstance(jbNum){ dialog, dialogAction ->
                        createGame()
                    }.show(childFragmentManager).setCancelable(false)
                }else{
                    createGame()
                }
            }

        })

        // 当前选中的币种
        val jbValue = view!!.findViewById<TextView>(R.id.jbValue)
        // Defaults are 300 coins and 5 players when nothing is cached; this fragment never writes
        // these keys back.
        jbValue.text = CacheManager.getInt("jbNum",300).toString()
        // 当前人数
        val personNum = view!!.findViewById<TextView>(R.id.personNum)
        personNum.text = CacheManager.getInt("personNum",5).toString()

        // 金币数量列表
        coinAdapter = SelectCoinAdapter(coinArray).apply {
            setOnItemClickListener { adapter, view, position ->
                val jbValue1 = this@PlateSetInfoFragment.view!!.findViewById<TextView>(R.id.jbValue)
                // Choosing an entry writes its value into the visible field and closes the
                // dropdown.
                jbValue1.text = coinArray[position].toString()

                val recyclerView = this@PlateSetInfoFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.visibility = View.GONE
            }
        }
        // 人数列表
        personAdapter = SelectPersonNumAdapter(personArray).apply {
            setOnItemClickListener { adapter, view, position ->
                val any = personArray[position]
                val personNum = this@PlateSetInfoFragment.view!!.findViewById<TextView>(R.id.personNum)
                // The player count is kept as text, just like the coin stake.
                personNum.text = any.toString()

                val recyclerView = this@PlateSetInfoFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.visibility = View.GONE
            }
        }
        val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
        // A single layout manager is set here, and both adapters share it when they are swapped
        // in.
        recyclerView.layoutManager = LinearLayoutManager(context)
        // 点击币种
        val selectCoinBg = view!!.findViewById<View>(R.id.selectCoinBg)
        selectCoinBg.setOnClickListener(object:OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                // Tapping the field while any dropdown is open, even the other picker's, only
                // closes it; a second tap opens this picker.
                if(recyclerView.visibility == View.VISIBLE){
                    val recyclerView = this@PlateSetInfoFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                    recyclerView.visibility = View.GONE
                    return
                }
                val recyclerView1 = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView1.adapter = coinAdapter
                val layoutParams = recyclerView1.layoutParams
                val lp =layoutParams as ConstraintLayout.LayoutParams
                // Height 0 together with top and bottom constraints stretches the list from below
                // the coin field down to the close button.
                lp.height = 0
                lp.topToBottom = R.id.selectCoinBg
                lp.bottomToBottom = R.id.close
                recyclerView1.visibility = View.VISIBLE
            }

        })
        // 点击人数
        val selectPersonNumBg = view!!.findViewById<View>(R.id.selectPersonNumBg)
        selectPersonNumBg.setOnClickListener(object:OnPreventRepeatedClickListener(500){
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                val recyclerView = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                if(recyclerView.visibility == View.VISIBLE){
                    val recyclerView = this@PlateSetInfoFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                    recyclerView.visibility = View.GONE
                    return
                }
                val recyclerView1 = view!!.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView1.adapter = personAdapter
                val layoutParams = recyclerView1.layoutParams
                val lp =layoutParams as ConstraintLayout.LayoutParams
                // A fixed height of three 38dp rows fits the three player options. Unsetting
                // bottomToBottom clears the constraint left over from coin mode, which would
                // otherwise stretch the list.
                lp.height = 3 * 38.dp().toInt()
                lp.topToBottom = R.id.selectPersonNumBg
                lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                recyclerView1.visibility = View.VISIBLE
            }

        })



        // 当点击空白部分时隐藏
        view!!.findViewById<View>(R.id.bg).setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                if (v == null) uploadNullPointerException()
                // A tap on the background only hides the dropdown.
                val recyclerView = this@PlateSetInfoFragment.view!!.findViewById<RecyclerView>(R.id.recyclerView)
                recyclerView.visibility = View.GONE
            }

        })



    }

    /**
     * Returns without any request or loading dialog when there is no current room id. The
     * on-screen stake and count are sent as strings with the join flag.
     */
    fun createGame(){
        val roomId = RoomInfoManager.getInstance()?.chatRoomInfo?.roomid?:return
        // Loading cannot be cancelled; onSuccess or onError dismisses it.
        activity?.let { showLoading(it)?.setCancelable(false) }
        val jbNum = view!!.findViewById<TextView>(R.id.jbValue).text.toString()
        val personNum = view!!.findViewById<TextView>(R.id.personNum).text.toString()
        val join = view!!.findViewById<TextView>(R.id.join).isSelected

        iPost.turnCreate(roomId.toString(),jbNum,personNum,join)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                object : NetResult<Boolean>(this){
                    // Success only hides the loading dialog and leaves the screen as it is.
                    override fun onSuccess(result: Boolean) {
                        dismissLoading()
                    }

                    // Nothing is added to the base completion handling.
                    override fun onComplete() {
                        super.onComplete()

                    }

                    // Returns true when it handles the error itself, for the "COIN_LOW" message,
                    // and false for every other error after the base handling has run.
                    override fun onError(code: Int, e: Throwable): Boolean {
                        super.onError(code, e)
                        dismissLoading()
                        if(e.message == "COIN_LOW"){
                            // Not enough coins: a tip dialog whose confirm button closes it and
                            // opens the wallet screen.
                            ConfirmDialog.createInstance(
                                    title = R.string.Common_Tip.toText(),
                                    content = R.string.WheelFortune_NoCoin.toText(),
                                    rightListener = {
                                        it.dismiss()
                                        val context = activity!!
                                        context.startActivity(Intent(context,MyWalletActivity::class.java).apply {
                                            // The wallet screen gets the extra "mId" with the
                                            // value 41.
                                            putExtra("mId", 41)
                                        })
                                    }
                            ).show(childFragmentManager).setCancelable(false)
                            return true
                        }
                        return false
                    }


                })

    }

    /**
     * Only calls the base class; nothing is released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Layout inflated by NewBaseFragment; it must contain every view id that initView looks up.
     */
    override fun getLayoutId(): Int = R.layout.fragment_plate_set
}
