/*
 * Holds fixed composable lambdas that each draw one text label, so callers can reuse a single
 * shared instance instead of building a new lambda on every use.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsDiaryCourtDrawingKt {

    /**
     * Plain composable with no receiver, usable where content takes no scope.
     */
    internal val `lambda-1`: @Composable () -> Unit = { Text(text = "Name") }

    internal val `lambda-2`: @Composable () -> Unit = { Text(text = "Kuerzel") }

    /**
     * RowScope receiver lets these lambdas be passed as row-scoped content.
     */
    internal val `lambda-3`: @Composable RowScope.() -> Unit = { Text(text = "Animation starten") }

    internal val `lambda-4`: @Composable RowScope.() -> Unit = { Text(text = "Entfernen") }

    internal val `lambda-5`: @Composable RowScope.() -> Unit = { Text(text = "Folgeschlag uebernehmen") }

    internal val `lambda-6`: @Composable () -> Unit = { Text(text = "Dauer (Text)") }

    internal val `lambda-7`: @Composable () -> Unit = { Text(text = "Min.") }

    internal val `lambda-8`: @Composable RowScope.() -> Unit = { Text(text = "Speichern") }

    internal val `lambda-9`: @Composable RowScope.() -> Unit = { Text(text = "Abbrechen") }

    /**
     * Same text as lambda-3 but a separate instance.
     */
    internal val `lambda-10`: @Composable RowScope.() -> Unit = { Text(text = "Animation starten") }

    internal val `lambda-11`: @Composable RowScope.() -> Unit = { Text(text = "Schliessen") }
}
