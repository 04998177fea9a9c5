/*
 * Drives TV search: loading top searches, a first page for a query, and further pages. Each
 * success replaces the single state value with a SearchState variant carrying the movies. Queries
 * are uppercased with the default locale before reaching the search use case, and each request
 * asks for 50 results per page.
 */
package com.talbetix.tv.ui.search

import androidx.lifecycle.viewModelScope
import com.talbetix.domain.model.Movie
import com.talbetix.domain.usecase.movie.SearchUseCase
import com.talbetix.domain.usecase.movie.TopSearchUseCase
import com.talbetix.tv.ui.base.BaseViewModel
import state.UiState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import java.util.Locale

class TvSearchViewModel(
    private val searchUseCase: SearchUseCase,
    private val topSearchUseCase: TopSearchUseCase
) : BaseViewModel() {
    private val _state = MutableStateFlow<UiState<SearchState>>(UiState(SearchState.Idle))
    val state get() = _state
    private var query = ""
    private var searchJob: Job? = null

    fun loadTopSearch() {
        viewModelScope.launch {
            topSearchUseCase.invoke().onSuccess {
                _state.value = UiState(SearchState.TvTopSearch(it))
            }.onFailure {
                handleError(it)
            }
        }
    }

    fun search(query: String) {
        // Cancelling the earlier job means a slower previous query cannot overwrite the result of
        // a newer one.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // First page, 50 results per page
            searchUseCase.search(query.uppercase(Locale.getDefault()), 1, 50).onSuccess {
                _state.value = UiState(SearchState.TvFirstLoad(it.movies))
            }.onFailure {
                handleError(it)
            }
        }
    }

    /**
     * Runs independently of searchJob, so a later search call does not cancel it.
     */
    fun loadMore(query: String, page: Int) {
        viewModelScope.launch {
            searchUseCase.search(
                query.uppercase(Locale.getDefault()),
                page,
                50
            ).onSuccess {
                _state.value = UiState(SearchState.TvLoadMore(it.movies))
            }
        }
    }

    /**
     * Idle is only the initial value, and every other variant wraps the movie list from one
     * use-case result.
     */
    sealed class SearchState {
        object Idle : SearchState()
        data class TvFirstLoad(val data: List<Movie>) : SearchState()
        data class TvLoadMore(val data: List<Movie>) : SearchState()
        data class TvTopSearch(val data: List<Movie>) : SearchState()
    }
}
