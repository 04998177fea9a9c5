package com.talbetix.tv.ui.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.talbetix.common.exception.ApiException
import com.talbetix.common.exception.NetworkException
import com.talbetix.tv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import logging.ErrorLogger

abstract class BaseViewModel : ViewModel() {

    val loading = MutableStateFlow(false)

    private val events = Channel<UiEvent>(Channel.BUFFERED)
    val uiEvents: Flow<UiEvent> = events.receiveAsFlow()

    suspend fun sendUiEvent(event: UiEvent) = events.send(event)

    /**
     * An ApiException with a message shows that message; a NetworkException the no-internet text.
     */
    suspend fun handleError(error: Throwable) {
        ErrorLogger.instance.log(error)
        sendUiEvent(
            when {
                error is ApiException && !error.message.isNullOrEmpty() -> UiEvent.Message(error.message!!)
                error is NetworkException -> UiEvent.ResourceMessage(R.string.message_no_internet)
                else -> UiEvent.ResourceMessage(R.string.msg_unknown_error)
            }
        )
    }

    fun launchVM(showLoading: Boolean = false, block: suspend CoroutineScope.() -> Unit): Job =
        viewModelScope.launch { launchVMBlock(this, showLoading, this@BaseViewModel, block) }
}
