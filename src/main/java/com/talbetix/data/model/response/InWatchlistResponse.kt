/*
 * The watch-list ids the server returns from the check, which are null if absent.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InWatchlistResponse(val ids: List<Long>?)
