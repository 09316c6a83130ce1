package androidx.compose.ui.platform

import android.content.Context
import android.view.View
import androidx.compose.runtime.staticCompositionLocalOf

/** Stand-in for the Android-only LocalContext of androidx.compose.ui:ui-android. */
val LocalContext = staticCompositionLocalOf<Context> { error("CompositionLocal LocalContext not present") }

/** Stand-in for the Android-only LocalView: a plain View of the hosting activity. */
val LocalView = staticCompositionLocalOf<View> { error("CompositionLocal LocalView not present") }
