package util

import mapper.Mapper
import resource.Resource

/** A success's data through mapper; an error becomes a failure with the same exception. */
fun <I, O> Resource<I>.mapResource(mapper: Mapper<I, O>): Result<O> = when (this) {
    is Resource.ResourceSuccess -> Result.success(mapper.map(data))
    is Resource.ResourceError -> Result.failure(error)
}
