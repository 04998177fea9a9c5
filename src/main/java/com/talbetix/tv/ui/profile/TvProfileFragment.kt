/*
 * Shows the profile screen, whose two tabs swap a child fragment in tabContent. The chosen tab is
 * stored in viewModel.tab, so a new view shows the same tab again. The view model's state flow is
 * collected for the view's lifetime, and SIGN_OUT sends the app to the login root.
 */
package com.talbetix.tv.ui.profile

import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvProfileBinding
import com.talbetix.tv.ui.activity.openRoot
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.ui.change_password.TvChangePasswordFragment
import com.talbetix.tv.ui.manage_profile.TvManageProfileFragment
import com.talbetix.tv.ui.profile.TvProfileViewModel.ProfileTab
import kotlinx.coroutines.launch

/** Tabs Manage Profile and Change Password, and Sign Out. */
class TvProfileFragment : TvBaseFragment<TvProfileViewModel, FragmentTvProfileBinding>() {
    override val layoutResId = R.layout.fragment_tv_profile
    override val viewModel: TvProfileViewModel by viewModels()

    override fun initViews() {}

    override fun getFocusableViews(binding: FragmentTvProfileBinding) =
        listOf(binding.tabManage, binding.tabPassword, binding.buttonSignOut)

    override fun onViewClicked(id: Int) {
        when (id) {
            R.id.tabManage -> showTab(ProfileTab.MANAGE_PROFILE)
            R.id.tabPassword -> showTab(ProfileTab.CHANGE_PASSWORD)
            // The screen leaves only when state reports SIGN_OUT.
            R.id.buttonSignOut -> viewModel.signOut()
        }
    }

    override fun onViewReady() {
        // Only an empty container gets a tab, because a child fragment already restored by the
        // fragment manager would otherwise be created again.
        if (childFragmentManager.findFragmentById(R.id.tabContent) == null) showTab(viewModel.tab)
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.state.collect {
                // Every state other than SIGN_OUT is ignored.
                if (it.state == TvProfileViewModel.ProfileState.SIGN_OUT) openRoot(R.id.loginFragment)
            }
        }
    }

    private fun showTab(tab: ProfileTab) {
        // Stored before the swap, so a recreated view restores this tab.
        viewModel.tab = tab
        // Every tab other than MANAGE_PROFILE shows the change-password page.
        val page = if (tab == ProfileTab.MANAGE_PROFILE) TvManageProfileFragment() else TvChangePasswordFragment()
        childFragmentManager.beginTransaction().replace(R.id.tabContent, page).commit()
    }
}
