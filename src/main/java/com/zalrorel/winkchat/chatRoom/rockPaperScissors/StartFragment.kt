/*
 * Start screen for rock-paper-scissors that asks the view model for a match and navigates when the
 * view model's state changes. The start button either requests a match directly or first shows a
 * confirm dialog with the ante, depending on a cached "rps_noAlert" flag. Two LiveData observers
 * then decide the route: the match screen for matchState 1, or the running screen once gameInfo is
 * set.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors

import android.view.View
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.cache.CacheManager
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.RPSHistoryViewModel
import com.zalrorel.winkchat.databinding.FragmentRpsStartBinding
import com.zalrorel.winkchat.utils.extend.OnPreventRepeatedClickListener
import com.zalrorel.winkchat.utils.extend.toText
import com.zalrorel.winkchat.utils.extend.uploadNullPointerException
import com.zalrorel.winkchat.utils.showBottomPayBeanDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.dialog.ConfirmDialog
import com.zalrorel.winkchat.view.fragment.BaseDataBindingFragment

class StartFragment : BaseDataBindingFragment<FragmentRpsStartBinding>() {

    /**
     * Scoped to this fragment by viewModels(), so its state lasts only as long as this fragment.
     */
    private val viewModule: RPSHistoryViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.fragment_rps_start

    override fun initView(rootView: View) {
        // The binding gets the view model before init() runs.
        dataBinding.viewModule = viewModule
        viewModule.init()

        //点击进入匹配
        dataBinding.startMatch.setOnClickListener(object : OnPreventRepeatedClickListener(500) {
            override fun onPreventClick(v: View?) {
                v ?: uploadNullPointerException()
                // The dialog's checkbox writes this same flag, so after the user ticks it, later
                // taps skip the dialog.
                if (CacheManager.getBoolean("rps_noAlert", false)) {
                    viewModule.requestMatch()
                } else {
                    (ConfirmDialog.createInstance(
                        null,
                        content = toText(R.string.stjdbtc_qrycyyxm, viewModule.history.value!!.ante),
                        showNoAlert = true,
                        noAlertSelectChangeListener = { CacheManager.putBoolean("rps_noAlert", it) },
                    ) { it.dismiss();viewModule.requestMatch() }).show(
                        childFragmentManager
                    )
                }
            }

        })


        //匹配状态：-1 弹出充值弹窗，1 且尚无游戏信息时进入匹配界面
        viewModule.matchState.observe(viewLifecycleOwner) {
            when (it) {
                -1 -> showBottomPayBeanDialog(requireActivity() as BaseActivity) {
                    it.dismiss()
                }

                // Going to the match screen only while there is no game info leaves the
                // running-screen move to the gameInfo observer, so one state change never triggers
                // both moves.
                1 -> {
                    if (viewModule.gameInfo.value == null) {
                        findNavController().navigate(R.id.goMatch)
                    }
                }
            }
        }

        viewModule.gameInfo.observe(viewLifecycleOwner) {
            // A null gameInfo is ignored.
            if (it != null) {
                findNavController().navigate(R.id.goRunningFragment)
            }
        }
    }

    override fun monDestroyView() {
        viewModule.onDestroyView()
        super.monDestroyView()
    }

}
