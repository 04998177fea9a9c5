/*
 * Maps API responses to domain values: user and login responses to RegisterResult, and version
 * settings to LatestVersion.
 */
package mapper

import com.talbetix.data.model.response.LoginResponse
import com.talbetix.data.model.response.UserResponse
import com.talbetix.data.model.response.VersionSettingsResponse
import com.talbetix.domain.model.LatestVersion
import model.RegisterResult

class UserMapper : Mapper<UserResponse, RegisterResult> {
    override fun map(i: UserResponse) = RegisterResult(i.id, i.username, i.email, i.avatarId)
}

class LoginMapper : Mapper<LoginResponse, RegisterResult> {
    private val userMapper = UserMapper()

    /**
     * A login with no user object is mapped from a default UserResponse, so null user data does
     * not stop the mapping.
     */
    override fun map(i: LoginResponse) = userMapper.map(i.user ?: UserResponse())
}

class LatestVersionMapper : Mapper<VersionSettingsResponse, LatestVersion> {
    override fun map(i: VersionSettingsResponse) = LatestVersion(i.versionCode, i.isEnabled, i.downloadUrl)
}
