// Stand-in for the data-binding runtime: inflates the layout and asks the app's generated-style mapper for its binding.
package androidx.databinding

import android.view.LayoutInflater
import android.view.ViewGroup

object DataBindingUtil {
    @JvmStatic
    fun <T : ViewDataBinding> inflate(inflater: LayoutInflater, layoutId: Int, parent: ViewGroup?, attachToParent: Boolean): T {
        val view = inflater.inflate(layoutId, parent, attachToParent)
        @Suppress("UNCHECKED_CAST")
        return DataBinderMapperImpl().getDataBinder(if (attachToParent) parent!!.getChildAt(parent.childCount - 1) else view, layoutId) as T
    }
}
