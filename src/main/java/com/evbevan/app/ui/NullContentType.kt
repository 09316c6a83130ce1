/*
 * A content-type function that returns null for every item, whatever its value.
 */
package com.evbevan.app.ui

private object NullContentType : (Any?) -> Any? {
  override fun invoke(p1: Any?): Any? = null
}
