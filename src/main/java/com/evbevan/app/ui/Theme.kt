/*
 * Defines a teal-based dark and light Material 3 colour scheme, and a theme composable that picks
 * one from the mode held in EvbevanCore. The mode is collected as Compose state, so changing it
 * recomposes the theme. That reselects the palette and reruns the side effect that paints the
 * status and navigation bars. The resolved dark flag is also published through LocalDarkTheme, so
 * descendants can read it without repeating the mode mapping.
 */
package com.evbevan.app.ui

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat
import com.evbevan.app.EvbevanCore

/**
 * Packed ARGB with full alpha; these serve as the dark primary, the dark background and the light
 * primary respectively.
 */
val EvbevanTeal = Color(0xFF17C3B2)
val EvbevanInk = Color(0xFF0B1512)
val EvbevanTealDark = Color(0xFF0E7A6F)

// Roles left out fall back to the Material 3 defaults.
private val DarkColors = darkColorScheme(
    primary = EvbevanTeal,
    onPrimary = Color(0xFF00201C),
    primaryContainer = Color(0xFF14413B),
    onPrimaryContainer = Color(0xFFB5F0E8),
    secondary = Color(0xFF7FCFC4),
    onSecondary = Color(0xFF06201C),
    secondaryContainer = Color(0xFF1E3A36),
    onSecondaryContainer = Color(0xFFCDEAE4),
    background = EvbevanInk,
    onBackground = Color(0xFFDCE6E2),
    surface = Color(0xFF111A18),
    onSurface = Color(0xFFDCE6E2),
    surfaceVariant = Color(0xFF1B2523),
    onSurfaceVariant = Color(0xFFA6B6B1),
    error = Color(0xFFFF8A80),
    onError = Color(0xFF3B0000),
    errorContainer = Color(0xFF5C1A16),
    onErrorContainer = Color(0xFFFFDAD5),
    outline = Color(0xFF3A4A46),
)

/**
 * Sets the same roles as the dark scheme; its primary and secondary containers reuse the dark
 * on-container tones, and their on-colours reuse the dark onPrimary and onSecondary.
 */
private val LightColors = lightColorScheme(
    primary = EvbevanTealDark,
    onPrimary = Color.White,
    primaryContainer = Color(0xFFB5F0E8),
    onPrimaryContainer = Color(0xFF00201C),
    secondary = Color(0xFF3E6B65),
    onSecondary = Color(0xFFFFFFFF),
    secondaryContainer = Color(0xFFCDEAE4),
    onSecondaryContainer = Color(0xFF06201C),
    background = Color(0xFFF6FAF9),
    onBackground = Color(0xFF101C1A),
    surface = Color(0xFFFFFFFF),
    onSurface = Color(0xFF101C1A),
    surfaceVariant = Color(0xFFDCE9E6),
    onSurfaceVariant = Color(0xFF44534F),
    error = Color(0xFFB3261E),
    onError = Color(0xFFFFFFFF),
    errorContainer = Color(0xFFF9DEDC),
    onErrorContainer = Color(0xFF410E0B),
    outline = Color(0xFF6F7E7A),
)

/**
 * The default of true matches the else branch of the mode mapping, so content composed outside
 * EvbevanTheme reads as dark.
 */
val LocalDarkTheme: ProvidableCompositionLocal<Boolean> = compositionLocalOf { true }

/**
 * Wraps the app and resolves the user's theme mode to a concrete palette: "light" is light,
 * "system" follows the system, anything else is dark.
 */
@Composable
fun EvbevanTheme(content: @Composable () -> Unit) {
    // Subscribing here means a new mode value recomposes this function and everything below it.
    val mode by EvbevanCore.themeMode.collectAsState()
    val systemDark = isSystemInDarkTheme()
    val dark = when (mode) {
        "light" -> false
        "system" -> systemDark
        else -> true
    }
    val colors = if (dark) DarkColors else LightColors

    // Recolour the system bars to the resolved palette.
    val view = LocalView.current
    // Skipped in the layout preview, where the view is in edit mode.
    if (!view.isInEditMode) {
        // SideEffect runs after every successful composition, so the bars follow each palette
        // switch.
        SideEffect {
            // If the context is not an Activity, the cast yields null and the bars are left
            // unchanged.
            val activity = view.context as? Activity
            val window = activity?.window
            if (window != null) {
                window.statusBarColor = colors.background.toArgb()
                window.navigationBarColor = colors.background.toArgb()
                val controller = WindowCompat.getInsetsController(window, view)
                // A light appearance draws dark icons; for mode "light", dark is false, so both
                // flags are true and icons stay readable on the light background.
                controller.isAppearanceLightStatusBars = !dark
                controller.isAppearanceLightNavigationBars = !dark
            }
        }
    }

    CompositionLocalProvider(LocalDarkTheme provides dark) {
        MaterialTheme(colorScheme = colors, content = content)
    }
}
