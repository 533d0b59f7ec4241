/*
 * Shows a game's result and routes the user onward from what ResultViewModel reports. The view
 * model is built lazily through ResultViewModelFactory from the fragment's arguments, so
 * requireArguments throws if it is first touched on a fragment without arguments. Published game
 * info jumps to the running screen, the hgds button returns to matching, and matchState codes
 * decide the remaining moves.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.navigation.findNavController
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModel
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.ResultViewModelFactory
import com.zalrorel.winkchat.databinding.FragmentRpsResultBinding
import com.zalrorel.winkchat.utils.showBottomPayBeanDialog
import com.zalrorel.winkchat.view.BaseActivity
import com.zalrorel.winkchat.view.fragment.BaseDataBindingFragment

class ResultFragment : BaseDataBindingFragment<FragmentRpsResultBinding>() {
    private val viewModel: ResultViewModel by lazy {
        ViewModelProviders.of(this, ResultViewModelFactory(requireArguments()))
            .get(ResultViewModel::class.java)
    }

    override fun initView(rootView: View) {
        dataBinding.viewModel = viewModel
        viewModel.gameInfo.observe(this, Observer {
            findNavController().navigate(R.id.goRunningFragment)
        })
        dataBinding.clickListener = View.OnClickListener {
            when (it.id) {
                R.id.hgds -> {
                    // Navigates with the controller found from the clicked view rather than from
                    // the fragment.
                    it.findNavController().navigate(R.id.goMatch)
                }
            }
        }
        viewModel.matchState.observe(this, Observer {
            // -1 opens the bottom bean-payment dialog, whose callback only dismisses it; 2 goes to
            // the start screen; any other code does nothing.
            when (it) {
                -1 -> {
                    (requireActivity() as BaseActivity).showBottomPayBeanDialog { dialog ->
                        dialog.dismiss()
                    }
                }
                1 -> {
                    // With game info already present, the gameInfo observer heads to the running
                    // screen, so state 1 only returns to matching while it is still null.
                    if (viewModel.gameInfo.value == null)
                        findNavController().navigate(R.id.goMatch)

                }
                2 -> {
                    findNavController().navigate(R.id.goStart)
                }

            }

        })
    }

    override fun monDestroyView() {
        viewModel.clearRx()
        super.monDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_rps_result

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
