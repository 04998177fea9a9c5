/*
 * An avatar choice as the app uses it, with its id and image URL.
 */
package com.talbetix.domain.model

data class Avatar(val id: Long, val url: String)
