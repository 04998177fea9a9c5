/*
 * Shows a player settings panel that lists either subtitle choices or stream qualities, depending
 * on a SettingType passed in the arguments. The panel shares TvPlayerViewModel with the host
 * activity, so a pick goes straight to playback and the current choice is read back to highlight
 * it. It should be built through newInstance so that the argument exists.
 */
package com.talbetix.tv.ui.player.setting_player

import android.os.Build
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.talbetix.domain.model.SubtitleSource
import com.talbetix.domain.type.Quality
import com.talbetix.tv.R
import com.talbetix.tv.databinding.FragmentTvSettingPlayerBinding
import com.talbetix.tv.ui.base.TvBaseFragment
import com.talbetix.tv.ui.player.TvPlayerActivity
import com.talbetix.tv.ui.player.TvPlayerViewModel

class TvSettingPlayerFragment :
    TvBaseFragment<TvPlayerViewModel, FragmentTvSettingPlayerBinding>() {

    companion object Factory {
        /**
         * The key used here must match the one initViews reads back.
         */
        fun newInstance(type: TvPlayerActivity.SettingType) = TvSettingPlayerFragment().apply {
            arguments = bundleOf("EXTRA_TYPE" to type)
        }
    }

    /**
     * Scoped to the activity, so this is the same instance the player uses.
     */
    override val viewModel: TvPlayerViewModel by activityViewModels()

    override val layoutResId: Int
        get() = R.layout.fragment_tv_setting_player

    private val qualitiesAdapter by lazy {
        QualityAdapter(onItemClick = { quality ->
            viewModel.changeQuality(quality)
        })
    }

    private val subtitleAdapter by lazy {
        SubtitleAdapter { source ->
            viewModel.changeLanguage(source)
        }
    }

    override fun initViews() {
        // API 33 and later use the typed overload, and older versions use a safe cast. A missing
        // argument gives null, which falls through to the quality list.
        val type: TvPlayerActivity.SettingType? = if (Build.VERSION.SDK_INT >= 33) arguments?.getSerializable(
            "EXTRA_TYPE",
            TvPlayerActivity.SettingType::class.java
        )
        else arguments?.getSerializable("EXTRA_TYPE") as? TvPlayerActivity.SettingType
        if (type == TvPlayerActivity.SettingType.SUBTITLE) {
            binding.optionList.adapter = subtitleAdapter
            binding.titleText.setText(R.string.title_subtitle)
            subtitleAdapter.submitList(viewModel.subtitles?.toMutableList()?.apply {
                // This entry at position 0 lets the user turn subtitles off; id -1 keeps it apart
                // from real sources. If subtitles is null, the adapter receives null and
                // this entry is not added.
                val noSub = SubtitleSource(-1, 0, "", "", "", false)
                add(0, noSub)
            })
            // The current subtitle is matched using both the selected id and the saved language
            // setting.
            subtitleAdapter.select(
                id = viewModel.selectedSubtitleId,
                lang = viewModel.settings.subtitleLanguage
            )
        } else {
            binding.optionList.adapter = qualitiesAdapter
            binding.titleText.setText(R.string.title_quality)
            // AUTO always comes first, and the others are added in the order FHD, HD, SDP, SD only
            // when they have URLs. For example, a source with only HD and SD URLs gives AUTO, HD,
            // SD, and with no source the list is just AUTO.
            val qualities = viewModel.episodeSource?.streamSource()?.let {
                mutableListOf(Quality.AUTO).apply {
                    if (it.fhdUrls().isNotEmpty()) add(Quality.FHD)
                    if (it.hdUrls().isNotEmpty()) add(Quality.HD)
                    if (it.sdpUrls().isNotEmpty()) add(Quality.SDP)
                    if (it.sdUrls().isNotEmpty()) add(Quality.SD)
                }
            } ?: listOf(Quality.AUTO)
            qualitiesAdapter.submitList(qualities)
            qualitiesAdapter.select(viewModel.quality)
        }
        binding.closeButton.setOnClickListener(DismissClickListener(this))
    }
}
