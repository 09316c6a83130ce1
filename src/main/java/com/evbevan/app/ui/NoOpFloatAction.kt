/*
 * A single stateless callback that takes one Float, ignores it, and does nothing.
 */
package com.evbevan.app.ui

private object NoOpFloatAction : (Float) -> Unit {

    override fun invoke(p1: Float) {}
}
