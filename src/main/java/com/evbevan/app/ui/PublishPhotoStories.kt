/*
 * Uploads each photo as a separate story with the optional track's details, then clears the
 * uploading flag.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.AudiusTrack

internal suspend fun publishPhotoStories(
    photos: List<ByteArray>,
    track: AudiusTrack?,
    uploading: MutableState<Boolean>
) {
    try {
        // Uploads run one after another, so an exception skips the remaining photos.
        photos.forEach { bytes ->
            EvbevanCore.publishStory(bytes, trackId = track?.id, trackTitle = track?.title, trackArtist = track?.artist)
        }
    } finally {
        // This runs even after a failure.
        uploading.value = false
    }
}
