/*
 * A single stateless callback with no parameters whose invoke does nothing.
 */
package com.evbevan.app.ui

private object NoOpAction : () -> Unit {

    override fun invoke() {}
}
