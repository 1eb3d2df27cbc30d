package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.DisposableEffectResult

/** Meldet beim Verlassen, dass keine verschachtelte Ansicht mehr offen ist. */
internal class NestedOpenChangeReset(
    private val onNestedOpenChange: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        // Reports false on dispose so the parent stops treating a nested view as open.
        onNestedOpenChange(false)
    }
}
