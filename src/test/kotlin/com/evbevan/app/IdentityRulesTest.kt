/*
 * Checks the rules behind the identity tab's jobs through direct calls, with no UI: backup
 * encryption and its import errors, rotation of automatic backups in a picked folder, the SMS wipe
 * command match, and when a faster node gets offered. Only the backup test starts the app core.
 */
package com.evbevan.app

import com.evbevan.app.crypto.CryptoEngine
import com.evbevan.app.model.Contact
import com.evbevan.app.model.LocalState
import com.evbevan.app.net.NodeSpeed
import com.evbevan.app.util.AutoBackup
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/** The rules the identity tab's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class IdentityRulesTest {
    private val h = AppHarness()

    @After fun stop() = h.stop()

    @Test
    fun aBackupOpensOnlyWithItsPassphraseAndBringsTheStateBack() {
        // The keys "x" and "e" are never used as keys; the contact only has to come back
        // unchanged.
        val bob = Contact("bob", "Bob", "x", "e")
        h.seed(LocalState(identity = CryptoEngine.generateIdentity(), displayName = "Ada", contacts = listOf(bob)))
        h.start()
        val ada = EvbevanCore.state.identity
        val bytes = EvbevanCore.exportBackup("secret1")
        // ISO-8859-1 maps each byte to one char, so the name would show here if it were stored in
        // the clear.
        assertFalse(String(bytes, Charsets.ISO_8859_1).contains("Ada"))
        // Empties the state, so the import has to restore everything.
        EvbevanCore.mutate { LocalState() }
        // Gives the failed import's message, or null when it succeeds.
        fun import(b: ByteArray, pass: String) = runBlocking { EvbevanCore.importBackup(b, pass) }.exceptionOrNull()?.message
        assertEquals(Loc.backupWrongPass, import(bytes, "secret2"))
        // One changed byte with the right passphrase is reported the same way as a wrong
        // passphrase.
        assertEquals(Loc.backupWrongPass, import(bytes.copyOf().also { it[40] = (it[40] + 1).toByte() }, "secret1"))
        assertEquals(Loc.backupInvalid, import("not a backup at all, just some text".toByteArray(), "secret1"))
        // Failed imports leave the state empty.
        assertNull(EvbevanCore.state.identity)
        assertNull(import(bytes, "secret1"))
        assertEquals(ada, EvbevanCore.state.identity)
        assertEquals(listOf(bob), EvbevanCore.state.contacts)
    }

    @Test
    fun rotationKeepsTheNewestBackupsAndLeavesOtherFiles() {
        val dir = FolderDocs.install()
        (1..6).forEach { File(dir, "dicra-2020010$it-0000.vsb").writeText("old") }
        File(dir, "notes.txt").writeText("mine")
        // With five kept, the new file's name is returned.
        assertEquals("dicra-20300101-1200.vsb", AutoBackup.write(RuntimeEnvironment.getApplication(), FolderDocs.tree.toString(), byteArrayOf(1), "20300101-1200", 5))
        // Six old backups plus the new one make seven, so keeping five drops the two oldest,
        // 20200101 and 20200102, because the date stamps sort as names; notes.txt is left alone.
        assertEquals((3..6).map { "dicra-2020010$it-0000.vsb" } + "dicra-20300101-1200.vsb" + "notes.txt", dir.list()!!.sorted())
    }

    @Test
    fun onlyTheExactCommandWithThePasswordWipes() {
        // Spaces and a newline around the command are allowed.
        assertTrue(SmsWipeReceiver.isWipeCommand(" *red# DELETE ALL\n", "red"))
        // Each of these fails: the wrong password, no #, lowercase, a trailing word, or no leading
        // *.
        for (body in listOf("*blue# DELETE ALL", "*red DELETE ALL", "*red# delete all", "*red# DELETE ALL now", "red# DELETE ALL")) {
            assertFalse(body, SmsWipeReceiver.isWipeCommand(body, "red"))
        }
        // An empty or null password wipes nothing, even when the body spells it as empty or as
        // "null".
        assertFalse(SmsWipeReceiver.isWipeCommand("*# DELETE ALL", ""))
        assertFalse(SmsWipeReceiver.isWipeCommand("*null# DELETE ALL", null))
    }

    @Test
    fun aFasterNodeIsOfferedOnlyAfterSustainedSlowSendsAndAClearGain() {
        assertFalse("window not full", NodeSpeed.isSlowingDown(listOf(2500, 2500, 2500, 2500)))
        assertFalse("two slow of five", NodeSpeed.isSlowingDown(listOf(2500, 2500, 100, 100, 100)))
        // Here four of six sends took 2100 ms or more.
        assertTrue(NodeSpeed.isSlowingDown(listOf(9000, 100, 2500, 2100, 100, 3000)))
        // Of the two faster nodes the quickest, b at 500 ms, is offered.
        assertEquals("b" to 500L, NodeSpeed.betterThan(1200, listOf("a" to 700L, "b" to 500L)))
        assertNull("under 400 ms gained", NodeSpeed.betterThan(600, listOf("b" to 250L)))
        // 1400 ms are gained, but 1600 is more than half of 3000.
        assertNull("not twice as fast", NodeSpeed.betterThan(3000, listOf("b" to 1600L)))
    }
}
