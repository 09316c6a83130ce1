/*
 * Names the phases a call can be in, including reconnecting and ended.
 */
package com.evbevan.app.call

enum class CallPhase { OUTGOING, INCOMING, CONNECTING, ACTIVE, RECONNECTING, ENDED }
