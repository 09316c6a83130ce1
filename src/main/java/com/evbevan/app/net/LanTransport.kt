package com.evbevan.app.net

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.evbevan.app.model.Envelope
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.ConcurrentHashMap
import kotlin.Pair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json

/**
 * Local (LAN) transport so that two phones on the same WiFi network/hotspot pass each other
 * `Envelope`s directly.
 *
 * Advertises `_evbevan._tcp.` (service name `evbevan-<first 12 of peerId>` + an attribute
 * `pid=<full peerId>`) and, on resolving the others that advertise the same, stores
 * `peerId -> (ip, port)` in [peers]. Wire protocol: a `writeInt` with the
 * length of the JSON (big-endian, via `DataOutputStream`), followed by those same UTF-8 bytes
 * of the serialized `Envelope`.
 */
class LanTransport(
    context: Context,
    private val scope: CoroutineScope,
    private val myPeerId: String,
    private val onEnvelope: (Envelope) -> Unit,
) {
    private val nsd: NsdManager = context.getSystemService(Context.NSD_SERVICE) as NsdManager
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    // peerId -> (hostAddress, port)
    private val peers = ConcurrentHashMap<String, Pair<String, Int>>()

    private var serverSocket: ServerSocket? = null
    private var registrationListener: NsdManager.RegistrationListener? = null
    private var discoveryListener: NsdManager.DiscoveryListener? = null

    /** Whether we have a known LAN address for this peer. */
    fun isOnLan(peerId: String): Boolean = peers.containsKey(peerId)

    /** Starts the local server, advertises the service with our peerId and starts listening for/discovering peers. Idempotent. */
    fun start() {
        if (serverSocket != null) return
        // Port 0 lets the system pick a free port. The port actually bound is the one advertised
        // below.
        val server = ServerSocket(0).also { serverSocket = it }
        scope.launch(Dispatchers.IO) {
            while (!server.isClosed) {
                // Once stop() closes the socket, accept() throws, which ends both the loop and
                // this coroutine.
                val socket = try { server.accept() } catch (_: Throwable) { return@launch }
                // Each connection gets its own coroutine, so a slow sender never holds up the next
                // accept().
                scope.launch(Dispatchers.IO) { handleConnection(socket) }
            }
        }
        register(server.localPort)
        discover()
    }

    fun stop() {
        // Each step is wrapped on its own, so one failing teardown does not skip the rest.
        runCatching { registrationListener?.let { nsd.unregisterService(it) } }
        runCatching { discoveryListener?.let { nsd.stopServiceDiscovery(it) } }
        runCatching { serverSocket?.close() }
        // Clearing this lets a later start() run again.
        serverSocket = null
        peers.clear()
    }

    private fun handleConnection(socket: Socket) {
        socket.use {
            val input = DataInputStream(socket.getInputStream().buffered())
            // A stream that ends before the 4-byte length arrives is dropped without any reply.
            val len = runCatching { input.readInt() }.getOrNull() ?: return
            // The check runs before the allocation, so a bogus length never decides the buffer
            // size.
            if (len <= 0 || len > 2_000_000) return // safety cap: 2 MB is more than enough
            val bytes = ByteArray(len)
            // A sender that drops before the whole envelope arrived leaves nothing to deliver.
            runCatching { input.readFully(bytes) }.getOrNull() ?: return
            val env = runCatching {
                json.decodeFromString(Envelope.serializer(), bytes.toString(Charsets.UTF_8))
            }.getOrNull() ?: return
            // This runs on an IO thread while the socket is still open, before use closes it.
            onEnvelope(env)
        }
    }

    /**
     * Tries to deliver [env] directly over the LAN, if we have a known address for its
     * recipient. Returns false if there was none or if the connection failed at that moment
     * (the address is dropped so that the next mDNS announcement fills it in again).
     */
    fun trySendDirect(env: Envelope): Boolean {
        // Only peers already resolved by mDNS are reachable here. Anyone else gets false straight
        // away.
        val addr = peers[env.to] ?: return false
        return runCatching {
            Socket().use { socket ->
                socket.connect(InetSocketAddress(addr.first, addr.second), 3000)
                val out = DataOutputStream(socket.getOutputStream().buffered())
                val bytes = json.encodeToString(Envelope.serializer(), env).toByteArray(Charsets.UTF_8)
                // The prefix counts UTF-8 bytes, not characters: "é" is one character but two
                // bytes.
                out.writeInt(bytes.size)
                out.write(bytes)
                // Closing the socket does not flush this buffered wrapper, so without the flush
                // the tail of the envelope could be lost.
                out.flush()
                true
            }
        }.getOrElse {
            peers.remove(env.to) // connection failed: the address is dropped
            false
        }
    }

    private fun register(port: Int) {
        val info = NsdServiceInfo().apply {
            // A peerId shorter than 12 characters is used whole.
            serviceName = "evbevan-${myPeerId.take(12)}"
            serviceType = SERVICE_TYPE
            setPort(port)
            setAttribute("pid", myPeerId) // full peerId: the name above is truncated
        }
        val listener = object : NsdManager.RegistrationListener {
            override fun onServiceRegistered(i: NsdServiceInfo?) {}
            override fun onRegistrationFailed(i: NsdServiceInfo?, e: Int) {}
            override fun onServiceUnregistered(i: NsdServiceInfo?) {}
            override fun onUnregistrationFailed(i: NsdServiceInfo?, e: Int) {}
        }
        registrationListener = listener
        // A failure here is swallowed. The device is then not advertised, but it can still send to
        // peers it resolves.
        runCatching { nsd.registerService(info, NsdManager.PROTOCOL_DNS_SD, listener) }
    }

    private fun discover() {
        val listener = object : NsdManager.DiscoveryListener {
            override fun onServiceFound(service: NsdServiceInfo?) {
                // Only those that advertise the same type or our name format are of interest.
                if (service == null) return
                // Either match is enough: the service type or the name prefix.
                if (service.serviceType?.contains("evbevan") != true &&
                    service.serviceName?.startsWith("evbevan-") != true) return
                // Our own announcement is found here too. It is filtered out only once it is
                // resolved.
                runCatching { nsd.resolveService(service, resolveListener()) }
            }

            override fun onServiceLost(service: NsdServiceInfo?) {
                // Once it is lost from view, it is not used until it advertises itself again.
                val pid = service?.attributes?.get("pid")?.toString(Charsets.UTF_8) ?: return
                peers.remove(pid)
            }

            override fun onDiscoveryStarted(serviceType: String?) {}
            override fun onDiscoveryStopped(serviceType: String?) {}
            override fun onStartDiscoveryFailed(serviceType: String?, errorCode: Int) {}
            override fun onStopDiscoveryFailed(serviceType: String?, errorCode: Int) {}
        }
        discoveryListener = listener
        runCatching { nsd.discoverServices(SERVICE_TYPE, NsdManager.PROTOCOL_DNS_SD, listener) }
    }

    private fun resolveListener() = object : NsdManager.ResolveListener {
        override fun onResolveFailed(serviceInfo: NsdServiceInfo?, errorCode: Int) {}
        override fun onServiceResolved(resolved: NsdServiceInfo?) {
            resolved ?: return
            val pid = resolved.attributes?.get("pid")?.toString(Charsets.UTF_8) ?: return
            if (pid == myPeerId) return // it is our own announcement
            @Suppress("DEPRECATION")
            val host = resolved.host ?: return
            // A later resolution for the same pid replaces the stored address and port.
            peers[pid] = (host.hostAddress ?: "") to resolved.port
        }
    }

    companion object {
        private const val SERVICE_TYPE = "_evbevan._tcp."
    }
}
