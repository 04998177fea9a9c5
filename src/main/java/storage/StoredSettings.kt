package storage

import com.talbetix.data.model.response.LoginResponse
import com.talbetix.tv.R
import endpoint.ApiEndpoints

object StoredSettings {
    /** The API base URL stored under baseUrlKey(), else the default_base_url resource; ends with "/". */
    fun baseUrl(prefs: AppPreferences): String =
        (prefs.sharedPreferences.getString(ApiEndpoints.baseUrlKey(), null)
            ?: prefs.context.getString(R.string.default_base_url)).let { if (it.endsWith("/")) it else "$it/" }

    /** The stored login, or null when none is stored or it does not parse. */
    fun login(prefs: AppPreferences): LoginResponse? =
        prefs.sharedPreferences.getString(ApiEndpoints.loginKey(), "").takeUnless { it.isNullOrEmpty() }
            ?.let { runCatching { prefs.moshi.adapter(LoginResponse::class.java).fromJson(it) }.getOrNull() }
}
