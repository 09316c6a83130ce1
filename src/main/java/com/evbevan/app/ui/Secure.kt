package com.evbevan.app.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext

/** Sube de un Context a su Activity envolvente (para tocar `window.flags`).
 *  Devuelve null si no hay Activity por encima. */
private fun findActivity(context: Context): Activity? {
    var c: Context = context
    // Unwrapping baseContext stops at the first Activity; a non-wrapper context ends the walk with
    // null.
    while (c is ContextWrapper) {
        if (c is Activity) return c
        c = c.baseContext
    }
    return null
}

/**
 * Anti-capturas. Monta `FLAG_SECURE` en la ventana de la pantalla mientras
 * siga en composición: bloquea las capturas de pantalla y el recent thumbnail y
 * oculta el contenido en las listas de «recientes». No hace falta limpiar nada
 * al salir: cada una desmonta la suya al salir de composición.
 */
@Composable
fun SecureScreen() {
    val context = LocalContext.current
    // The Unit key runs acquisition once per entry into composition, and onDispose releases that
    // same activity, keeping acquire and release paired.
    DisposableEffect(Unit) {
        val activity = findActivity(context)
        SecureFlag.acquire(activity)
        onDispose { SecureFlag.release(activity) }
    }
}
