/*
 * Reports whether a user is signed in by asking UserRepository.isLoggedIn.
 */
package auth

import repository.UserRepository

class CheckLoginUseCase(private val userRepository: UserRepository) {
    operator fun invoke() = userRepository.isLoggedIn()
}
