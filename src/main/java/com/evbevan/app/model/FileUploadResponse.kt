/*
 * Serializable result carrying the identifier of an uploaded file.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

@Serializable
data class FileUploadResponse(
    val fileId: String
)
