/*
 * Loads the avatars and turns each response item into an Avatar with the same id and URL, returned
 * as a Result through mapResource.
 */
package com.talbetix.domain.usecase.avatar

import com.talbetix.domain.model.Avatar
import repository.AvatarRepository
import util.mapResource

class GetAvatarsUseCase(private val avatarRepository: AvatarRepository) {
    suspend operator fun invoke(): Result<List<Avatar>> =
        avatarRepository.getAvatars().mapResource { res -> res.items.map { Avatar(it.id, it.url) } }
}
