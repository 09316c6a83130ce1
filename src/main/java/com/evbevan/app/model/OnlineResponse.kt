/*
 * Serializable online flag, which decodes to false when the online key is absent.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class OnlineResponse(val online: Boolean = false)
