package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage
import java.io.File

/** Get a playable file for a GIF image message. */
suspend fun openImageFile(msg: StoredMessage): File? =
    EvbevanCore.gifPlayableFile(msg)
