/*
 * Runs a Bluetooth LE mesh that advertises and scans for one service UUID, opens outbound
 * ClientLinks to devices it finds, and lets a MeshServer accept inbound subscribers. Bytes from
 * either side reach onLinkBytes, which decodes them and drops any msgId already in the shared seen
 * set. New messages go to the callbacks and are sent on with ttl lowered by one to every other
 * link. start must succeed before sends reach anyone; stop closes the links and the server and
 * empties the seen set.
 */
package com.evbevan.app.proximity

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ProximityManager(
    private val context: Context,
    private val onMessage: (ProximityMessage) -> Unit,
    private val onPrivateEnvelope: (ProximityPrivateEnvelope) -> Unit,
    private val onLinkCountChanged: (Int) -> Unit,
) {
    /**
     * With a SupervisorJob, a failing child coroutine does not cancel the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val server = MeshServer(
        context = context,
        onClientBytes = { linkId, bytes -> onLinkBytes(linkId, bytes) },
        onSubscribersChanged = { notifyLinkCount() },
    )
    /**
     * Outbound links keyed by device address; a link is added only once it reports ready.
     */
    private val clientLinks = ConcurrentHashMap<String, ClientLink>()
    /**
     * Addresses with a connection in progress, so repeated scan results before ready do not open a
     * second link.
     */
    private val attempting = ConcurrentHashMap.newKeySet<String>()
    /**
     * Last close time per address, used by maybeConnect to wait 10 s before retrying that device.
     */
    private val recentFail = ConcurrentHashMap<String, Long>()

    /**
     * seen is a plain LinkedHashMap reached from scan, link and caller threads, so every access
     * holds this lock.
     */
    private val seenLock = Any()
    private val seen = SeenMessageIds()

    private var advertiser: BluetoothLeAdvertiser? = null
    private var scanner: BluetoothLeScanner? = null
    /**
     * Time of the last startScan call; startScanning ignores calls within 8 s of it.
     */
    private var lastScanStartAt = 0L

    /**
     * Volatile because the keep-alive coroutine and link callbacks read it on other threads.
     */
    @Volatile private var running = false
    private var keepAliveJob: Job? = null

    /**
     * Counts distinct peers, so a device linked both ways counts once: ready client keys {A,B} and
     * subscribers {B,C} give 3.
     */
    val linkCount: Int
        get() = (clientLinks.filter { it.value.ready }.keys + server.subscriberAddresses()).distinct().size

    /**
     * Returns true at once if already running, and false without changes when Bluetooth is missing
     * or disabled.
     */
    fun start(): Boolean {
        if (running) return true
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager ?: return false
        val adapter = manager.adapter ?: return false
        if (!adapter.isEnabled) return false
        advertiser = adapter.bluetoothLeAdvertiser
        scanner = adapter.bluetoothLeScanner
        running = true

        // running is reset on failure so a later start call can try again.
        if (!server.open()) {
            running = false
            return false
        }
        startAdvertising()
        startScanning()

        // Periodically restart advertising and scanning while running.
        keepAliveJob = scope.launch {
            while (running) {
                // After each 160 s wait, running is checked again so a stop during the wait exits
                // without restarting.
                delay(160_000)
                if (!running) break
                startAdvertising()
                startScanning()
            }
        }
        return true
    }

    fun stop() {
        running = false
        keepAliveJob?.cancel()
        keepAliveJob = null
        // Exceptions from stopping are swallowed so the rest of the teardown still runs.
        runCatching { advertiser?.stopAdvertising(advertiseCallback) }
        runCatching { scanner?.stopScan(scanCallback) }
        clientLinks.values.forEach { it.close() }
        clientLinks.clear()
        attempting.clear()
        server.close()
        // Once cleared, ids seen before stop are accepted again after a restart.
        synchronized(seenLock) { seen.clear() }
    }

    /**
     * Marking the id as seen first means a peer's echo of this packet is dropped; returns null and
     * sends nothing if decoding fails.
     */
    fun sendLocal(packetBytes: ByteArray): ProximityMessage? {
        val message = ProximityPacket.decode(packetBytes) ?: return null
        synchronized(seenLock) { seen[message.msgId] = true }
        dispatch(packetBytes, exceptLinkId = null)
        return message
    }

    fun sendPrivateLocal(packetBytes: ByteArray): ProximityPrivateEnvelope? {
        val envelope = ProximityPrivatePacket.decode(packetBytes) ?: return null
        synchronized(seenLock) { seen[envelope.msgId] = true }
        dispatch(packetBytes, exceptLinkId = null)
        return envelope
    }

    /**
     * The check and insert share one lock block, so the same id arriving on two links yields one
     * callback. A packet with ttl 3 is delivered and forwarded with 2; ttl 1 is delivered but not
     * forwarded. It is never sent back to the link it came from.
     */
    private fun onLinkBytes(linkId: String, bytes: ByteArray) {
        if (ProximityPrivatePacket.matches(bytes)) {
            val envelope = ProximityPrivatePacket.decode(bytes) ?: return
            val firstSeen = synchronized(seenLock) {
                if (seen.containsKey(envelope.msgId)) false else { seen[envelope.msgId] = true; true }
            }
            if (!firstSeen) return
            onPrivateEnvelope(envelope)
            if (envelope.ttl > 1) dispatch(ProximityPrivatePacket.withTtl(bytes, envelope.ttl - 1), exceptLinkId = linkId)
            return
        }

        val message = ProximityPacket.decode(bytes) ?: return
        val firstSeen = synchronized(seenLock) {
            if (seen.containsKey(message.msgId)) false else { seen[message.msgId] = true; true }
        }
        if (!firstSeen) return
        onMessage(message)
        if (message.ttl > 1) dispatch(ProximityPacket.withTtl(bytes, message.ttl - 1), exceptLinkId = linkId)
    }

    /**
     * A null exceptLinkId sends to every ready outbound link and every server subscriber.
     */
    private fun dispatch(bytes: ByteArray, exceptLinkId: String?) {
        clientLinks.forEach { (_, link) ->
            if (link.ready && link.linkId != exceptLinkId) link.send(bytes)
        }
        server.subscriberLinkIds().forEach { linkId ->
            if (linkId != exceptLinkId) server.sendTo(linkId, bytes)
        }
    }

    private fun notifyLinkCount() = onLinkCountChanged(linkCount)

    private fun startAdvertising() {
        val adv = advertiser ?: return
        runCatching {
            // Connectable so peers can open a link to the server; the device name is left out and
            // errors are swallowed.
            adv.startAdvertising(
                AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                    .setConnectable(true)
                    .build(),
                AdvertiseData.Builder()
                    .setIncludeDeviceName(false)
                    .addServiceUuid(ProximityConstants.SERVICE_PARCEL)
                    .build(),
                advertiseCallback,
            )
        }
    }

    private fun startScanning() {
        val scan = scanner ?: return
        val now = System.currentTimeMillis()
        // With a start at t=0, a call at t=5,000 is skipped and one at t=8,000 goes ahead.
        if (now - lastScanStartAt < 8_000) return
        lastScanStartAt = now
        runCatching {
            scan.startScan(
                listOf(ScanFilter.Builder().setServiceUuid(ProximityConstants.SERVICE_PARCEL).build()),
                ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build(),
                scanCallback,
            )
        }
    }

    fun onScreenOn() {
        // Only scanning is restarted, and the 8 s limit still applies.
        if (running) startScanning()
    }

    private fun maybeConnect(device: BluetoothDevice) {
        val address = device.address
        // Guards in order: already linked or attempting, the cap of 4 outbound links, 10 s after a
        // close, and devices already linked inbound as subscribers.
        if (clientLinks.containsKey(address) || attempting.contains(address)) return
        if (clientLinks.size >= 4) return
        val failedAt = recentFail[address]
        if (failedAt != null && System.currentTimeMillis() - failedAt < 10_000) return
        if (server.isSubscriber(address)) return
        attempting.add(address)
        val client = ClientLink(
            context = context,
            device = device,
            onBytes = ::onLinkBytes,
            onReady = { link ->
                attempting.remove(address)
                // A link that gets ready after stop(), or once others filled the cap, is closed.
                if (!running || clientLinks.size >= 4) link.close()
                else {
                    clientLinks[address] = link
                    notifyLinkCount()
                }
            },
            onClosed = { link ->
                attempting.remove(address)
                clientLinks.remove(address, link)
                recentFail[address] = System.currentTimeMillis()
                notifyLinkCount()
            },
        )
        // onClosed removes the entry only if it still maps to this link, and it records the close
        // time for the back-off even if the link never became ready.
        client.connect()
    }

    /**
     * Kept in a field because the same instance must be passed to stopAdvertising.
     */
    private val advertiseCallback = ProximityAdvertiseCallback()

    private val scanCallback = object : ScanCallback() {
        // Single and batched results both go through maybeConnect; scan failures are ignored, and
        // the keep-alive loop restarts scanning later.
        override fun onScanResult(callbackType: Int, result: ScanResult) = maybeConnect(result.device)
        override fun onBatchScanResults(results: MutableList<ScanResult>) = results.forEach { maybeConnect(it.device) }
        override fun onScanFailed(errorCode: Int) = Unit
    }
}
