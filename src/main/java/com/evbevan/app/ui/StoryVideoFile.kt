package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.Story
import java.io.File

/** Builds the story's video file from its downloaded bytes. */
internal fun buildStoryVideoFile(story: Story, bytes: ByteArray): File? =
    EvbevanCore.storyVideoFile(story, bytes)
