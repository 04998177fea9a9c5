package com.talbetix.common.exception

import java.io.IOException

class ApiException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

/** The session has expired; an IOException so that it can leave OkHttp's authenticator. */
class ExpireException : IOException()

class NetworkException(cause: Throwable) : Exception(cause)

class ValidateException(cause: Throwable) : Exception(cause)

class SourceException(message: String) : Exception(message)
