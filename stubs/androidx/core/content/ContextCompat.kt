package androidx.core.content

import android.content.Context
import java.util.concurrent.Executor

/** Stand-in for androidx.core.content.ContextCompat (called members only). */
object ContextCompat {
    fun getMainExecutor(context: Context): Executor = context.mainExecutor
    fun checkSelfPermission(context: Context, permission: String): Int = context.checkSelfPermission(permission)
}
