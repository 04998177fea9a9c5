/*
 * Supplies the list of avatars as a Resource, either success or error.
 */
package repository

import com.talbetix.data.model.response.ListAvatarsResponse
import resource.Resource

interface AvatarRepository {
    suspend fun getAvatars(): Resource<ListAvatarsResponse>
}
