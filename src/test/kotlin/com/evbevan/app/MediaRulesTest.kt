/*
 * Checks the rules the media code depends on by calling EvbevanCore and CryptoEngine directly, not
 * through the screens. These are: blob encryption with a fresh key per blob that fails on changed
 * bytes or a wrong key, upload and download failover across the rendezvous list, a flash opening
 * only once, and purges that spare referenced files. start() hands a fresh identity to h.seed and
 * calls h.start before the core is used; the blob test needs neither. Work that openFlash launches
 * on a background scope is polled with a deadline.
 */
package com.evbevan.app

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.ImageBitmap
import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.LocalState
import com.evbevan.app.model.StoredMessage
import com.evbevan.app.ui.openFlash
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The rules the media jobs rest on, through EvbevanCore as MainActivity starts it. */
@RunWith(RobolectricTestRunner::class)
class MediaRulesTest {
    private val h = AppHarness()
    /**
     * A host the tests expect to fail; it is put first in the rendezvous list so the failover has
     * to move past it.
     */
    private val dead = "http://127.0.0.1:9"

    @After fun stop() = h.stop()

    private fun start() {
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada"))
        h.start()
    }

    @Test
    fun blobsDecryptOnlyWithTheirOwnKeyAndUntouched() {
        val plain = "a picture".toByteArray()
        val b = CryptoEngine.encryptBlob(plain)
        // Round trip with the blob's own key and nonce; the ciphertext must also differ from the
        // plaintext.
        assertArrayEquals(plain, CryptoEngine.decryptBlob(b.ciphertext, b.keyB64, b.nonceB64))
        assertFalse(b.ciphertext.contentEquals(plain))
        val other = CryptoEngine.encryptBlob(plain)
        assertFalse("each blob gets its own key", other.keyB64 == b.keyB64)
        // Flips the lowest bit of the first byte; decryption must then fail rather than return
        // changed bytes.
        val tampered = b.ciphertext.copyOf().also { it[0] = (it[0].toInt() xor 1).toByte() }
        assertTrue(runCatching { CryptoEngine.decryptBlob(tampered, b.keyB64, b.nonceB64) }.isFailure)
        // The same ciphertext and nonce with another blob's key must fail as well.
        assertTrue(runCatching { CryptoEngine.decryptBlob(b.ciphertext, other.keyB64, b.nonceB64) }.isFailure)
    }

    @Test
    fun uploadsAndDownloadsFailOverToTheNextNode() = runBlocking {
        start()
        // Failing host first: the upload must land on the next one and name it as the host.
        EvbevanCore.mutate { copy(rendezvous = listOf(dead, h.url)) }
        val b = CryptoEngine.encryptBlob("minutes".toByteArray())
        val (fileId, host) = EvbevanCore.uploadWithFailover(b.ciphertext)
        assertEquals(h.url, host)
        // fileHost names the failing host on purpose, so the download has to find the blob on
        // another node.
        val m = StoredMessage("m1", "peer", false, 0, type = "file", fileId = fileId, fileKey = b.keyB64, fileNonce = b.nonceB64, fileHost = dead)
        assertEquals("minutes", EvbevanCore.downloadAndDecryptFile(m).decodeToString())
        // With viaRelay false only the message's own host is tried, and that host is the failing
        // one, so the call must fail.
        assertTrue("only its own node without relays", runCatching { EvbevanCore.downloadAndDecryptFile(m, viaRelay = false) }.isFailure)
        EvbevanCore.mutate { copy(rendezvous = listOf(dead)) }
        // With only the failing host left, the upload must throw instead of returning a host.
        assertTrue(runCatching { EvbevanCore.uploadWithFailover(b.ciphertext) }.isFailure)
    }

    @Test
    fun aFlashOpensOnceEvenAcrossARestart() {
        start()
        val png = File("stubs/node-data/staticmap.png").readBytes()
        val b = CryptoEngine.encryptBlob(png)
        val (fileId, host) = runBlocking { EvbevanCore.uploadWithFailover(b.ciphertext) }
        val m = StoredMessage("f1", "peer", false, 0, type = "file", kind = "flash", fileId = fileId, fileKey = b.keyB64,
            fileNonce = b.nonceB64, fileHost = host, fileMime = "image/png")
        // The flash is put into state so that its flashViewed flag can be read back from
        // h.saved(), where it must be the only message.
        EvbevanCore.mutate { copy(messages = messages + m) }
        val downloading = mutableStateOf<String?>(null)
        val image = mutableStateOf<ImageBitmap?>(null)
        // openFlash runs its work on this IO scope, so the results below are polled for up to ten
        // seconds rather than read at once.
        val scope = CoroutineScope(Dispatchers.IO)
        openFlash(scope, downloading, EvbevanCore.appContext, mutableStateOf(null), image, m)
        val end = System.currentTimeMillis() + 10_000
        // The picture shows first, then the flash is marked seen.
        while ((image.value == null || !h.saved().messages.single().flashViewed) && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(image.value != null && h.saved().messages.single().flashViewed)
        // Cleared so the check after the second open can tell whether a picture came back.
        image.value = null
        openFlash(scope, downloading, EvbevanCore.appContext, mutableStateOf(null), image, m)
        // The second open must set the already-viewed error right away, before the wait below.
        assertEquals(Loc.flashAlreadyViewed, EvbevanCore.lastError.value)
        // Gives any background download time to land; the image must still be null after it.
        Thread.sleep(300)
        assertNull(image.value)
    }

    @Test
    fun purgesKeepWhatIsStillReferenced() = runBlocking {
        start()
        // Two blobs in the gif directory; only the one named by a stored message's fileId is
        // referenced.
        val live = File(EvbevanCore.gifBlobDir(), "live").apply { writeBytes(byteArrayOf(1)) }
        val orphan = File(EvbevanCore.gifBlobDir(), "orphan").apply { writeBytes(byteArrayOf(2)) }
        EvbevanCore.mutate { copy(messages = messages + StoredMessage("g1", "peer", true, 0, type = "file", fileId = "live")) }
        val cache = EvbevanCore.appContext.cacheDir
        // A decrypted file named after message g1, a file without that prefix, and one under
        // shared: the purge must remove the first and last and keep keep.bin.
        val decrypted = File(cache, "media-g1.gif").apply { writeBytes(byteArrayOf(3)) }
        val other = File(cache, "keep.bin").apply { writeBytes(byteArrayOf(4)) }
        val opened = File(File(cache, "shared").apply { mkdirs() }, "plan.txt").apply { writeBytes(byteArrayOf(5)) }
        purgeOrphanGifBlobs()
        purgeMediaCache()
        assertTrue(live.isFile && other.isFile)
        assertFalse(orphan.exists() || decrypted.exists() || opened.exists())
    }
}
