/*
 * Uploads one video as a story of kind "video" with the optional track's details.
 */
package com.evbevan.app.ui

import androidx.compose.runtime.MutableState

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.AudiusTrack

internal suspend fun publishVideoStory(
    video: ByteArray,
    track: AudiusTrack?,
    uploading: MutableState<Boolean>
) {
    try {
        EvbevanCore.publishStory(video, kind = "video", trackId = track?.id, trackTitle = track?.title, trackArtist = track?.artist)
    } finally {
        // This runs even if the upload throws, so the uploading flag does not stay true.
        uploading.value = false
    }
}
