package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * Shared button labels with no captured state, so every use gets the same lambda instance. The
 * remove label is a minus sign character, not a hyphen.
 */
internal object `ComposableSingletons$TeamPlanningScreenKt` {
    // Label of the "move up" button
    internal val `lambda$-1910370371`: @Composable RowScope.() -> Unit = {
        Text(text = "↑")
    }

    // Label of the "move down" button
    internal val `lambda$-1780492058`: @Composable RowScope.() -> Unit = {
        Text(text = "↓")
    }

    // Label of the "remove" button
    internal val `lambda$1437374085`: @Composable RowScope.() -> Unit = {
        Text(text = "−")
    }
}
