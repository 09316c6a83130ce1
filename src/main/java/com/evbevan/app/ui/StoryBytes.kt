package com.evbevan.app.ui

import com.evbevan.app.EvbevanCore
import com.evbevan.app.model.Story

/** Downloads a story's bytes. */
internal suspend fun downloadStoryBytes(story: Story): ByteArray? = EvbevanCore.downloadStory(story)
