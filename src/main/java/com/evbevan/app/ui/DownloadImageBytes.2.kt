package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage

/** Downloads and decrypts a file attachment. */
internal suspend fun downloadImageBytes(m: StoredMessage) =
    EvbevanCore.downloadAndDecryptFile(m)
