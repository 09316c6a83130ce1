/*
 * Drives the Nearby mesh end to end through the running app under Robolectric, with the Bluetooth
 * adapter, LE scanner, advertiser and GATT objects replaced by shadows. Each test seeds Ada with
 * Bluetooth on and permissions granted, starts the app through AppHarness, and then plays the
 * peers. found() feeds a scan result into the one active scan, answer() completes the connection
 * the app opened with a mesh service, and writeToMesh() pushes fragmented packets into the app's
 * own GATT server. Outgoing traffic is read back by reassembling the last bytes the app wrote on a
 * neighbour's connection. found() needs exactly one running scan, so the mesh must be started
 * first.
 */
package com.evbevan.app

import android.Manifest
import android.app.NotificationManager
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import androidx.activity.compose.HeadlessCompose
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import com.evbevan.app.proximity.Fragmenter
import com.evbevan.app.proximity.ProximityConstants
import com.evbevan.app.proximity.ProximityPacket
import com.evbevan.app.proximity.ProximityPrivatePacket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Nearby through MainActivity, with Robolectric's Bluetooth shadows as the phone's radio and peers made of the project's own packets. */
@RunWith(RobolectricTestRunner::class)
class ProximityTest {
    /**
     * A getter, so each access reads the application of the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val h = AppHarness()
    /**
     * Looked up on each access through the application's BluetoothManager; the !! fails the test
     * if the service is absent.
     */
    private val adapter get() = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val bob = CryptoEngine.generateIdentity()
    /**
     * Only valid after seeding, since the !! throws while the core holds no identity.
     */
    private val me get() = EvbevanCore.state.identity!!

    @After fun stop() = h.stop()

    /** Ada, on a phone with Bluetooth on and the app allowed to use it. */
    private fun seedAda(s: LocalState) {
        // Bluetooth on and the three runtime permissions are set before the app is started, so it
        // finds them at launch.
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        // A fresh identity on each call; copy keeps the caller's other fields, such as
        // proximityEnabled.
        h.seed(s.copy(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
    }

    /** Ada with Nearby on, on its tab, the mesh running. */
    private fun nearbyTab(): SceneDriver {
        seedAda(LocalState(proximityEnabled = true))
        val (_, ui) = h.start()
        ui.tap(ui.byText(Loc.tabProximity))
        // found() needs the scan that only a running mesh has, so this wait must come first.
        ui.waitFor("the mesh") { EvbevanCore.proximityRunning.value }
        return ui
    }

    /** A peer's phone advertising the mesh, as the running scan reports it. */
    private fun found(address: String): android.bluetooth.BluetoothDevice {
        val d = adapter.getRemoteDevice(address)
        // single() fails unless the app runs exactly one scan. The scan record is null, so only
        // the device and an RSSI of -50 reach the callback.
        shadowOf(adapter.bluetoothLeScanner).activeScans.single().scanCallback()!!.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(d, null, -50, 0))
        return d
    }

    private fun neighbour(address: String): BluetoothGatt = answer(found(address))

    /** The peer's GATT server answers the app's connection: MTU, discovery, subscription. */
    private fun answer(device: android.bluetooth.BluetoothDevice): BluetoothGatt {
        val address = device.address
        // single() expects the app to have opened exactly one connection to this device after the
        // scan result.
        val gatt = shadowOf(device).bluetoothGatts.single()
        val c = BluetoothGattCharacteristic(ProximityConstants.MESH_CHAR_UUID,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE)
        c.addDescriptor(BluetoothGattDescriptor(ProximityConstants.CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
        // The mesh characteristic (write and notify) and its CCCD descriptor are added before the
        // connection is reported, so a discovery started from the connect callback finds them.
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(ProximityConstants.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).also { it.addCharacteristic(c) })
        shadowOf(gatt).notifyConnection(address)
        return gatt
    }

    /** What the app last wrote to a neighbour's mesh characteristic, reassembled. */
    private fun written(gatt: BluetoothGatt): ByteArray = Fragmenter.Reassembler().offer(shadowOf(gatt).latestWrittenBytes)!!

    /** The app's own GATT server, as its mesh opened it. */
    private fun meshServer(): BluetoothGattServer {
        // Reads a private field by name through reflection. The chain is EvbevanCore's
        // proximityManager, then its server, then that object's server; renaming any of these
        // breaks the helper.
        fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        return EvbevanCore.field("proximityManager")!!.field("server")!!.field("server") as BluetoothGattServer
    }

    /** A device writes a packet to the app's mesh characteristic. */
    private fun writeToMesh(address: String, packet: ByteArray) {
        val server = meshServer()
        val c = server.getService(ProximityConstants.SERVICE_UUID).getCharacteristic(ProximityConstants.MESH_CHAR_UUID)
        // Split into 20-byte fragments, with each fragment sent as its own write request with no
        // response and offset 0, so the app has to reassemble them.
        Fragmenter.fragment(packet, 20).forEach { shadowOf(server).notifyOnCharacteristicWriteRequest(adapter.getRemoteDevice(address), 1, c, false, false, 0, it) }
    }

    @Test
    fun nearbyTurnedOnAdvertisesAndScansTheService() {
        // Nearby starts off here, so the test turns it on through the toggle.
        seedAda(LocalState())
        val (_, ui) = h.start()
        ui.tap(ui.byText(Loc.tabIdentity))
        // Earlier tests' Nearby screens, once left, refresh the mesh 1.5 s later and would stop it here.
        Thread.sleep(1_600)
        ui.tap(ui.shown(Loc.enableNearbyToggle))
        ui.waitFor("the mesh") { EvbevanCore.proximityRunning.value }
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        ui.waitFor("the scan") { scanner.activeScans.isNotEmpty() }
        // Both the advertisement and the scan filter carry exactly the mesh service UUID.
        assertEquals(listOf(ProximityConstants.SERVICE_PARCEL), shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData.serviceUuids)
        assertEquals(ProximityConstants.SERVICE_PARCEL, scanner.activeScans.single().scanFilters().single().serviceUuid)
        // byText throws when the label is missing, so this checks that the Nearby tab is present.
        ui.byText(Loc.tabProximity)
        // Off stops it completely.
        ui.tap(ui.shown(Loc.enableNearbyToggle))
        ui.waitFor("the mesh to stop") { !EvbevanCore.proximityRunning.value && scanner.activeScans.isEmpty() }
    }

    @Test
    fun neighboursFoundByScanConnectUpToFour() {
        val ui = nearbyTab()
        neighbour("00:11:22:33:44:01")
        ui.waitFor("one link") { Loc.proximityLinked(1) in ui.texts() }
        (2..4).forEach { neighbour("00:11:22:33:44:0$it") }
        ui.waitFor("four links") { Loc.proximityLinked(4) in ui.texts() }
        // Once four links exist, a fifth scan result leads to no connection attempt at all.
        assertTrue(shadowOf(found("00:11:22:33:44:05")).bluetoothGatts.isEmpty())
    }

    @Test
    fun aLinkThatConnectsOnlyAfterNearbyIsTurnedOffIsClosed() {
        val ui = nearbyTab()
        val late = found("00:11:22:33:44:01")
        ui.tap(ui.byText(Loc.tabIdentity))
        ui.tap(ui.shown(Loc.enableNearbyToggle))
        ui.waitFor("the mesh to stop") { !EvbevanCore.proximityRunning.value }
        // The connection completes only after the mesh has stopped; the test expects the app to
        // close it.
        val gatt = answer(late)
        ui.waitFor("the late link closed") { shadowOf(gatt).isClosed }
    }

    @Test
    fun roomPacketShowsAndIsRelayedOnceWithItsTtlLowered() {
        val ui = nearbyTab()
        val other = neighbour("00:11:22:33:44:01")
        val p = ProximityPacket.build(bob, "Bob", "hello")
        writeToMesh("00:11:22:33:44:99", p)
        ui.waitFor("the message") { "hello" in ui.texts() }
        // The app relays to its linked neighbour. written() reassembles only the last write, so
        // this holds only if that write carried a whole packet. The ttl drops from 6 to 5 while
        // the msgId stays the same.
        val relayed = ProximityPacket.decode(written(other))!!
        assertEquals(5 to ProximityPacket.decode(p)!!.msgId, relayed.ttl to relayed.msgId)
        // The same packet again, and one whose signature is broken, are dropped; a last hop shows but goes no further.
        writeToMesh("00:11:22:33:44:98", p)
        writeToMesh("00:11:22:33:44:99", ProximityPacket.build(bob, "Bob", "forged").also { it[it.size - 1]++ })
        writeToMesh("00:11:22:33:44:99", ProximityPacket.withTtl(ProximityPacket.build(bob, "Bob", "last hop"), 1))
        ui.waitFor("the last hop") { "last hop" in ui.texts() }
        // Exactly two messages were kept, in order of arrival.
        assertEquals(listOf("hello", "last hop"), EvbevanCore.state.proximityMessages.map { it.text })
        assertEquals("hello", ProximityPacket.decode(written(other))!!.text)
    }

    @Test
    fun privatePacketOpensInItsChatAndTheReplyIsSealedToTheSender() {
        val ui = nearbyTab()
        val link = neighbour("00:11:22:33:44:01")
        val c = link.getService(ProximityConstants.SERVICE_UUID).getCharacteristic(ProximityConstants.MESH_CHAR_UUID)
        // Sealed to Ada's keys and delivered as notifications on the app's outgoing link, not as
        // writes to its server.
        val dm = ProximityPrivatePacket.build(bob, me.xPub, CryptoEngine.peerIdRawFor(me.xPub, me.edPub), "psst")
        Fragmenter.fragment(dm, 514).forEach { shadowOf(link).gattCallback.onCharacteristicChanged(link, c, it) }
        ui.waitFor("the chat") { EvbevanCore.state.proximityPrivateChats.isNotEmpty() }
        ui.tap(ui.byText(Loc.proximityChatsListButton))
        // The chat is listed under the first eight characters of Bob's edPub.
        ui.tap(ui.byText(bob.edPub.take(8)))
        ui.byText("psst")
        ui.setText(ui.textFields().single(), "hi back")
        ui.tap(ui.byDesc(Loc.send))
        ui.waitFor("the reply") { "hi back" in ui.texts() }
        val reply = ProximityPrivatePacket.decode(written(link))!!
        // Only Bob's identity opens the reply, which shows it was sealed to the sender.
        assertEquals("hi back", ProximityPrivatePacket.open(reply, bob)!!.text)
    }

    @Test
    fun roomMessageGoesOutToTheLinks() {
        val ui = nearbyTab()
        val link = neighbour("00:11:22:33:44:01")
        ui.setText(ui.textFields().single(), "hola")
        ui.tap(ui.byDesc(Loc.send))
        ui.waitFor("the message") { "hola" in ui.texts() }
        val sent = ProximityPacket.decode(written(link))!!
        // A message Ada composes leaves with the starting ttl of 6, under her display name.
        assertEquals(listOf("Ada", "hola", 6), listOf(sent.senderName, sent.text, sent.ttl))
    }

    @Test
    fun inTheBackgroundTheMeshKeepsListeningAndItsNotificationOpensTheTab() {
        seedAda(LocalState(proximityEnabled = true))
        // Built directly rather than through h.start(), so the lifecycle controller c can pause
        // and resume the activity.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val ui = SceneDriver(HeadlessCompose.sceneOf(c.get())).also { it.idle() }
        ui.tap(ui.byText(Loc.tabProximity))
        ui.waitFor("the mesh") { EvbevanCore.proximityRunning.value }
        // Without background mode, leaving the app stops the mesh; coming back to the tab starts it.
        c.pause()
        ui.waitFor("the mesh to stop") { !EvbevanCore.proximityRunning.value }
        c.resume()
        ui.waitFor("the mesh") { EvbevanCore.proximityRunning.value }
        // Background mode is turned on before the next pause, so the mesh keeps running and the
        // incoming packet raises a notification.
        ui.tap(ui.byText(Loc.proximityBackgroundToggle))
        c.pause()
        writeToMesh("00:11:22:33:44:99", ProximityPacket.build(bob, "Bob", "hello"))
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        ui.waitFor("the notification") { nm.allNotifications.isNotEmpty() }
        assertTrue(EvbevanCore.proximityRunning.value)
        // The notification's content intent relaunches MainActivity, which should open straight on
        // the Nearby tab.
        val tap = shadowOf(nm.allNotifications.single().contentIntent).savedIntent
        val again = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        val ui2 = SceneDriver(HeadlessCompose.sceneOf(again)).also { it.idle() }
        ui2.waitFor("the Nearby tab") { Loc.proximityIntro in ui2.texts() }
    }
}
