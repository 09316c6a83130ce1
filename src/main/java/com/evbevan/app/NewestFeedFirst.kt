package com.evbevan.app

import com.evbevan.app.model.Story

/**
 * Orders feeds by their most recent story, newest first.
 */
internal val newestFeedFirst =
    Comparator<Pair<*, List<Story>>> { a, b ->
        b.second.maxOf { it.createdAt }.compareTo(a.second.maxOf { it.createdAt })
    }
