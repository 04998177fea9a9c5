/*
 * Registers a user with the given email, username and password, and passes the repository's
 * response through the login mapper.
 */
package com.talbetix.domain.usecase.user

import mapper.LoginMapper
import repository.UserRepository
import util.mapResource

class RegisterUseCase(
    private val userRepository: UserRepository,
    private val mapper: LoginMapper
) {
    /**
     * The nullable inputs go to the repository as they are, because nothing here checks them.
     */
    suspend operator fun invoke(email: String?, username: String?, password: String?) =
        userRepository.register(
            username = username,
            email = email,
            password = password
        ).mapResource(mapper)
}
