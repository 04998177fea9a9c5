// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime is not served): only the members the app calls.
package androidx.databinding

import android.view.View
import androidx.lifecycle.LifecycleOwner

abstract class ViewDataBinding(val root: View) {
    var lifecycleOwner: LifecycleOwner? = null
}
