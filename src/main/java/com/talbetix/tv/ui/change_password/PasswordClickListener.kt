package com.talbetix.tv.ui.change_password

import android.view.View
import com.talbetix.tv.databinding.FragmentTvChangePasswordBinding

/** Sends the current, new and confirmed passwords to the fragment's view model. */
class PasswordClickListener(
    private val binding: FragmentTvChangePasswordBinding,
    private val fragment: TvChangePasswordFragment
) : View.OnClickListener {
    override fun onClick(v: View?) = binding.run {
        fragment.viewModel.savePassword(inputCurrent.text.toString(), inputNew.text.toString(), inputConfirm.text.toString())
    }
}
