package model

/** The signed-in user, as login, register and user info give it. */
data class RegisterResult(val id: Long, val name: String, val email: String, val avatarId: Long?)
