package de.elronex.tt_tagebuch.app

import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable

@Composable
fun App() {
    // Every screen below AppRoot reads colors and typography from this theme.
    MaterialTheme {
        AppRoot()
    }
}
