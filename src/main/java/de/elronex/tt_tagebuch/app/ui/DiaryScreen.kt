/*
 * Shows a club's diary dates as a list of cards. It gets a screen model from Koin through Voyager
 * and draws whatever DiaryState that model's flow currently holds. Content starts the load for
 * clubId, then shows a spinner, a clickable list or an error text. Tapping a card pushes
 * DiaryEntryScreen with that date's id. DiaryDateItem draws each card.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Card
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Settings
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.koin.getScreenModel
import cafe.adriel.voyager.navigator.LocalNavigator

import de.elronex.tt_tagebuch.app.viewmodel.DiaryScreenModel
import de.elronex.tt_tagebuch.app.viewmodel.DiaryState
import de.elronex.tt_tagebuch.shared.models.DiaryDate

/**
 * clubId is held by the screen and is the only input that selects which dates get loaded.
 */
class DiaryScreen(private val clubId: Int) : Screen {
    @Composable
    override fun Content() {
        val navigator = LocalNavigator.current
        // getScreenModel ties the model to this screen, so its state outlives recompositions of
        // Content.
        val screenModel = getScreenModel<DiaryScreenModel>()
        // Each new value emitted by the model's state flow recomposes Content. Because state is a
        // delegated property, the compiler cannot smart-cast it, which is why the branches below
        // cast it explicitly.
        val state by screenModel.state.collectAsState()

        // Keyed on clubId, the load runs on first composition and again only when clubId changes,
        // not on every recomposition.
        LaunchedEffect(clubId) {
            screenModel.loadDiaryDates(clubId)
        }

        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("Tagebuch") },
                    actions = {
                        IconButton(onClick = { }) {
                            Icon(Icons.Default.Settings, contentDescription = "Einstellungen")
                        }
                    }
                )
            },
            floatingActionButton = {
                FloatingActionButton(onClick = { }) {
                    Icon(Icons.Default.Add, contentDescription = "Neues Datum")
                }
            }
        ) { padding ->
            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
            ) {
                // The model's current state alone decides what fills the area below the top bar.
                // The Error branch shows the model's message text in the theme's error colour.
                when (state) {
                    is DiaryState.Loading -> {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(16.dp)
                        )
                    }
                    is DiaryState.Success -> {
                        val dates = (state as DiaryState.Success).dates
                        LazyColumn {
                            // Each date becomes one card, and an empty list renders nothing.
                            // navigator is nullable, so outside a Navigator a tap does nothing
                            // instead of throwing.
                            items(dates) { date ->
                                DiaryDateItem(
                                    date = date,
                                    onClick = {
                                        navigator?.push(DiaryEntryScreen(date.id))
                                    }
                                )
                            }
                        }
                    }
                    is DiaryState.Error -> {
                        Text(
                            text = (state as DiaryState.Error).message,
                            modifier = Modifier.padding(16.dp),
                            color = MaterialTheme.colors.error
                        )
                    }
                }
            }
        }
    }

    @Composable
    fun DiaryDateItem(
        date: DiaryDate,
        onClick: () -> Unit
    ) {
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
                .clickable { onClick() },
            elevation = 4.dp
        ) {
            Column(
                modifier = Modifier.padding(16.dp)
            ) {
                // The date string is shown as stored, with no formatting.
                Text(
                    text = date.date,
                    style = MaterialTheme.typography.h6
                )
                // The time line appears only when a start is set. A missing end renders as an
                // empty string, so a start of "18:00" with no end shows "18:00 - ".
                if (date.trainingStart != null) {
                    Text(
                        text = "${date.trainingStart} - ${date.trainingEnd ?: ""}"
                    )
                }
            }
        }
    }
}
