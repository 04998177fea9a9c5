/*
 * Reads the version settings (version code, enabled flag and download URL) from a full URL.
 */
package api

import com.talbetix.data.model.response.VersionSettingsResponse
import retrofit2.http.GET
import retrofit2.http.Url

interface TextApi {
    @GET
    suspend fun getVersionSettings(@Url url: String): VersionSettingsResponse
}
