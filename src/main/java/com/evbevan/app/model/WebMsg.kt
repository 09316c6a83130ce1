/*
 * A kotlinx.serialization data class holding one record, where id, conv, out, at and type are
 * required and every other field is optional.
 */
package com.evbevan.app.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the decoded input and then take their default value,
 * either null or false.
 */
@Serializable
data class WebMsg(
    val id: String,
    val conv: String,
    val out: Boolean,
    val at: Long,
    val type: String,
    val text: String? = null,
    val name: String? = null,
    val kind: String? = null,
    val fileName: String? = null,
    val group: Boolean = false,
    val convName: String? = null,
    val edited: Boolean = false,
    val fileId: String? = null,
    val fileKey: String? = null,
    val fileNonce: String? = null,
    val fileHost: String? = null,
    val fileMime: String? = null,
    val fileSize: Long? = null,
    val durMs: Long? = null,
    val thumb: String? = null,
    val st: String? = null,
)
