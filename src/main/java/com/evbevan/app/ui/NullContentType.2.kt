/*
 * This content-type function gives every item the same null type.
 */
package com.evbevan.app.ui

private val NullContentType: (Any?) -> Any? = { _ -> null }
