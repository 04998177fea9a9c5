package com.talbetix.domain.model

data class Season(
    val id: Long,
    val number: Int,
    val episodes: List<Episode>
) {
    val watched get() = episodes.any { it.watched }
    val isCurrentSeason get() = episodes.any { it.isCurrent }

    fun seasonNumber() = number.toString()
}

/** runtime in minutes; time the saved position and progressMs where to resume (null: start). */
data class Episode(
    val id: Long,
    val seasonId: Long,
    val number: Long,
    val runtime: Int,
    val time: Long,
    val progressMs: Long?,
    val watched: Boolean,
    val isCurrent: Boolean
)
