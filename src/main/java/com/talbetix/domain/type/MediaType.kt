package com.talbetix.domain.type

/** value is the type as the API's paths and queries name it. */
enum class MediaType(val value: String) {
    MOVIE("movie"),
    TV_SERIES("tv")
}
