/*
 * Provides two composable list-item lambdas that each draw a circular progress indicator,
 * differing only in vertical padding of 16 dp versus 8 dp.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Being a singleton object, each lambda is created once and the same instance is reused wherever
 * it is referenced.
 */
internal object `ComposableSingletons$TournamentsScreenKt` {
    // Loading indicator list item
    internal val `lambda$-1251801796`: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.padding(vertical = 16.dp)
        )
    }

    // Smaller loading indicator list item
    internal val `lambda$1346440563`: @Composable LazyItemScope.() -> Unit = {
        CircularProgressIndicator(
            modifier = Modifier.padding(vertical = 8.dp)
        )
    }
}
