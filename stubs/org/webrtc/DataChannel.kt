/**
 * Stand-in for org.webrtc.DataChannel (WebRTC Android SDK): a channel that [PeerConnection]'s
 * stand-in opens between two connections of this process. Messages go to the other end in
 * order on the signalling thread; bufferedAmount counts what has not been handed over yet.
 */
package org.webrtc

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong

class DataChannel internal constructor(private val label: String) {
    class Init { var ordered = true }

    class Buffer(val data: ByteBuffer, val binary: Boolean)

    interface Observer {
        fun onBufferedAmountChange(previousAmount: Long)
        fun onStateChange()
        fun onMessage(buffer: Buffer)
    }

    enum class State { CONNECTING, OPEN, CLOSING, CLOSED }

    @Volatile private var state = State.CONNECTING
    @Volatile private var observer: Observer? = null
    internal var partner: DataChannel? = null
    private val buffered = AtomicLong()

    fun label() = label

    fun registerObserver(o: Observer) { observer = o }

    fun state(): State = state

    fun bufferedAmount(): Long = buffered.get()

    fun send(buffer: Buffer): Boolean {
        if (state != State.OPEN) return false
        val bytes = ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }
        buffered.addAndGet(bytes.size.toLong())
        PeerConnection.post {
            val before = buffered.getAndAdd(-bytes.size.toLong())
            observer?.onBufferedAmountChange(before)
            partner?.takeIf { it.state == State.OPEN }?.observer?.onMessage(Buffer(ByteBuffer.wrap(bytes), buffer.binary))
        }
        return true
    }

    internal fun setState(s: State) {
        if (state == s) return
        state = s
        observer?.onStateChange()
    }

    /** Both ends close, as the closing handshake does. */
    fun close() = PeerConnection.post { setState(State.CLOSED); partner?.setState(State.CLOSED) }

    fun dispose() = Unit
}
