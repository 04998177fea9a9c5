/*
 * Implements the user repository on top of a remote API, shared preferences and a watch-list DAO.
 * Login, registration and code login store the returned LoginResponse as JSON under
 * ApiEndpoints.loginKey(), and getCachedLogin reads it back. isLoggedIn, logout and the user-info
 * updates all depend on that cache. Each network call builds its URL from StoredSettings.baseUrl
 * plus an ApiEndpoints path and runs inside DataUtils.handleApi. updateUserInfo and getUserInfo
 * rewrite only the user part of the cached login, and logout deletes the cached entry.
 */
package com.talbetix.data.repository.implement

import storage.StoredSettings
import com.talbetix.common.exception.ExpireException
import com.talbetix.data.model.request.ChangePasswordRequest
import com.talbetix.data.model.request.LoginCodeRequest
import com.talbetix.data.model.request.LoginRequest
import com.talbetix.data.model.request.LogoutRequest
import com.talbetix.data.model.request.RegisterRequest
import com.talbetix.data.model.request.UpdateUserInfoRequest
import com.talbetix.data.model.response.InWatchlistResponse
import com.talbetix.data.model.response.LoginResponse
import com.talbetix.data.model.response.MovieResponse
import com.talbetix.data.model.response.PageDataResponse
import com.talbetix.data.model.response.UserInfoResponse
import com.talbetix.data.model.response.UserResponse
import com.talbetix.data.utils.DataUtils
import endpoint.ApiEndpoints
import resource.Resource
import storage.AppPreferences
import dao.WatchListDao
import api.ApiService
import repository.UserRepository
import retrofit2.HttpException
import retrofit2.Response

class UserRepositoryImpl(
    private val api: ApiService,
    private val preferences: AppPreferences,
    private val watchListDao: WatchListDao
) : UserRepository {

    /**
     * Returns null both when nothing is stored (the "" default) and when the stored JSON cannot be
     * parsed, because runCatching turns a parse exception into null.
     */
    override fun getCachedLogin(): LoginResponse? {
        val cached = preferences.sharedPreferences.getString(ApiEndpoints.loginKey(), "") ?: ""
        if (cached.isEmpty()) return null
        return runCatching {
            preferences.moshi.adapter(LoginResponse::class.java).fromJson(cached)
        }.getOrNull()
    }

    /**
     * Only checks that a parsable login is cached. It makes no network call and does not look at
     * token expiry.
     */
    override fun isLoggedIn(): Boolean {
        return getCachedLogin() != null
    }

    /**
     * The read happens before the flag is written false, so only the first call after the key is
     * absent returns true. Every later call returns false.
     */
    override fun isFirstRun(): Resource<Boolean> {
        val firstRun = preferences.sharedPreferences.getBoolean("FIRST_RUN", true)
        preferences.sharedPreferences.edit().putBoolean("FIRST_RUN", false).apply()
        return Resource.ResourceSuccess(firstRun)
    }

    /**
     * Passes the movie ids through as given, nulls included, and wraps the decoded response
     * unchanged.
     */
    override suspend fun inWatchlist(movieIds: List<Long?>): Resource<InWatchlistResponse> =
        DataUtils.handleApi {
            val resp =
                api.inWatchlist("${StoredSettings.baseUrl(preferences)}${ApiEndpoints.inWatchlistPath()}", movieIds)
            return@handleApi Resource.ResourceSuccess(resp)
        }

    override suspend fun login(username: String, password: String): Resource<LoginResponse> =
        DataUtils.handleApi {
            val resp =
                api.login(
                    "${StoredSettings.baseUrl(preferences)}${ApiEndpoints.loginPath()}",
                    LoginRequest(username, password)
                )
            // Overwrites any earlier cached login, so the newest session is what getCachedLogin
            // and logout use.
            preferences.sharedPreferences.edit()
                .putString(
                    ApiEndpoints.loginKey(),
                    preferences.moshi.adapter(LoginResponse::class.java).toJson(resp)
                )
                .apply()
            return@handleApi Resource.ResourceSuccess(resp)
        }

    override suspend fun changePassword(
        oldPassword: String,
        newPassword: String
    ): Resource<Unit> = DataUtils.handleApi {
        val resp =
            api.changePassword(
                "${StoredSettings.baseUrl(preferences)}${ApiEndpoints.changePasswordPath()}",
                ChangePasswordRequest(oldPassword, newPassword)
            )
        // A non-2xx status does not throw from the Response-returning call by itself. Throwing
        // HttpException here hands it to handleApi like the other endpoints' failures.
        if (!resp.isSuccessful) {
            throw HttpException(resp)
        } else {
            return@handleApi Resource.ResourceSuccess(Unit)
        }
    }

    override suspend fun updateUserInfo(id: Long?, username: String?): Resource<UserResponse> =
        DataUtils.handleApi {
            val resp =
                api.updateUserInfo(
                    "${StoredSettings.baseUrl(preferences)}${ApiEndpoints.updateUserInfoPath()}",
                    UpdateUserInfoRequest(id, username)
                )
            // update cache
            val oldLogin = getCachedLogin()
            // With no cached login the assignment is skipped and oldLogin stays null.
            oldLogin?.user = resp
            preferences.sharedPreferences.edit()
                .putString(
                    ApiEndpoints.loginKey(),
                    preferences.moshi.adapter(LoginResponse::class.java).toJson(oldLogin)
                )
                .apply()
            return@handleApi Resource.ResourceSuccess(resp)
        }

    override suspend fun getWatchList(
        orderBy: String,
        page: Int
    ): Resource<PageDataResponse<MovieResponse>> =
        DataUtils.handleApi {
            // The page size is fixed at 30, so page n covers items 30*(n-1)+1 to 30*n if pages
            // start at 1.
            val resp = api.getWatchList(
                "${StoredSettings.baseUrl(preferences)}${ApiEndpoints.watchListPath()}",
                orderBy,
                page,
                30
            )
            return@handleApi Resource.ResourceSuccess(resp)
        }

    override suspend fun getUserInfo(): Resource<UserResponse> =
        DataUtils.handleApi {
            val resp: UserInfoResponse =
                api.getUserInfo("${StoredSettings.baseUrl(preferences)}${ApiEndpoints.userInfoPath()}")
            // update cache
            val oldLogin = getCachedLogin()
            // Same cache merge as updateUserInfo, but the new user is taken from the wrapper's
            // user field.
            oldLogin?.user = resp.user
            preferences.sharedPreferences.edit()
                .putString(
                    ApiEndpoints.loginKey(),
                    preferences.moshi.adapter(LoginResponse::class.java).toJson(oldLogin)
                )
                .apply()

            // Callers get only the inner user, not the whole UserInfoResponse.
            return@handleApi Resource.ResourceSuccess(resp.user)
        }

    override suspend fun register(
        username: String?,
        email: String?,
        password: String?
    ): Resource<LoginResponse> =
        DataUtils.handleApi {
            val resp =
                api.register("${StoredSettings.baseUrl(preferences)}${ApiEndpoints.registerPath()}",
                    RegisterRequest(username, email, password))
            // Registration also counts as logging in: its response is cached exactly as login's
            // is.
            preferences.sharedPreferences.edit()
                .putString(
                    ApiEndpoints.loginKey(),
                    preferences.moshi.adapter(LoginResponse::class.java).toJson(resp)
                )
                .apply()
            return@handleApi Resource.ResourceSuccess(resp)
        }

    override suspend fun loginWithCode(code: String): Resource<LoginResponse> =
        DataUtils.handleApi {
            val resp =
                api.loginWithCode("${StoredSettings.baseUrl(preferences)}${ApiEndpoints.loginWithCodePath()}",
                    LoginCodeRequest(code))
            preferences.sharedPreferences.edit()
                .putString(
                    ApiEndpoints.loginKey(),
                    preferences.moshi.adapter(LoginResponse::class.java).toJson(resp)
                )
                .apply()
            return@handleApi Resource.ResourceSuccess(resp)
        }

    override suspend fun logout(): Resource<Response<Unit>> =
        DataUtils.handleApi {
            // Without a cached login there is no refresh token to send, so this returns
            // ExpireException and makes no request.
            val login = getCachedLogin()
            login
                ?: return@handleApi Resource.ResourceError(
                    ExpireException()
                )

            // The request carries the cached refresh token. Any HTTP status, error codes included,
            // comes back wrapped in the Response.
            val response = api.logout(
                "${StoredSettings.baseUrl(preferences)}${ApiEndpoints.logoutPath()}",
                LogoutRequest(login.data.refreshToken.token)
            )
            val result = Resource.ResourceSuccess(response)

            // The cache is removed only after api.logout has returned. If the call throws, this
            // line is never reached and the login stays cached.
            preferences.sharedPreferences.edit().remove(ApiEndpoints.loginKey()).apply()

            return@handleApi result
        }
}
