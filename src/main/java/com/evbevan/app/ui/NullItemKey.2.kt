/*
 * Key function that returns null for any item it receives.
 */
package com.evbevan.app.ui

import kotlin.jvm.internal.Lambda

object NullItemKey : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
  override fun invoke(item: Any?): Nothing? = null
}
