package com.talbetix.domain.usecase.user

import mapper.LoginMapper
import model.RegisterResult
import repository.UserRepository

/** The signed-in user from the stored login, without a request; null for a guest. */
class GetLocalUserUseCase(
    private val userRepository: UserRepository,
    private val loginMapper: LoginMapper
) {
    operator fun invoke(): RegisterResult? = userRepository.getCachedLogin()?.let(loginMapper::map)
}
