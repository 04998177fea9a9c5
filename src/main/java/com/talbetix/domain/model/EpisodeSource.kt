/*
 * Playable data for one episode, with helpers that pick stream URLs by quality. StreamSource is
 * made only for a source with at least one stream, and it offers one filtered list per quality.
 */
package com.talbetix.domain.model

import com.talbetix.domain.type.Quality

/** duration in milliseconds. */
data class EpisodeSource(
    val movieId: Long,
    val episodeId: Long,
    val season: Int,
    val episode: Int,
    val duration: Long,
    val streamUrls: List<StreamUrl>,
    val subtitles: List<SubtitleSource>?
) {
    /**
     * AUTO returns every URL, and any other quality keeps only the matching ones. For example, FHD
     * over [FHD, HD] gives one URL, and SD over the same list gives an empty list.
     */
    fun getStreamUrls(quality: Quality) =
        if (quality == Quality.AUTO) streamUrls else streamUrls.filter { it.quality == quality }

    /** Null when there is no stream at all. */
    fun streamSource() = if (streamUrls.isEmpty()) null else StreamSource(this)
}

/**
 * Each method filters on every call, so the result follows the wrapped source's current list.
 */
class StreamSource(private val source: EpisodeSource) {
    fun fhdUrls() = source.getStreamUrls(Quality.FHD)
    fun hdUrls() = source.getStreamUrls(Quality.HD)
    fun sdpUrls() = source.getStreamUrls(Quality.SDP)
    fun sdUrls() = source.getStreamUrls(Quality.SD)
}

data class StreamUrl(val url: String = "", val quality: Quality = Quality.AUTO)

data class SubtitleSource(
    val id: Long,
    val episodeId: Long,
    val language: String,
    val label: String,
    val url: String,
    val isDefault: Boolean
)
