/*
 * Sends the register form's four raw input strings to the view model, then shows the state that
 * comes back. Empty fields and mismatched passwords set an error text, and success replaces the
 * whole stack with home.
 */
package com.talbetix.tv.ui.register

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvRegisterBinding
import com.talbetix.tv.ui.activity.openRoot
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.ui.register.TvRegisterViewModel.RegisterState
import kotlinx.coroutines.launch

/** Registration; a new account is signed in and goes home. */
class TvRegisterFragment : TvBaseFragment<TvRegisterViewModel, FragmentTvRegisterBinding>() {
    override val layoutResId = R.layout.fragment_tv_register
    override val viewModel: TvRegisterViewModel by viewModels()

    override fun initViews() {}

    /**
     * The register button is the only focusable view, so it is the only source of clicks.
     */
    override fun getFocusableViews(binding: FragmentTvRegisterBinding) = listOf(binding.buttonRegister)

    /**
     * Any click id submits, and the text is sent as typed, without trimming.
     */
    override fun onViewClicked(id: Int) = binding.run {
        viewModel.register(
            inputName.text.toString(), inputEmail.text.toString(), inputPassword.text.toString(), inputConfirm.text.toString()
        )
    }

    override fun onViewReady() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected for the view's lifetime; a new view collects again.
            viewModel.state.collect {
                when (it.state) {
                    // The error text stays until another error replaces it; INIT leaves it as it
                    // is.
                    RegisterState.EMPTY -> binding.textError.setText(R.string.msg_register_empty)
                    RegisterState.PASSWORD_NOT_MATCH -> binding.textError.setText(R.string.msg_password_not_match)
                    RegisterState.SUCCESSFUL -> openRoot(R.id.homeFragment)
                    RegisterState.INIT -> {}
                }
            }
        }
    }
}
