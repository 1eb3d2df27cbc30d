/*
 * A permission resource: label and its allowed action names, empty by default.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

@Serializable
data class PermissionResourceDto(
    val label: String = "",
    val actions: List<String> = emptyList(),
)
