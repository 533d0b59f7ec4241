/*
 * Binds MatchViewModel to the layout and moves to the running screen as soon as the view model
 * publishes game info. The observer uses the fragment itself as lifecycle owner, and
 * monDestroyView clears the view model's Rx work before the base class runs its own teardown.
 */
package com.zalrorel.winkchat.chatRoom.rockPaperScissors

import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.zalrorel.winkchat.R
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.beans.RPSGame
import com.zalrorel.winkchat.chatRoom.rockPaperScissors.viewmodel.MatchViewModel
import com.zalrorel.winkchat.databinding.FragmentRpsMatchBinding
import com.zalrorel.winkchat.view.fragment.BaseDataBindingFragment

class MatchFragment : BaseDataBindingFragment<FragmentRpsMatchBinding>() {
    private val viewModel by viewModels<MatchViewModel>()
    override fun initView(rootView: View) {
        dataBinding.viewModel = viewModel
        // Any emission triggers navigation; the RPSGame payload itself is never read here.
        viewModel.gameInfo.observe(this, Observer<RPSGame> {
            findNavController().navigate(R.id.goRunningFragment)

        })
    }

    override fun monDestroyView() {
        viewModel.clearRx()
        super.monDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.fragment_rps_match

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
