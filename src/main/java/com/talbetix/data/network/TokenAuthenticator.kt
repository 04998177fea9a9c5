/*
 * Handles HTTP 401 responses for OkHttp by either resending the request with the stored access
 * token or obtaining new tokens from a refresh endpoint. authenticate runs under a Mutex inside
 * runBlocking, so concurrent 401s are handled one at a time. Each call reads the stored login
 * through StoredSettings and compares its token with the failed request's Authorization header. It
 * then resends with the stored token, refreshes through refreshToken and saves the result with
 * saveTokens, or throws ExpireException. The Retrofit service used for the refresh is built lazily
 * on the same OkHttpClient.
 */
package com.talbetix.data.network

import androidx.core.content.edit
import storage.StoredSettings
import api.ApiService
import com.talbetix.common.exception.ApiException
import com.talbetix.common.exception.ExpireException
import com.talbetix.data.model.request.RefreshTokenRequest
import com.talbetix.data.model.response.LoginResponse
import com.talbetix.data.model.response.RefreshTokenResponse
import com.squareup.moshi.Moshi
import endpoint.ApiEndpoints
import java.net.HttpURLConnection
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.Authenticator
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import storage.AppPreferences
import resource.Resource
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class TokenAuthenticator(
    private val storage: AppPreferences,
    private val client: OkHttpClient
) : Authenticator {
    /**
     * Serializes authenticate so only one refresh runs at a time; a call waiting here then
     * compares its header against tokens saved by the call before it.
     */
    private val mutex = Mutex()

    companion object {
        // Writes the given tokens into the stored login and persists it again.
        fun saveTokens(
            authenticator: TokenAuthenticator,
            accessToken: String,
            refreshToken: String
        ) {
            // The null-checked chain leaves the token fields untouched when the login or any
            // nested part is missing, and the object is serialized back under the login key either
            // way.
            val tokens = StoredSettings.login(authenticator.storage)
            tokens?.data?.token?.token = accessToken
            tokens?.data?.refreshToken?.token = refreshToken

            authenticator.storage.sharedPreferences.edit {
                putString(ApiEndpoints.loginKey(), authenticator.storage.moshi.adapter(LoginResponse::class.java).toJson(tokens))
            }
        }
    }

    /**
     * Parsed from the stored JSON at construction; a missing, empty or unparsable value gives
     * null. authenticate reassigns it from StoredSettings before reading it.
     */
    private var login: LoginResponse? = storage.sharedPreferences.getString(ApiEndpoints.loginKey(), "")
        .takeIf { !(it.isNullOrEmpty()) }
        ?.let {
            runCatching {
                storage.moshi.adapter(LoginResponse::class.java).fromJson(it)
            }.getOrNull()
        }

    /**
     * Created on first use, so the base URL is read when the first refresh happens.
     */
    private val service: ApiService by lazy {
        Retrofit.Builder()
            .baseUrl(StoredSettings.baseUrl(storage))
            .addConverterFactory(
                Moshi.Builder()
                    .build().let {
                        MoshiConverterFactory.create(it)
                    }
            )
            .client(client)
            .build()
            .create(ApiService::class.java)
    }

    override fun authenticate(route: Route?, response: Response): Request? = runBlocking {
        mutex.withLock {
            // Returning null from an Authenticator tells OkHttp not to retry, so non-401 responses
            // pass through unchanged.
            if (response.code != HttpURLConnection.HTTP_UNAUTHORIZED) {
                return@withLock null
            }

            login = StoredSettings.login(storage)
            // With token type T and stored token abc this is "T abc"; a missing token produces the
            // text "null" after the type.
            val newAuth = "${ApiEndpoints.tokenType()} ${login?.data?.token?.token}"
            val currentAuth = response.request.header("Authorization")

            // Requests sent without an Authorization header are not retried.
            if (currentAuth == null) {
                return@withLock null
            }

            // The stored token differs from the one this request used: retry with the stored one.
            if (currentAuth != newAuth) {
                // Writes the current stored tokens back unchanged before the request is resent
                // with them.
                login?.data?.let { saveTokens(this@TokenAuthenticator, it.token.token, it.refreshToken.token) }
                return@withLock response.request.newBuilder()
                    .removeHeader("Authorization")
                    .addHeader("Authorization", newAuth)
                    .build()
            }

            // Reached only when the request already carried the stored token, meaning that token
            // itself was rejected.
            val refreshToken = login?.data?.refreshToken?.token

            when (val refreshResponse = refreshToken(refreshToken)) {
                is Resource.ResourceSuccess -> {
                    val data = refreshResponse.data
                    saveTokens(this@TokenAuthenticator, data.data.token.token, data.data.refreshToken.token)
                    val newRequest = response.request.newBuilder()
                        .removeHeader("Authorization")
                        .addHeader("Authorization", "${ApiEndpoints.tokenType()} ${data.data.token.token}")
                        .build()

                    return@withLock newRequest
                }
                is Resource.ResourceError -> {
                    // A refused refresh (ExpireException) drops the stored login, so later reads find
                    // no session; any other failure keeps it. The exception leaves authenticate and
                    // fails the request.
                    if (refreshResponse.error is ExpireException) {
                        storage.sharedPreferences.edit { remove(ApiEndpoints.loginKey()) }
                    }
                    throw ExpireException()
                }
            }
        }
    }

    /**
     * A null refresh token becomes an ExpireException without any network call, which makes
     * authenticate remove the stored login.
     */
    private fun refreshToken(refreshToken: String?): Resource<RefreshTokenResponse> = runBlocking {
        if (refreshToken == null) {
            Resource.ResourceError(ExpireException())
        } else {
            try {
                // Posts to the full refresh URL built from the stored base URL and endpoint path,
                // not to a path relative to the Retrofit base.
                val response = service.refresh(
                    "${StoredSettings.baseUrl(storage)}${ApiEndpoints.refreshTokenUrl()}",
                    RefreshTokenRequest(refreshToken)
                )

                Resource.ResourceSuccess(response)
            } catch (e: Exception) {
                when {
                    // Only a 401 from the refresh call means the refresh token was rejected. Any
                    // other failure becomes an ApiException, which keeps the session above.
                    e is HttpException && e.code() == HttpURLConnection.HTTP_UNAUTHORIZED -> Resource.ResourceError(ExpireException())
                    else -> Resource.ResourceError(ApiException(""))
                }
            }
        }
    }
}
