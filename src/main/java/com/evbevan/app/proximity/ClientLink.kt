/*
 * Connects as a GATT client to one peer, negotiates a larger MTU, discovers the mesh service and
 * enables notifications on its mesh characteristic, then carries packets both ways. Outgoing
 * packets are split by Fragmenter into chunks sized from the negotiated MTU and queued, and pump
 * issues one write at a time, with onCharacteristicWrite releasing the next. Incoming
 * notifications go to a Reassembler, and each completed packet is passed to onBytes with this
 * link's id. The steps run in order: connect, MTU, discovery, descriptor write, then markReady.
 * send does nothing until ready is set, and a disconnect closes the GATT handle and calls
 * onClosed.
 */
package com.evbevan.app.proximity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.util.ArrayDeque

/**
 * Central-side mesh link to one peer's GATT server. A failed or dropped link is
 * closed and reported through onClosed; it does not reconnect by itself.
 */
@SuppressLint("MissingPermission")
internal class ClientLink(
    private val context: Context,
    val device: BluetoothDevice,
    private val onBytes: (linkId: String, bytes: ByteArray) -> Unit,
    private val onReady: (ClientLink) -> Unit,
    private val onClosed: (ClientLink) -> Unit,
) {
    /**
     * Built from the peer address and passed to onBytes with every reassembled packet.
     */
    val linkId = "c:${device.address}"
    private var gatt: BluetoothGatt? = null
    private var meshChar: BluetoothGattCharacteristic? = null
    @Volatile var ready = false
        private set
    /**
     * Size of each fragment in bytes, including the 7-byte fragment header; it stays 20 until
     * onMtuChanged reports a successful MTU.
     */
    private var chunkSize = 20

    private val reasm = Fragmenter.Reassembler()
    private val writeQueue = ArrayDeque<ByteArray>() // pending fragments (serialized writes)
    /**
     * True while one characteristic write is outstanding; pump starts no new write until
     * onCharacteristicWrite clears it.
     */
    private var writing = false

    fun connect() {
        try {
            // autoConnect is false, so this is a direct connection attempt; a throw here reports
            // the link closed at once.
            gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE)
        } catch (_: Exception) { onClosed(this) }
    }

    fun close() {
        // Cleared first so send stops queuing before the handle goes away; close itself does not
        // call onClosed.
        ready = false
        try { gatt?.close() } catch (_: Exception) {}
        gatt = null
    }

    @Synchronized
    fun send(packetBytes: ByteArray) {
        if (meshChar == null) return
        if (!ready) return // dropped while the link is not ready
        // With the default 20-byte chunk each fragment carries 13 payload bytes, so a 100-byte
        // packet becomes 8 fragments.
        for (f in Fragmenter.fragment(packetBytes, chunkSize)) writeQueue.add(f)
        pump()
    }

    @Synchronized
    private fun pump() {
        if (writing) return
        val g = gatt ?: return
        val c = meshChar ?: return
        // An empty queue ends the pump until the next send.
        val frag = writeQueue.poll() ?: return
        writing = true
        try {
            c.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
            @Suppress("DEPRECATION")
            c.value = frag
            @Suppress("DEPRECATION")
            if (!g.writeCharacteristic(c)) {
                // Not queued by the stack; keep the fragment at the head for the next pump
                writing = false
                // Put back at the head so fragment order is kept; it is tried again on the next
                // send or write completion.
                writeQueue.addFirst(frag)
            }
        } catch (_: Exception) { writing = false }
    }

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            when (newState) {
                BluetoothProfile.STATE_CONNECTED -> {
                    // Big MTU reduces fragmentation. Discovery is started here when the MTU request
                    // is refused or throws; otherwise onMtuChanged starts it.
                    try { if (!g.requestMtu(517)) g.discoverServices() } catch (_: Exception) {
                        try { g.discoverServices() } catch (_: Exception) {}
                    }
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    ready = false
                    try { g.close() } catch (_: Exception) {}
                    onClosed(this@ClientLink)
                }
            }
        }

        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
            // An MTU of 517 gives 514-byte chunks after the 3-byte ATT write header, and a failed
            // negotiation falls back to 20.
            chunkSize = if (status == BluetoothGatt.GATT_SUCCESS) (mtu - 3).coerceAtLeast(20) else 20
            try { g.discoverServices() } catch (_: Exception) { onClosed(this@ClientLink) }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            val c = g.getService(ProximityConstants.SERVICE_UUID)
                ?.getCharacteristic(ProximityConstants.MESH_CHAR_UUID)
            // The peer lacks the mesh service or characteristic, so the link is reported closed.
            if (c == null) { onClosed(this@ClientLink); return }
            meshChar = c
            try {
                g.setCharacteristicNotification(c, true)
                val cccd = c.getDescriptor(ProximityConstants.CCCD_UUID)
                // Notifications only flow after the CCCD write, so readiness waits for
                // onDescriptorWrite, or is set at once when the descriptor is absent.
                if (cccd != null) {
                    @Suppress("DEPRECATION") run {
                        cccd.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        g.writeDescriptor(cccd)
                    }
                } else { markReady() }
            } catch (_: Exception) { onClosed(this@ClientLink) }
        }

        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            // The link is marked ready whatever the write status was.
            markReady()
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            // Locks the link object, not this callback, so this shares the monitor used by send
            // and pump.
            synchronized(this@ClientLink) { writing = false; pump() }
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic, value: ByteArray) {
            handleIncoming(value)
        }

        @Deprecated("Compat pre-33")
        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) {
            // The pre-33 path reads the value from the characteristic, and a null value is
            // ignored.
            handleIncoming(ch.value ?: return)
        }
    }

    private fun markReady() { ready = true; onReady(this) }

    private fun handleIncoming(chunk: ByteArray) {
        val whole = reasm.offer(chunk) ?: return
        onBytes(linkId, whole)
    }
}
