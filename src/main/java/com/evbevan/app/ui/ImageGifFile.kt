/*
 * Gets a playable GIF file for an image message from EvbevanCore.
 */
package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.StoredMessage
import java.io.File

suspend fun imageGifFile(message: StoredMessage): File =
    EvbevanCore.gifPlayableFile(message)
