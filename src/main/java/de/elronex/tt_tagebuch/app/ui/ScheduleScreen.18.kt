/*
 * Wraps schedule-screen composables in private composable functions that pass their parameters
 * through unchanged and return Unit. There are three identical wrappers for ScheduleScreen, one
 * for each card, chip and friendly-result menu or selector, and a helper that throws whatever
 * Throwable it gets.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.Composable
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.FriendlyResultRowDto
import de.elronex.tt_tagebuch.shared.api.models.ScheduleMatchDto

// Restart helpers that re-invoke the screen and its smaller composables with the same arguments.
@Composable
private fun friendlyResultNameMenuLambda399(
    label: String,
    selected: String,
    names: List<String>,
    enabled: Boolean,
    onSelect: (String) -> Unit,
): Unit {
    FriendlyResultNameMenu(label, selected, names, enabled, onSelect)
    return Unit
}
@Composable
private fun friendlyResultPlayerSelectorLambda381(
    label: String,
    dto: FriendlyResultRowDto,
    selected: String,
    names: List<String>,
    rows: List<FriendlyResultRowDto>,
    enabled: Boolean,
    onSelect: (String) -> Unit,
): Unit {
    // Arguments are positional and must follow FriendlyResultPlayerSelector's parameter order;
    // label and selected are both String, so swapping them would still compile.
    FriendlyResultPlayerSelector(label, dto, selected, names, rows, enabled, onSelect)
    return Unit
}
@Composable
private fun scheduleMatchCardLambda445(
    dto: ScheduleMatchDto,
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
): Unit {
    ScheduleMatchCard(dto, label, enabled, onClick)
    return Unit
}
@Composable
private fun scheduleScopeChipLambda440(
    label: String,
    enabled: Boolean,
    onClick: () -> Unit,
): Unit {
    ScheduleScopeChip(label, enabled, onClick)
    return Unit
}
@Composable
private fun scheduleScreenLambda235(
    dependencies: AppDependencies,
    showAll: Boolean,
): Unit {
    ScheduleScreen(dependencies, showAll)
    return Unit
}
/**
 * Same body as the other two ScheduleScreen wrappers: dependencies and showAll go straight
 * through.
 */
@Composable
private fun scheduleScreenLambda3(
    dependencies: AppDependencies,
    showAll: Boolean,
): Unit {
    ScheduleScreen(dependencies, showAll)
    return Unit
}
@Composable
private fun scheduleScreenLambda69(
    dependencies: AppDependencies,
    showAll: Boolean,
): Unit {
    ScheduleScreen(dependencies, showAll)
    return Unit
}
private fun <T> rethrow(thrown: Throwable): RuntimeException {
    // Always throws the given Throwable itself, so the RuntimeException return type is never
    // produced.
    throw thrown as Throwable
}
