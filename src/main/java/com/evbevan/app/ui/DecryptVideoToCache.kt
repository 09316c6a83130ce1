/*
 * Decrypts a video message into a file under the app's cache directory, by handing off to
 * EvbevanCore.
 */
package com.evbevan.app.ui

import android.content.Context
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage
import java.io.File

suspend fun decryptVideoToCache(message: StoredMessage, context: Context): File =
    EvbevanCore.decryptToCacheFile(message, context.cacheDir)
