package androidx.lifecycle

import com.talbetix.data.model.response.LoginResponse
import com.talbetix.tv.R
import endpoint.ApiEndpoints
import storage.AppPreferences

object l0_2 {
    /** The API base URL stored under baseUrlKey(), else the default_base_url resource; ends with "/". */
    fun d(prefs: AppPreferences): String =
        (prefs.sharedPreferences.getString(ApiEndpoints.baseUrlKey(), null)
            ?: prefs.context.getString(R.string.default_base_url)).let { if (it.endsWith("/")) it else "$it/" }

    /** The stored login, or null when none is stored or it does not parse. */
    fun e(prefs: AppPreferences): LoginResponse? =
        prefs.sharedPreferences.getString(ApiEndpoints.loginKey(), "").takeUnless { it.isNullOrEmpty() }
            ?.let { runCatching { prefs.moshi.adapter(LoginResponse::class.java).fromJson(it) }.getOrNull() }
}
