/*
 * A plain list of movies, and the items key must be present to decode.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MovieListResponse(val items: List<MovieResponse>)
