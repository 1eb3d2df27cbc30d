/*
 * Renders AppRoot inside TtTagebuchTheme, so the theme applies to all of its content.
 */
package de.elronex.tt_tagebuch.app

import de.elronex.tt_tagebuch.app.ui.AppRoot
import de.elronex.tt_tagebuch.app.ui.TtTagebuchTheme
import androidx.compose.runtime.Composable

@Composable
fun App() {
    TtTagebuchTheme {
        AppRoot()
    }
}
