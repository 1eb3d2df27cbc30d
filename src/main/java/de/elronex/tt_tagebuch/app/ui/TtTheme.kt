/*
 * Supplies one light Material color palette and a composable wrapper that applies it to everything
 * placed inside.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** Einheitliches Farbschema für Material-Komponenten (Buttons, Icons, TabRow, …). */
private val TtLightColors = lightColors(
    primary = Color(0xFF2F7A5F),
    primaryVariant = Color(0xFF184636),
    secondary = Color(0xFFB56E41),
    background = Color(0xFFF4F6F3),
    surface = Color.White,
    onPrimary = Color.White,
    onSecondary = Color.White,
    onBackground = Color(0xFF333333),
    onSurface = Color(0xFF333333),
)

/**
 * Wrap screen content in this so Material components take their colors from the palette above
 * instead of the library defaults.
 */
@Composable
fun TtTagebuchTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = TtLightColors,
        content = content,
    )
}
