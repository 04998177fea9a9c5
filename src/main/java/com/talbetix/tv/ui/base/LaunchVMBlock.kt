package com.talbetix.tv.ui.base

import com.talbetix.tv.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import logging.ErrorLogger

/**
 * Runs [block] for launchVM. While it runs, loading is set if showLoading = true.
 * Any failure other than cancellation is recorded and sent to the UI as an unknown error message.
 */
internal suspend fun launchVMBlock(
    scope: CoroutineScope,
    showLoading: Boolean,
    viewModel: BaseViewModel,
    block: suspend (CoroutineScope) -> Unit
) {
    if (showLoading) viewModel.loading.value = true
    try {
        block.invoke(scope)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ErrorLogger.instance.log(e)
        viewModel.sendUiEvent(UiEvent.ResourceMessage(R.string.msg_unknown_error))
    }

    // Also reached after a caught failure, so loading is cleared after an error too.
    if (showLoading) viewModel.loading.value = false
}
