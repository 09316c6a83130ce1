/*
 * Orders map entries by their Long value in ascending order, ignoring keys.
 */
package com.evbevan.app.ui

import kotlin.comparisons.compareValues

class EntryValueComparator<T> : Comparator<Map.Entry<T, Long>> {
  override fun compare(a: Map.Entry<T, Long>, b: Map.Entry<T, Long>) = compareValues(a.value, b.value)
}
