/*
 * Declares account operations. getCachedLogin and isLoggedIn are synchronous reads of the stored
 * session; isFirstRun is also synchronous but returns a Resource. The suspend calls cover login,
 * registration, login by code, logout, password and profile changes, user info and the watch list.
 */
package repository

import com.talbetix.data.model.response.InWatchlistResponse
import com.talbetix.data.model.response.LoginResponse
import com.talbetix.data.model.response.MovieResponse
import com.talbetix.data.model.response.PageDataResponse
import com.talbetix.data.model.response.UserResponse
import resource.Resource
import retrofit2.Response

interface UserRepository {
    fun getCachedLogin(): LoginResponse?
    fun isLoggedIn(): Boolean
    fun isFirstRun(): Resource<Boolean>
    /**
     * Asks which of the given movie ids are in the watch list. The list may contain null ids.
     */
    suspend fun inWatchlist(movieIds: List<Long?>): Resource<InWatchlistResponse>
    suspend fun login(username: String, password: String): Resource<LoginResponse>
    suspend fun changePassword(oldPassword: String, newPassword: String): Resource<Unit>
    suspend fun updateUserInfo(id: Long?, username: String?): Resource<UserResponse>
    suspend fun getWatchList(orderBy: String, page: Int): Resource<PageDataResponse<MovieResponse>>
    suspend fun getUserInfo(): Resource<UserResponse>
    suspend fun register(username: String?, email: String?, password: String?): Resource<LoginResponse>
    suspend fun loginWithCode(code: String): Resource<LoginResponse>
    /**
     * Unlike the other calls, this one wraps the raw Retrofit Response rather than a mapped body.
     */
    suspend fun logout(): Resource<Response<Unit>>
}
