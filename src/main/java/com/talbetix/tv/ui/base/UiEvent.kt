package com.talbetix.tv.ui.base

sealed class UiEvent {
    data class ResourceMessage(val resId: Int) : UiEvent()
    data class Message(val text: String) : UiEvent()
    data class Error(val text: String) : UiEvent()
}
