/*
 * Asks the core to decrypt a flash message into the context's cache directory, returning that file
 * or null.
 */
package com.evbevan.app.ui

import android.content.Context
import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage
import java.io.File

suspend fun openFlashFile(msg: StoredMessage, context: Context): File? =
    EvbevanCore.decryptToCacheFile(msg, context.cacheDir)
