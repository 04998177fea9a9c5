package com.talbetix.tv.ui.base

import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.talbetix.tv.R
import com.talbetix.tv.TvApplication

/** Base of the app's activities: view models come from the app container, messages show as toasts. */
abstract class TvBaseActivity : FragmentActivity() {

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as TvApplication).container.viewModelFactory

    /** Shows [e] as a toast when [visible]; a blank text shows the unknown-error message. */
    open fun showUiText(e: UiEvent, visible: Boolean) {
        if (!visible) return
        val text = when (e) {
            is UiEvent.ResourceMessage -> getString(e.resId)
            is UiEvent.Message -> e.text
            is UiEvent.Error -> e.text
        }
        Toast.makeText(this, text.ifBlank { getString(R.string.msg_unknown_error) }, Toast.LENGTH_LONG).show()
    }
}
