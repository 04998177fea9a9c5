/*
 * Reads long values from the SharedPreferences instance it is given.
 */
package preference

import android.content.SharedPreferences

class EncryptedPreference(val sharedPreferences: SharedPreferences) {
    fun get(key: String, default: Long): Long = sharedPreferences.getLong(key, default)
}
