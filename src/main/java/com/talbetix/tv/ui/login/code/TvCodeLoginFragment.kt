/*
 * Takes a sign-in code from the input field and passes it to the view model on a click, then acts
 * on the view model's login state. On success it opens the home screen as the new root. On failure
 * it shows the code-failed message. The initial state does nothing.
 */
package com.talbetix.tv.ui.login.code

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvCodeLoginBinding
import com.talbetix.tv.ui.activity.openRoot
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.ui.base.UiEvent
import com.talbetix.tv.ui.login.code.TvCodeLoginViewModel.CodeLoginState
import kotlinx.coroutines.launch

/** Sign-in with the account's sign-in code. */
class TvCodeLoginFragment : TvBaseFragment<TvCodeLoginViewModel, FragmentTvCodeLoginBinding>() {
    override val layoutResId = R.layout.fragment_tv_code_login
    override val viewModel: TvCodeLoginViewModel by viewModels()

    override fun initViews() {}

    override fun getFocusableViews(binding: FragmentTvCodeLoginBinding) = listOf(binding.buttonSignIn)

    override fun onViewClicked(id: Int) {
        // The click handler ignores the id, so any click routed here stores the current text and
        // then starts the code login.
        viewModel.setCode(binding.inputCode.text.toString())
        viewModel.loginWithCode()
    }

    override fun onViewReady() {
        // The collection runs in the view's lifecycle scope, so it is cancelled when the
        // fragment's view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loginState.collect {
                when (it.state) {
                    CodeLoginState.LOGIN_SUCCESS -> openRoot(R.id.homeFragment)
                    CodeLoginState.LOGIN_FAILED -> showUiText(UiEvent.ResourceMessage(R.string.msg_code_failed), true)
                    CodeLoginState.INIT -> {}
                }
            }
        }
    }
}
