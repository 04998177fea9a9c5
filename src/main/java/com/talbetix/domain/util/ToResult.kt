package com.talbetix.domain.util

import resource.Resource
import util.mapResource

/** Keeps only success or failure; the payload is dropped. */
fun Resource<*>.toResult(): Result<Unit> = mapResource { }
