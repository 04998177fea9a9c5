/*
 * Picks the binding class for an inflated view by its layout resource id, so each of the twelve TV
 * fragment layouts gets its own binding wrapped around that view.
 */
package androidx.databinding

import android.view.View
import com.talbetix.tv.R
import com.talbetix.tv.databinding.*

/**
 * Maps a layout to its binding class, as the mapper a data-binding build generates does.
 */
class DataBinderMapperImpl {
    // Only the listed ids are known, and any other layout id throws IllegalArgumentException
    // instead of returning null. A new layout needs its own branch here before it can be bound.
    fun getDataBinder(view: View, layoutId: Int): ViewDataBinding = when (layoutId) {
        R.layout.fragment_tv_splash -> FragmentTvSplashBinding(view)
        R.layout.fragment_tv_login -> FragmentTvLoginBinding(view)
        R.layout.fragment_tv_code_login -> FragmentTvCodeLoginBinding(view)
        R.layout.fragment_tv_register -> FragmentTvRegisterBinding(view)
        R.layout.fragment_tv_profile -> FragmentTvProfileBinding(view)
        R.layout.fragment_tv_manage_profile -> FragmentTvManageProfileBinding(view)
        R.layout.fragment_tv_change_password -> FragmentTvChangePasswordBinding(view)
        R.layout.fragment_tv_contact -> FragmentTvContactBinding(view)
        R.layout.fragment_tv_rows -> FragmentTvRowsBinding(view)
        R.layout.fragment_tv_movie_detail -> FragmentTvMovieDetailBinding(view)
        R.layout.fragment_tv_episode_list -> FragmentTvEpisodeListBinding(view)
        R.layout.fragment_tv_setting_player -> FragmentTvSettingPlayerBinding(view)
        else -> throw IllegalArgumentException("No binding for layout $layoutId")
    }
}
