/*
 * One page of items with its page number, and both keys are required.
 */
package com.talbetix.data.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageDataResponse<T>(val items: List<T>, val page: Int)
