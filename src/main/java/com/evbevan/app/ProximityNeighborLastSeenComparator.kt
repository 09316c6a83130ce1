package com.evbevan.app

import kotlin.comparisons.compareValues

/** Most recently seen proximity neighbours first. */
internal val proximityNeighborLastSeenComparator =
    Comparator<EvbevanCore.ProximityNeighbor> { a, b -> compareValues(b.lastSeen, a.lastSeen) }
