package com.evbevan.app

import com.evbevan.app.model.Story

/** Downloads a story in advance, ignoring any failure. */
internal suspend fun downloadStoryQuietly(story: Story) { runCatching { EvbevanCore.downloadStory(story) } }
