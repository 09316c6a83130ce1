/**
 * Stand-in for the old app (com.evbevan.app), another program that can't be had here: the
 * provider it serves under content://com.evbevan.app.migrate, over the state it is given as its
 * files dir would hold it. "ping" tells whether it holds an identity and has been migrated,
 * /state hands the state over, and "commit" marks it migrated.
 */
package com.evbevan.oldapp

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import com.evbevan.app.model.LocalState
import kotlinx.serialization.json.Json
import java.io.File
import java.io.FileNotFoundException

class MigrateProvider : ContentProvider() {
    companion object {
        const val AUTHORITY = "com.evbevan.app.migrate"
    }

    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }

    /** The old app's state; null when it has none. */
    @Volatile var state: LocalState? = null
    @Volatile var migrated = false

    override fun onCreate() = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (method) {
        "ping" -> Bundle().apply {
            putBoolean("hasIdentity", state?.identity != null)
            putBoolean("migrated", migrated)
        }
        "commit" -> { migrated = true; Bundle() }
        else -> null
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val s = state?.takeIf { uri.path == "/state" } ?: throw FileNotFoundException(uri.toString())
        val f = File.createTempFile("old-state", ".json", context!!.cacheDir)
        f.writeText(json.encodeToString(LocalState.serializer(), s))
        f.deleteOnExit()
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String = "application/json"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
}
