package credentials

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import preference.EncryptedPreference

/** The saved username and password, blank when none are saved. */
class SavedCredentials(private val preference: EncryptedPreference) {
    suspend fun get(): Pair<String, String> = withContext(Dispatchers.IO) {
        preference.sharedPreferences.run {
            Pair(getString("saved_username", "")!!, getString("saved_password", "")!!)
        }
    }
}
