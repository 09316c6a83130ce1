/*
 * Downloads and decrypts a flash message, returning its whole content as bytes.
 */
package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage

suspend fun downloadFlashBytes(message: StoredMessage): ByteArray =
    EvbevanCore.downloadAndDecryptFile(message)
