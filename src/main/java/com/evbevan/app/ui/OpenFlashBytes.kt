/*
 * Fetches a flash message's decrypted bytes through the same core call.
 */
package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage

suspend fun openFlashBytes(msg: StoredMessage): ByteArray? =
    EvbevanCore.downloadAndDecryptFile(msg)
