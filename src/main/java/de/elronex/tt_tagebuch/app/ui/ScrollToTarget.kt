package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.ScrollState

/** Scrolls so the target ends up 12 pixels below the top, never scrolling before the start. */
private suspend fun scrollToTarget(
    scrollState: ScrollState,
    targetY: Int,
) {
    // Example: targetY 100 scrolls to 88; targetY 5 clamps to 0.
    scrollState.scrollTo((targetY - 12).coerceAtLeast(0))
}
