package de.elronex.tt_tagebuch.app.ui

import androidx.compose.material.Icon
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.runtime.Composable

/**
 * Holds the back-arrow icon as one shared lambda. Its contentDescription is null, so screen
 * readers skip the icon and any label must be on the enclosing button.
 */
internal object `ComposableSingletons$TeamManagementScreenKt` {
    // Back arrow shown in the navigation button of the team management screen
    internal val `lambda$-2112119910`: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = null
        )
    }
}
