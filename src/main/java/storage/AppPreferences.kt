/*
 * Holds the app's SharedPreferences and the shared Moshi instance as public fields, and other code
 * reads and writes settings straight through them. Only two helpers are provided: a long read and
 * an int write.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import com.squareup.moshi.Moshi
import com.talbetix.data.utils.DataUtils

/** The app's settings and session, in one SharedPreferences file. */
class AppPreferences(val context: Context) {
    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    val moshi: Moshi = DataUtils.moshi

    fun getLong(key: String, default: Long): Long = sharedPreferences.getLong(key, default)

    fun saveSettingIndividual(key: String, value: Int) = sharedPreferences.edit { putInt(key, value) }
}
