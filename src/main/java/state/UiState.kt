package state

/**
 * Not a data class: every new UiState differs from the last, so an equal value still reaches the screen.
 */
class UiState<T>(val state: T)
