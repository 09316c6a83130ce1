package com.evbevan.app.model

import kotlinx.serialization.Serializable

/** A group invite. */
@Serializable
data class GroupInvite(
    val v: Int = 1,
    /** Group id. */
    val gid: String,
    /** Group display name. */
    val gname: String,
    /** Invite id. */
    val iid: String,
    /** Expiry. */
    val exp: Long,
    /** Admin's contact card. */
    val admin: ContactCard,
)
