package de.elronex.tt_tagebuch.app.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

/** Target of DiaryScreen's date tap in the Voyager stack (nothing opens that stack). */
class DiaryEntryScreen(private val dateId: Int) : Screen {
    @Composable
    override fun Content() {
        Text("Tagebuch #$dateId")
    }
}
