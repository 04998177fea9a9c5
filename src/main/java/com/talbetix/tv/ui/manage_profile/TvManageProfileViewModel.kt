/*
 * Loads the avatar list and the locally stored user for a profile editing screen, and saves a new
 * name and avatar. The init block fetches avatars first and reads the local user only after that
 * succeeds. Results are published through read-only state flows. saveProfile sends the chosen
 * avatar id and the name, then sets saved to true on success; failures go to handleError.
 */
package com.talbetix.tv.ui.manage_profile

import com.talbetix.domain.model.Avatar
import com.talbetix.domain.usecase.avatar.GetAvatarsUseCase
import com.talbetix.domain.usecase.user.UpdateAvatarUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import model.RegisterResult
import com.talbetix.domain.usecase.user.GetLocalUserUseCase

class TvManageProfileViewModel(
    private val getAvatarsUseCase: GetAvatarsUseCase,
    private val getLocalUserUseCase: GetLocalUserUseCase,
    private val updateAvatarUseCase: UpdateAvatarUseCase
) : BaseViewModel() {

    private val _avatars = MutableStateFlow<List<Avatar>>(emptyList())
    val avatars = _avatars.asStateFlow()

    private val _profile = MutableStateFlow<RegisterResult?>(null)
    val profile = _profile.asStateFlow()

    private val _saved = MutableStateFlow(false)
    val saved = _saved.asStateFlow()

    init {
        launchVM(showLoading = true) {
            getAvatarsUseCase()
                .onSuccess {
                    _avatars.value = it

                    // The profile stays null if the avatar fetch fails or no local user is stored.
                    getLocalUserUseCase()?.let { user ->
                        _profile.value = user
                    }
                }
                .onFailure { handleError(it) }
        }
    }

    fun saveProfile(name: String, avatar: Avatar?) {
        launchVM {
            // A name of only whitespace, such as "  ", skips the update and saved stays false;
            // otherwise the untrimmed name is sent.
            if (name.trim().isEmpty()) return@launchVM

            updateAvatarUseCase(avatar?.id, name)
                .onSuccess {
                    // Nothing here resets saved, so it stays true after the first successful save.
                    _saved.value = true
                }
                .onFailure { handleError(it) }
        }
    }

}
