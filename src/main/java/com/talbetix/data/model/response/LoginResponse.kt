package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

/** The stored session: the user and the access and refresh tokens. */
@JsonClass(generateAdapter = true)
data class LoginResponse(var user: UserResponse? = null, val data: TokenData)

@JsonClass(generateAdapter = true)
data class TokenData(val token: TokenValue, val refreshToken: TokenValue)

@JsonClass(generateAdapter = true)
data class TokenValue(var token: String)
