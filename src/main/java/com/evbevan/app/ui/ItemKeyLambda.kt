/*
 * Turns a per-item key function into an index-based one by passing items[index] to key.
 */
package com.evbevan.app.ui

import com.evbevan.app.model.KlipyItem

import kotlin.jvm.internal.Lambda

class ItemKeyLambda(
  private val key: (KlipyItem) -> Any?,
  private val items: List<KlipyItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = key(items[index])
}
