package com.evbevan.app

import androidx.activity.compose.HeadlessCompose
import com.evbevan.app.crypto.B64
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.ContactCard
import com.evbevan.app.model.Envelope
import com.evbevan.app.model.LocalIdentity
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.MessagePayload
import com.evbevan.app.model.SignedRequest
import com.evbevan.app.model.AckRequest
import com.evbevan.app.net.RendezvousClient
import com.evbevan.chains.ChainNode
import com.evbevan.chains.ElectrumServer
import com.evbevan.node.RendezvousNode
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The stand-in node on 127.0.0.1 and the app's state pointed at it, as the start command sets them (updates too, where it has none). */
class AppHarness {
    val node = RendezvousNode()
    val url = node.start()
    /** The chain stand-ins, which the wallet's settings point at. */
    val electrum = ElectrumServer()
    val chains = ChainNode()
    private val chainUrls = electrum.start() to chains.start()
    val stateFile get() = File(RuntimeEnvironment.getApplication().filesDir, "state.json")

    fun seed(s: LocalState = LocalState()) =
        stateFile.writeText(EvbevanCore.json.encodeToString(LocalState.serializer(), s.copy(rendezvous = listOf(url), staticMapHost = url,
            klipyAssetHost = "$url/klipy-cdn", updateHost = url, electrumServers = listOf(chainUrls.first), chainProxies = listOf(chainUrls.second), priceApi = url)))

    fun start(): Pair<MainActivity, SceneDriver> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity to SceneDriver(HeadlessCompose.sceneOf(activity)).also { it.idle() }
    }

    fun saved(): LocalState = EvbevanCore.json.decodeFromString(LocalState.serializer(), stateFile.readText())

    fun stop() { node.stop(); electrum.stop(); chains.stop() }
}

/** A second phone made of the project's own crypto, talking to the same node. */
class TestPeer(private val node: String, val name: String) {
    val id: LocalIdentity = CryptoEngine.generateIdentity()
    private val rc = RendezvousClient(RendezvousClient.defaultHttp())
    val card = ContactCard(id.peerId, name, id.xPub, id.edPub, listOf(node))
    val cardText = "dicra:" + B64.encUrlNoPad(EvbevanCore.json.encodeToString(ContactCard.serializer(), card).toByteArray())

    init { runBlocking { rc.announce(node, CryptoEngine.makeAnnounce(id, System.currentTimeMillis())) } }

    /** Fetches, checks, decrypts and acks what waits for us: (envelope, outer payload). */
    fun inbox(): List<Pair<Envelope, MessagePayload>> = runBlocking {
        val ts = System.currentTimeMillis()
        val envs = rc.inbox(node, SignedRequest(id.peerId, ts, CryptoEngine.signAuth(id, "inbox", ts)))
        if (envs.isNotEmpty()) rc.ack(node, AckRequest(id.peerId, ts, CryptoEngine.signAuth(id, "inbox", ts), envs.map { it.id }))
        envs.map { env ->
            val keys = rc.lookup(node, env.from)
            val plain = CryptoEngine.decryptEnvelope(env, id, keys.ed25519Pub)
            env to EvbevanCore.json.decodeFromString(MessagePayload.serializer(), plain.decodeToString())
        }
    }

    fun send(toPeerId: String, toX25519Pub: String, p: MessagePayload): Envelope = runBlocking {
        val env = CryptoEngine.encryptEnvelope(EvbevanCore.json.encodeToString(MessagePayload.serializer(), p).toByteArray(), id.peerId, toPeerId, toX25519Pub, id)
        rc.send(node, env)
        env
    }

    fun sendTo(me: LocalIdentity, p: MessagePayload) = send(me.peerId, me.xPub, p)
}
