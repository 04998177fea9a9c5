/*
 * Base fragment for TV screens that inflates a data-binding layout and reflects a BaseViewModel's
 * loading state and UI events on screen. onCreateView inflates layoutResId, ties the binding to
 * the view lifecycle, and starts collectors for viewModel.loading and viewModel.uiEvents. It then
 * makes this fragment the click listener of getFocusableViews and calls initViews. Clicks reach
 * onViewClicked only while the fragment is resumed and the view model is not loading. Navigation
 * helpers swallow exceptions, and messages go to a hosting TvBaseActivity.
 */
package com.talbetix.tv.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.talbetix.tv.TvApplication
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Base fragment for TV screens: data binding, click handling, loading and message events, and safe navigation
 */
abstract class TvBaseFragment<V : BaseViewModel, B : ViewDataBinding> : Fragment(), View.OnClickListener {

    companion object {
        fun TvBaseFragment<*, *>.navigateUp() {
            findNavController().navigateUp()
        }
    }

    lateinit var binding: B
    private var clicksEnabled = true

    /**
     * Layout resource is mandatory
     */
    protected abstract val layoutResId: Int

    /**
     * ViewModel is mandatory
     */
    protected abstract val viewModel: V

    /**
     * Any ViewModel this fragment obtains through its default provider is built by the application
     * container's factory.
     */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = TvApplication.instance.container.viewModelFactory

    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, layoutResId, container, false)
        binding.lifecycleOwner = viewLifecycleOwner

        viewLifecycleOwner.lifecycleScope.launch {
            // The collectors follow the fragment's own lifecycle at CREATED, inside a scope that
            // ends when the view is destroyed.
            this@TvBaseFragment.repeatOnLifecycle(Lifecycle.State.CREATED) {
                launch {
                    // StateFlow emits its current value on collection, so onLoadingChanged gets
                    // the present state right away; collectLatest cancels an unfinished call when
                    // a newer value arrives.
                    viewModel.loading.asStateFlow().collectLatest { onLoadingChanged(it) }
                }

                launch {
                    viewModel.uiEvents.collectLatest {
                        // Every event is shown with visible set to true.
                        showUiText(it, true)
                    }
                }
            }
        }

        // Listeners are set before initViews runs, so initViews can still replace them.
        getFocusableViews(binding).forEach { it.setOnClickListener(this) }
        initViews()
        return binding.root
    }

    /**
     * Blocks focus on this fragment's views while [menuVisible] is true
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        // Before the view exists, the safe cast yields null and focusability is left unchanged.
        if (menuVisible) {
            (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        } else {
            (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        }
    }

    final override fun onPause() {
        super.onPause()
        // Clicks stay ignored from pause until the next onResume; this method is final so
        // subclasses cannot skip it.
        clicksEnabled = false
    }

    override fun onResume() {
        super.onResume()
        clicksEnabled = true
    }

    final override fun onClick(v: View?) {
        // A click arriving while loading is true is dropped, not queued.
        if (clicksEnabled && !viewModel.loading.value && v != null)
            onViewClicked(v.id)
    }

    /**
     * Invoked when views on the screen is clicked
     */
    protected open fun onViewClicked(id: Int) {}

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        onViewReady()
    }

    protected open fun onViewReady() {}

    /**
     * Views that get this fragment as their click listener
     */
    protected open fun getFocusableViews(binding: B): List<View> = emptyList()

    /**
     * Override to perform more actions when loading changes
     */
    protected open fun onLoadingChanged(loading: Boolean) {}

    /**
     * Initialize views for the screen
     */
    protected abstract fun initViews()

    protected fun navigateTo(navId: Int) {
        // Any exception from the navigation call is swallowed, so a failed navigation leaves the
        // screen unchanged and reports nothing.
        try {
            findNavController().navigate(navId, null)
        } catch (e: Exception) {
            // do nothing
        }
    }

    protected fun navigateWithDirections(direction: NavDirections) {
        try {
            findNavController().navigate(direction)
        } catch (e: Exception) {
            // do nothing
        }
    }

    /**
     * Shows the message through the hosting [TvBaseActivity], if there is one
     */
    protected open fun showUiText(uiText: UiEvent, visible: Boolean) {
        (requireActivity() as? TvBaseActivity)?.showUiText(uiText, visible)
    }
}
