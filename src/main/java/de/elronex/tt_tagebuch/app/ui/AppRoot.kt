package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composable

@Composable
fun AppRoot() {
}
