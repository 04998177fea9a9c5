package model

import com.squareup.moshi.JsonClass

/** The player's settings kept between runs. */
@JsonClass(generateAdapter = true)
data class GeneralSettings(var subtitleLanguage: String = "")
