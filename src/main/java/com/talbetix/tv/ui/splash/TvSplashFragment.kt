/*
 * Runs the start-up check each time the view is ready, then routes on the state it gets back. Home
 * and login replace the whole stack, the update prompt is shown by the host activity, and an error
 * leaves a message on this screen.
 */
package com.talbetix.tv.ui.splash

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvSplashBinding
import com.talbetix.tv.ui.activity.TvActivity
import com.talbetix.tv.ui.activity.openRoot
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.ui.splash.TvSplashViewModel.SplashState
import kotlinx.coroutines.launch

/** The start: routes to home, sign-in or the update prompt. */
class TvSplashFragment : TvBaseFragment<TvSplashViewModel, FragmentTvSplashBinding>() {
    override val layoutResId = R.layout.fragment_tv_splash
    override val viewModel: TvSplashViewModel by viewModels()

    override fun initViews() {}

    override fun onViewReady() {
        // Runs again for every new view of this fragment.
        viewModel.check()
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect {
                when (it.state) {
                    SplashState.GO_TO_HOME -> openRoot(R.id.homeFragment)
                    SplashState.GO_TO_WELCOME -> openRoot(R.id.loginFragment)
                    // Only a TvActivity host shows the prompt; any other host ignores this state.
                    SplashState.OPEN_UPDATE -> (activity as? TvActivity)?.showUpdate(viewModel.latestVersion)
                    // The message stays; nothing on this screen retries.
                    SplashState.COMMON_ERROR -> binding.textMessage.setText(R.string.msg_unknown_error)
                    SplashState.INIT -> {}
                }
            }
        }
    }
}
