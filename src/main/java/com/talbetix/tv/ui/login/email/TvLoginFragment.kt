/*
 * Reads the email and password fields and passes them to the view model when the sign-in button is
 * clicked; the other two buttons navigate to the code sign-in and registration screens. While the
 * view exists it collects the view model's login state. Only LOGIN_SUCCESS acts here, opening the
 * home screen as the new root; every other state is ignored.
 */
package com.talbetix.tv.ui.login.email

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvLoginBinding
import com.talbetix.tv.ui.activity.openRoot
import com.talbetix.tv.ui.base.TvBaseFragment
import kotlinx.coroutines.launch

/** Sign-in with email and password, with links to code sign-in and registration. */
class TvLoginFragment : TvBaseFragment<TvLoginViewModel, FragmentTvLoginBinding>() {
    override val layoutResId = R.layout.fragment_tv_login
    override val viewModel: TvLoginViewModel by viewModels()

    override fun initViews() {}

    override fun getFocusableViews(binding: FragmentTvLoginBinding) =
        listOf(binding.buttonSignIn, binding.buttonCodeLogin, binding.buttonRegister)

    override fun onViewClicked(id: Int) {
        when (id) {
            // The field texts are read at click time, so whatever is typed when the button is
            // pressed is what gets sent.
            R.id.buttonSignIn -> viewModel.onLogin(binding.inputEmail.text.toString(), binding.inputPassword.text.toString())
            R.id.buttonCodeLogin -> navigateTo(R.id.codeLoginFragment)
            R.id.buttonRegister -> navigateTo(R.id.registerFragment)
        }
    }

    override fun onViewReady() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.loginState.collect {
                if (it.state == TvLoginViewModel.LoginState.LOGIN_SUCCESS) openRoot(R.id.homeFragment)
            }
        }
    }
}
