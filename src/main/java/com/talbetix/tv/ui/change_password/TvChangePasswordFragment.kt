/*
 * Screen for changing the password. The save button gets a PasswordClickListener built from the
 * binding and this fragment. The fragment watches the view model's passwordChanged flow and, once
 * it turns true, shows a success message and navigates up.
 */
package com.talbetix.tv.ui.change_password

import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.talbetix.tv.R
import com.talbetix.tv.ui.activity.TvActivity
import com.talbetix.tv.ui.base.UiEvent
import com.talbetix.tv.databinding.FragmentTvChangePasswordBinding
import com.talbetix.tv.ui.base.TvBaseFragment
import kotlinx.coroutines.launch

class TvChangePasswordFragment : TvBaseFragment<TvChangePasswordViewModel, FragmentTvChangePasswordBinding>() {

    public override val viewModel: TvChangePasswordViewModel by viewModels()

    /**
     * With hasFocus true, focus is kept off the container's children; with false, a child may take
     * focus before the container itself.
     */
    override fun setMenuVisibility(hasFocus: Boolean) {
        (activity as? TvActivity)?.removeDrawerListeners(hasFocus)
        (binding.container as? ViewGroup)?.descendantFocusability =
            if (hasFocus) ViewGroup.FOCUS_BLOCK_DESCENDANTS else ViewGroup.FOCUS_BEFORE_DESCENDANTS
    }

    override val layoutResId = R.layout.fragment_tv_change_password

    override fun onViewReady() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts when the view reaches CREATED and is cancelled when it drops below
            // that state, so it is tied to the view lifecycle.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                viewModel.passwordChanged.collect {
                    // The flow starts at false, so only a successful change leads to the message
                    // and the exit.
                    if (it) {
                        showUiText(UiEvent.ResourceMessage(R.string.message_change_password_successful), true)
                        navigateUp()
                    }
                }
            }
        }
    }

    override fun initViews() {
        binding.buttonSave.setOnClickListener(PasswordClickListener(binding, this))
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
