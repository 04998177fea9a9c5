/*
 * Holds one page of watch-list movies and its page number.
 */
package model

data class WatchListPage<T>(val page: Int, val movies: List<T>)
