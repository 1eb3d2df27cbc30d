/*
 * Keeps one fixed instance of each composable label lambda in a singleton object, so every
 * reference to a given val gets the same lambda. Each lambda only emits a Material Text with a
 * constant German string and reads no state. Nothing is shared between the lambdas beyond the
 * object, and they can be called in any order.
 */
package de.elronex.tt_tagebuch.app.ui

// Shared label lambdas for the buttons, fields and menu items of the schedule screen.
internal object ComposableSingletonsScheduleScreenKt {
    /**
     * The RowScope receiver lets this lambda fill a slot whose content runs inside a Row, such as
     * a Material Button's content; the Text call itself does not use the receiver.
     */
    val lambda_1631810923: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Freundschaftsspiele")
    }
    val lambda_1118638727: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Neu")
    }
    /**
     * Lambdas with no receiver, like this one, fit slots typed as a plain composable, such as a
     * TextField label or placeholder.
     */
    val lambda_696883344: @androidx.compose.runtime.Composable () -> kotlin.Unit = { 
        androidx.compose.material.Text("Uhrzeit")
    }
    val lambda_67758073: @androidx.compose.runtime.Composable () -> kotlin.Unit = { 
        androidx.compose.material.Text("Heimteam")
    }
    val lambda_1487082104: @androidx.compose.runtime.Composable () -> kotlin.Unit = { 
        androidx.compose.material.Text("Gastteam")
    }
    val lambda_1388561161: @androidx.compose.runtime.Composable () -> kotlin.Unit = { 
        androidx.compose.material.Text("Spielsystem")
    }
    val lambda_30762870: @androidx.compose.runtime.Composable () -> kotlin.Unit = { 
        androidx.compose.material.Text("Gewinnsätze")
    }
    /**
     * Speichern, Löschen and Abbrechen share the RowScope signature, so any of them fits the same
     * kind of slot without a type change.
     */
    val lambda_1536680743: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Speichern")
    }
    val lambda_1792805518: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Löschen")
    }
    val lambda_72972252: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Abbrechen")
    }
    val lambda_1227201377: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Mitglied hinzufügen")
    }
    val lambda_505708062: @androidx.compose.runtime.Composable () -> kotlin.Unit = { 
        androidx.compose.material.Text("Manueller Name")
    }
    /**
     * These lambdas carry no click handling, so editing the "+" or "x" text changes only what is
     * shown.
     */
    val lambda_1775800182: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("+")
    }
    val lambda_1626138634: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("x")
    }
    /**
     * Ergebniseingabe has no receiver, so it cannot be passed where a RowScope lambda is expected;
     * changing its type breaks callers that pass it to a plain slot.
     */
    val lambda_120896279: @androidx.compose.runtime.Composable () -> kotlin.Unit = { 
        androidx.compose.material.Text("Ergebniseingabe")
    }
    val lambda_496547709: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Abschließen")
    }
    val lambda_1764913398: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("Schließen")
    }
    /**
     * The "-" label is its own instance, separate from "+", so editing one leaves the other
     * unchanged.
     */
    val lambda_255021530: @androidx.compose.runtime.Composable androidx.compose.foundation.layout.RowScope.() -> kotlin.Unit = { 
        androidx.compose.material.Text("-")
    }
}
