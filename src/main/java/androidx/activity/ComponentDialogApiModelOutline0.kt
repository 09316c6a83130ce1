/*
 * Groups stateless one-line helpers that reach platform back-dispatch, rendering, input-method,
 * window and configuration APIs, passing arguments on unchanged.
 */
package androidx.activity

import android.content.res.Configuration
import android.graphics.RenderNode
import android.view.WindowManager
import android.view.inputmethod.EditorBoundsInfo
import android.window.OnBackInvokedDispatcher

// Plain wrappers around platform API calls and field writes.
object ComponentDialogApiModelOutline0 {
    fun getOnBackInvokedDispatcher(
        dialog: ComponentDialog,
    ): OnBackInvokedDispatcher = dialog.getOnBackInvokedDispatcher()

    /**
     * A null name goes straight to the RenderNode constructor with no check here.
     */
    fun createRenderNode(name: String?): RenderNode = RenderNode(name)

    fun createEditorBoundsInfoBuilder(): EditorBoundsInfo.Builder = EditorBoundsInfo.Builder()

    fun setLayoutInDisplayCutoutMode(
        attrs: WindowManager.LayoutParams,
        layoutInDisplayCutoutMode: Int,
    ) {
        // Mutates the caller's params in place; nothing here applies them to a window.
        attrs.layoutInDisplayCutoutMode =
            layoutInDisplayCutoutMode
    }

    fun setColorMode(config: Configuration, colorMode: Int) {
        // Stores the value without range checking, changing the caller's Configuration object.
        config.colorMode = colorMode
    }
}
