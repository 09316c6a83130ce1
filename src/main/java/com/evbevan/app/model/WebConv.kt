/*
 * Serializable record where id and name are required, while missing group becomes false and
 * missing avatar becomes null.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class WebConv(
    val id: String,
    val name: String,
    val group: Boolean = false,
    val avatar: String? = null,
)
