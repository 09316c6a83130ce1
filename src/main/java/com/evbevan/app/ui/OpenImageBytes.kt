package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage

/** Download and decrypt an image message. */
suspend fun openImageBytes(msg: StoredMessage): ByteArray? =
    EvbevanCore.downloadAndDecryptFile(msg)
