/*
 * Shows a profile screen where the user picks an avatar from a list and saves it with the
 * displayed name. onViewReady collects three view-model flows: avatars fill the adapter, the
 * profile fills name and email and sets the adapter's selected index, and the saved flag shows a
 * confirmation. The adapter's selectedIndex is shared state: the profile collector writes it, and
 * the save button reads it to choose the avatar for saveProfile.
 */
package com.talbetix.tv.ui.manage_profile

import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.talbetix.tv.ui.activity.TvActivity
import com.talbetix.tv.ui.base.UiEvent
import com.talbetix.tv.R
import kotlinx.coroutines.launch
import com.talbetix.tv.databinding.FragmentTvManageProfileBinding
import com.talbetix.tv.ui.base.TvBaseFragment

class TvManageProfileFragment : TvBaseFragment<TvManageProfileViewModel, FragmentTvManageProfileBinding>() {

    private val avatarAdapter by lazy { AvatarAdapter() }

    override val viewModel: TvManageProfileViewModel by viewModels()

    override val layoutResId = R.layout.fragment_tv_manage_profile

    override fun onViewReady() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors start at CREATED and are cancelled when the view's lifecycle drops
            // below it, so they end with the view.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    viewModel.avatars.collect {
                        // An empty emission is ignored, so the adapter keeps whatever list it last
                        // showed.
                        if (it.isNotEmpty()) {
                            avatarAdapter.submitList(it)
                        }
                    }
                }
                launch {
                    viewModel.profile.collect {
                        binding.apply {
                            tvName.text = it?.name.orEmpty()
                            tvEmail.text = it?.email.orEmpty()

                            val avatarId = it?.avatarId
                            avatarAdapter.apply {
                                val prevIndex = selectedIndex
                                // The index is looked up in the list already submitted, so a
                                // profile that arrives before the avatars, or a null or unknown
                                // avatarId, gives -1. For ids [3, 7, 9] and avatarId 7 it gives 1.
                                val idx = differ.currentList.map { it.id }.indexOf(avatarId)
                                selectedIndex = idx
                                // On -1 the selection is still cleared but neither row is
                                // refreshed.
                                if (idx >= 0) {
                                    refreshItem(prevIndex)
                                    refreshItem(selectedIndex)
                                }
                            }
                        }
                    }
                }
                launch {
                    viewModel.saved.collect {
                        if (it) {
                            showUiText(UiEvent.ResourceMessage(R.string.msg_saved_profile), true)
                        }
                    }
                }
            }
        }
    }

    /**
     * The activity's focus switch follows the same flag as this view's descendant focusability.
     */
    override fun setMenuVisibility(focusable: Boolean) {
        (activity as? TvActivity)?.setFocusEnabled(focusable)
        // true blocks focus on the children, false lets them take it first
        (binding.root as? ViewGroup)?.apply {
            descendantFocusability = if (focusable) {
                ViewGroup.FOCUS_BLOCK_DESCENDANTS
            } else {
                ViewGroup.FOCUS_BEFORE_DESCENDANTS
            }
        }
    }

    override fun initViews() {
        binding.apply {
            avatars.adapter = avatarAdapter

            btnSave.setOnClickListener { onSaveClick() }
        }
    }

    private fun onSaveClick() {
        val selectedAvatar = avatarAdapter.run {
            // A selectedIndex of -1 gives null, so nothing is saved.
            if (selectedIndex >= 0) differ.currentList[selectedIndex] else null
        }
        selectedAvatar?.let {
            viewModel.saveProfile(binding.tvName.text.toString(), it)
        }
    }
}
