/*
 * Shows a bottom-navigation shell for one club that switches between the diary screen and the
 * member screen. Content keeps the selected tab index in remembered state. Tapping an item writes
 * that index, Compose recomposes, and the body then renders the matching screen's Content with the
 * same clubId inside the scaffold padding.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.BottomNavigation
import androidx.compose.material.BottomNavigationItem
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Person
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen

class HomeScreen(private val clubId: Int) : Screen {

    @Composable
    override fun Content() {
        // Starts on the diary tab. remember keeps the index across recompositions but does not
        // save it across configuration changes.
        var selectedIndex by remember { mutableStateOf(0) }
        val titles = listOf("Tagebuch", "Mitglieder")
        // Matched to titles by position, so both lists must keep the same order and length. A
        // shorter icons list would throw inside the loop below.
        val icons  = listOf(Icons.Default.DateRange, Icons.Default.Person)

        Scaffold(
            bottomBar = {
                BottomNavigation {
                    titles.forEachIndexed { index, title ->
                        BottomNavigationItem(
                            selected = selectedIndex == index,
                            onClick  = { selectedIndex = index },
                            icon  = { Icon(icons[index], contentDescription = title) },
                            label = { Text(title) }
                        )
                    }
                }
            }
        ) { padding ->
            Box(modifier = Modifier.padding(padding)) {
                // Index 1 renders the member screen. An index with no branch here would leave the
                // body empty.
                when (selectedIndex) {
                    0 -> DiaryScreen(clubId).Content()
                    1 -> MemberScreen(clubId).Content()
                }
            }
        }
    }
}
