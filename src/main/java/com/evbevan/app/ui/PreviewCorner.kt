/*
 * Enumerates four corner positions, top or bottom paired with start or end.
 */
package com.evbevan.app.ui

private enum class PreviewCorner { TOP_START, TOP_END, BOTTOM_START, BOTTOM_END }
