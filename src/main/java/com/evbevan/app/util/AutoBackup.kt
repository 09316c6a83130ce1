package com.evbevan.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

/**
 * A vsb backup folder of the user's choosing. The user grants a folder through SAF; the app writes `dicra-<stamp>.vsb` copies into it
 * and rotates them (keeping the N newest).
 */
object AutoBackup {
    private const val MIME = "application/octet-stream"
    private const val PREFIX = "dicra-"
    private const val SUFFIX = ".vsb"

    /** Keeps the persistent read/write permission of the folder tree URI. */
    fun persistPermission(context: Context, tree: Uri): Boolean = try {
        context.contentResolver.takePersistableUriPermission(
            tree,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        true
    } catch (_: Throwable) {
        false
    }

    /**
     * The document URI of the tree root, used as the parent when creating new copies.
     */
    private fun docUri(tree: Uri): Uri =
        DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))

    private fun childrenUri(tree: Uri): Uri =
        DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))

    /** Whether the backup folder is still usable: the tree URI still has its persistent write permission and can still be listed. */
    fun usable(context: Context, treeUri: String?): Boolean {
        if (treeUri == null) return false
        val tree = runCatching { Uri.parse(treeUri) }.getOrNull() ?: return false
        return runCatching {
            val hasPerm = context.contentResolver.persistedUriPermissions
                .any { it.uri == tree && it.isWritePermission }
            // The listing check confirms that the kept grant still reaches a readable folder.
            hasPerm && children(context, tree) != null
        }.getOrDefault(false)
    }

    /** Lists the (docId, name) children of the tree. Null = not accessible. */
    private fun children(context: Context, tree: Uri): List<Pair<String, String>>? = runCatching {
        context.contentResolver.query(
            childrenUri(tree),
            arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME),
            null, null, null,
        )?.use { c ->
            buildList {
                // A null display name becomes "", which never passes the prefix filter in rotate.
                while (c.moveToNext()) add(c.getString(0) to (c.getString(1) ?: ""))
            }
        }
    }.getOrNull()

    /** Writes a new vsb copy, then rotates to keep only the [keep] newest. Returns the file name on success. */
    fun write(context: Context, treeUri: String, data: ByteArray, stamp: String, keep: Int): String? {
        val tree = runCatching { Uri.parse(treeUri) }.getOrNull() ?: return null
        val name = PREFIX + stamp + SUFFIX
        return runCatching {
            val doc = DocumentsContract.createDocument(context.contentResolver, docUri(tree), MIME, name)
                ?: return null
            // If no stream opens, the created document stays in place and rotation does not run.
            context.contentResolver.openOutputStream(doc, "w")?.use { it.write(data) } ?: return null
            // Rotation runs after the write, so the new copy counts among the [keep] newest.
            rotate(context, tree, keep)
            name
        }.getOrNull()
    }

    private fun rotate(context: Context, tree: Uri, keep: Int) {
        // A [keep] of zero or less turns rotation off, and nothing is deleted.
        if (keep <= 0) return
        val backups = children(context, tree) ?: return
        // Name order matches age only when the stamps sort lexically in time order, such as
        // fixed-width stamps.
        val mine = backups.filter { it.second.startsWith(PREFIX) && it.second.endsWith(SUFFIX) }
            .sortedBy { it.second }   // sorted by name; the copies at the head of the list are deleted first
        // With 7 copies and keep = 5, excess = 2, so the two lowest names are deleted.
        val excess = mine.size - keep
        if (excess <= 0) return
        mine.take(excess).forEach { (id, _) ->
            runCatching {
                DocumentsContract.deleteDocument(
                    context.contentResolver,
                    DocumentsContract.buildDocumentUriUsingTree(tree, id),
                )
            }
        }
    }
}
