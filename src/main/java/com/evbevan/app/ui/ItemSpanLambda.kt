/*
 * Adapts a per-item span function to the grid's index-based span callback, passing the span scope
 * through unchanged and resolving the index against items.
 */
package com.evbevan.app.ui

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import com.evbevan.app.model.KlipyItem

import kotlin.jvm.internal.Lambda

class ItemSpanLambda(
  private val span: (LazyGridItemSpanScope, KlipyItem) -> GridItemSpan,
  private val items: List<KlipyItem>,
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
  override fun invoke(
    scope: LazyGridItemSpanScope,
    index: Int,
  ): GridItemSpan = span(scope, items[index])
}
