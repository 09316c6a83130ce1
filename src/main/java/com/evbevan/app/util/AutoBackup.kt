package com.evbevan.app.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract

/**
 * Cốp vsb tự đặt. Người dùng cấp một thư mục qua SAF; app ghi bản sao `dicra-<stamp>.vsb` vào đó
 * và xoay (giữ N bản mới nhất).
 */
object AutoBackup {
    private const val MIME = "application/octet-stream"
    private const val PREFIX = "dicra-"
    private const val SUFFIX = ".vsb"

    /** Giữ quyền đọc/ghi lâu dài của URI cây thư mục. */
    fun persistPermission(context: Context, tree: Uri): Boolean = try {
        context.contentResolver.takePersistableUriPermission(
            tree,
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION,
        )
        true
    } catch (_: Throwable) {
        false
    }

    private fun docUri(tree: Uri): Uri =
        DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))

    private fun childrenUri(tree: Uri): Uri =
        DocumentsContract.buildChildDocumentsUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))

    /** Kiểm tra cốp còn dùng được không — URI cây vẫn có quyền ghi lâu dài và còn liệt kê được. */
    fun usable(context: Context, treeUri: String?): Boolean {
        if (treeUri == null) return false
        val tree = runCatching { Uri.parse(treeUri) }.getOrNull() ?: return false
        return runCatching {
            val hasPerm = context.contentResolver.persistedUriPermissions
                .any { it.uri == tree && it.isWritePermission }
            hasPerm && children(context, tree) != null
        }.getOrDefault(false)
    }

    /** Liệt kê (docId, tên) con trong cây. Null = không truy cập được. */
    private fun children(context: Context, tree: Uri): List<Pair<String, String>>? = runCatching {
        context.contentResolver.query(
            childrenUri(tree),
            arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID, DocumentsContract.Document.COLUMN_DISPLAY_NAME),
            null, null, null,
        )?.use { c ->
            buildList {
                while (c.moveToNext()) add(c.getString(0) to (c.getString(1) ?: ""))
            }
        }
    }.getOrNull()

    /** Ghi một bản vsb mới, rồi xoay để chỉ giữ [keep] bản mới nhất. Trả tên file nếu thành công. */
    fun write(context: Context, treeUri: String, data: ByteArray, stamp: String, keep: Int): String? {
        val tree = runCatching { Uri.parse(treeUri) }.getOrNull() ?: return null
        val name = PREFIX + stamp + SUFFIX
        return runCatching {
            val doc = DocumentsContract.createDocument(context.contentResolver, docUri(tree), MIME, name)
                ?: return null
            context.contentResolver.openOutputStream(doc, "w")?.use { it.write(data) } ?: return null
            rotate(context, tree, keep)
            name
        }.getOrNull()
    }

    private fun rotate(context: Context, tree: Uri, keep: Int) {
        if (keep <= 0) return
        val backups = children(context, tree) ?: return
        val mine = backups.filter { it.second.startsWith(PREFIX) && it.second.endsWith(SUFFIX) }
            .sortedBy { it.second }   // sắp theo tên; các bản đầu danh sách bị xoá trước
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
