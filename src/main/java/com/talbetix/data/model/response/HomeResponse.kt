package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

/**
 * One home row. layout: "featured", "continue", "category" (its movies come in categories) or any
 * other value for a plain row of movies.
 */
@JsonClass(generateAdapter = true)
data class HomeResponse(
    val name: String = "",
    val layout: String = "",
    val movies: List<MovieResponse> = emptyList(),
    val categories: List<HomeResponse> = emptyList()
)
