/*
 * Adapts a per-item content-type function to the grid's index-based form by looking up
 * items[index] first.
 */
package com.evbevan.app.ui

import com.evbevan.app.model.KlipyItem

import kotlin.jvm.internal.Lambda

class ItemContentTypeLambda(
  private val contentType: (KlipyItem) -> Any?,
  private val items: List<KlipyItem>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
