/*
 * Holds one page of movies with its page number and page size.
 */
package model

data class MoviePage<T>(val page: Int, val perPage: Int, val movies: List<T>)
