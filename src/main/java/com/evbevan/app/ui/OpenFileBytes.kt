/*
 * Fetches a file message's decrypted bytes through the core download-and-decrypt call.
 */
package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage

suspend fun openFileBytes(msg: StoredMessage): ByteArray? =
    EvbevanCore.downloadAndDecryptFile(msg)
