/*
 * Rebuilds the home rows into the continue-watch flow, refreshing the featured row on the way. It
 * then reconciles the first row with a second continue-watch fetch started in parallel. The list
 * is published once after the first fetch, and again only if the parallel result adds or changes
 * that first row.
 */
package com.talbetix.tv.ui.home

import com.talbetix.tv.ui.browse.RowItem
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import model.HomeRow

internal suspend fun TvHomeViewModel.reloadContinueWatch() {
    // coroutineScope ties the async fetch to this call, so the function returns only after that
    // fetch finishes, and cancelling the caller cancels it.
    coroutineScope {
        val remoteWatch = if (checkLoginUseCase()) {
            async {
                getContinueWatchListUseCase(false)
            }
        } else null

        homeUseCase().onSuccess { rows ->
            val items = arrayListOf<RowItem>()
            var prevFirstDbItem: RowItem? = null

            rows.filterIsInstance<HomeRow.Featured>().let {
                if (it.isNotEmpty()) {
                    _featuredState.value = it.first()
                }
            }

            // Login is checked again here, and this fetch is awaited before the rows are built, so
            // on success its row comes first.
            if (checkLoginUseCase()) {
                getContinueWatchListUseCase(true).onSuccess {
                    val row = it.run { RowItem(movie.name, null, entries) }
                    items += row
                    prevFirstDbItem = row
                }
            }
            rows
                .filter { it !is HomeRow.Featured }
                .forEach {
                    when (it) {
                        is HomeRow.ContinueWatch -> {
                            items += it.run {
                                RowItem(movie.name, null, entries)
                            }
                        }

                        is HomeRow.Movie -> {
                            items += it.run {
                                RowItem(movie.name, movies, null)
                            }
                        }

                        is HomeRow.Category -> {
                            items += it.entries.map { entry ->
                                it.run {
                                    RowItem(movie.name, entry.movies, null)
                                }
                            }
                        }

                        else -> {}
                    }
                }

            // A copy is published each time so the later write of items[0] does not alter a list
            // StateFlow already holds; StateFlow does not emit a value equal to the one it holds.
            _continueWatchState.value = ArrayList(items)

            remoteWatch?.await()?.fold(
                onSuccess = { newRowDetailDto ->
                    val newDbItem = newRowDetailDto.run { RowItem(movie.name, null, entries) }
                    val prevItem = prevFirstDbItem
                    if (prevItem != null) {
                        // For example, with three entries on each side where only the second
                        // position differs, two entries match and 2 is not 3, so the row is
                        // replaced. Three entries against four keeps the earlier row.
                        val prevEntries = prevItem.entries
                        val newEntries = newDbItem.entries
                        // Only replace the local row when both have the same size and some entry differs
                        if (prevEntries == null || newEntries == null ||
                            prevEntries.size != newEntries.size ||
                            prevEntries.filterIndexed { index, entry ->
                                entry.id == newEntries[index].id &&
                                        entry.season == newEntries[index].season &&
                                        entry.episode == newEntries[index].episode &&
                                        entry.position == newEntries[index].position &&
                                        entry.name == newEntries[index].name
                            }.size == newEntries.size
                        ) return@fold

                        items[0] = newDbItem
                        _continueWatchState.value = ArrayList(items)
                    } else {
                        // With no earlier row from the fetch with true, the new row is inserted in
                        // front.
                        items.add(0, newDbItem)
                        _continueWatchState.value = ArrayList(items)
                    }
                },
                onFailure = {}
            )
        }
    }
}
