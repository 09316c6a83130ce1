package com.evbevan.app.proximity

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import java.util.ArrayDeque
import java.util.concurrent.ConcurrentHashMap

/**
 * Peripheral side of the mesh: the GATT server that peers connect to. Writes on the mesh
 * characteristic are reassembled per device and handed on; packets go back out as notifications
 * to the devices that subscribed through the CCCD. Its link ids are "s:<address>".
 */
@SuppressLint("MissingPermission")
internal class MeshServer(
    private val context: Context,
    private val onClientBytes: (linkId: String, bytes: ByteArray) -> Unit,
    private val onSubscribersChanged: () -> Unit,
) {
    private var server: BluetoothGattServer? = null
    private var meshChar: BluetoothGattCharacteristic? = null
    /** Subscribed devices by address. */
    private val subscribers = ConcurrentHashMap<String, BluetoothDevice>()
    private val reasm = ConcurrentHashMap<String, Fragmenter.Reassembler>()
    private val chunkSizes = ConcurrentHashMap<String, Int>()
    /** Fragments waiting per device: the stack takes one notification at a time, the next goes from onNotificationSent. */
    private val queues = ConcurrentHashMap<String, ArrayDeque<ByteArray>>()
    private val sending = ConcurrentHashMap.newKeySet<String>()

    /** Opens the server with the mesh service; false if Bluetooth can't give one. */
    fun open(): Boolean {
        if (server != null) return true
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        val s = try { manager.openGattServer(context, callback) } catch (_: Exception) { null } ?: return false
        val c = BluetoothGattCharacteristic(
            ProximityConstants.MESH_CHAR_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        c.addDescriptor(BluetoothGattDescriptor(ProximityConstants.CCCD_UUID,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        val service = BluetoothGattService(ProximityConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(c)
        if (!s.addService(service)) { s.close(); return false }
        server = s
        meshChar = c
        return true
    }

    fun close() {
        try { server?.close() } catch (_: Exception) {}
        server = null
        meshChar = null
        subscribers.clear(); reasm.clear(); chunkSizes.clear(); queues.clear(); sending.clear()
    }

    fun isSubscriber(address: String): Boolean = subscribers.containsKey(address)

    fun subscriberAddresses(): Set<String> = subscribers.keys.toSet()

    fun subscriberLinkIds(): List<String> = subscribers.keys.map { "s:$it" }

    fun sendTo(linkId: String, bytes: ByteArray) {
        val address = linkId.removePrefix("s:")
        if (!subscribers.containsKey(address)) return
        val q = queues.getOrPut(address) { ArrayDeque() }
        synchronized(q) { Fragmenter.fragment(bytes, chunkSizes[address] ?: 20).forEach(q::add) }
        pump(address)
    }

    private fun pump(address: String) {
        val q = queues[address] ?: return
        while (true) {
            val frag = synchronized(q) {
                if (address in sending) return
                q.poll()?.also { sending.add(address) }
            } ?: return
            val s = server
            val c = meshChar
            val d = subscribers[address]
            val sent = s != null && c != null && d != null && try {
                // The characteristic's value is shared by every device, so setting it and
                // notifying go together.
                synchronized(c) {
                    @Suppress("DEPRECATION") run { c.value = frag; s.notifyCharacteristicChanged(d, c, false) }
                }
            } catch (_: Exception) { false }
            if (sent) return
            // A notification the stack refuses is dropped: no onNotificationSent will come for it.
            sending.remove(address)
        }
    }

    private fun respond(s: BluetoothGattServer?, device: BluetoothDevice, requestId: Int, offset: Int, value: ByteArray?) {
        try { s?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value) } catch (_: Exception) {}
    }

    private val callback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            if (newState != BluetoothProfile.STATE_DISCONNECTED) return
            val a = device.address
            reasm.remove(a); chunkSizes.remove(a); queues.remove(a); sending.remove(a)
            if (subscribers.remove(a) != null) onSubscribersChanged()
        }

        override fun onMtuChanged(device: BluetoothDevice, mtu: Int) {
            // As on the client side, the ATT header takes 3 bytes of the MTU.
            chunkSizes[device.address] = (mtu - 3).coerceAtLeast(20)
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?,
        ) {
            if (responseNeeded) respond(server, device, requestId, offset, value)
            if (characteristic.uuid != ProximityConstants.MESH_CHAR_UUID || value == null) return
            val whole = reasm.getOrPut(device.address) { Fragmenter.Reassembler() }.offer(value) ?: return
            onClientBytes("s:${device.address}", whole)
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?,
        ) {
            if (responseNeeded) respond(server, device, requestId, offset, value)
            if (descriptor.uuid != ProximityConstants.CCCD_UUID) return
            // Writing the enable value subscribes the device; any other value unsubscribes it.
            val changed = if (value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                subscribers.put(device.address, device) == null
            } else subscribers.remove(device.address) != null
            if (changed) onSubscribersChanged()
        }

        override fun onNotificationSent(device: BluetoothDevice, status: Int) {
            sending.remove(device.address)
            pump(device.address)
        }
    }
}
