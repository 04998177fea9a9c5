/*
 * Kinds of movie list page: popular, top rated and new movies.
 */
package com.talbetix.domain.type

enum class PageType {
    POPULAR,
    TOP_RATED,
    NEW_MOVIES
}
