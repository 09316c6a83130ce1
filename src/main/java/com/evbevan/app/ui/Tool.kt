/*
 * Declares three tool choices, BLUR, DRAW and CROP, as enum constants.
 */
package com.evbevan.app.ui

enum class Tool { BLUR, DRAW, CROP }
