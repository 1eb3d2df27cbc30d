package de.elronex.tt_tagebuch.app.ui

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.core.screen.Screen

/** Target of MemberScreen's row tap in the Voyager stack (nothing opens that stack). */
class MemberDetailScreen(private val memberId: Int) : Screen {
    @Composable
    override fun Content() {
        Text("Mitglied #$memberId")
    }
}
