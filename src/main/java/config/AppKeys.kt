package config

/** The project's own plain key names and formats. */
object AppKeys {
    const val ipKey = "ip_country"
    const val timeKey = "settings_checked_at"
    const val suffix = "TV"

    fun networkFileName() = "network_state"
    fun logKey() = "device_info"
    fun logFormat() = "country=%s, timezone=%s, time=%s"
    fun logExtra() = "device_info_extra"
}
