/*
 * Holds a content-type function that returns null for any item.
 */
package com.evbevan.app.ui

private val selfNotesDefaultContentType: (Any?) -> Any? = { null }
