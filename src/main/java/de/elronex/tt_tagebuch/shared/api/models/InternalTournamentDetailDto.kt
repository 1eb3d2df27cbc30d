/*
 * Holds one internal tournament's details for kotlinx.serialization, and every field has a
 * default, so a payload missing keys still decodes.
 */
package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/**
 * An absent id decodes as 0 while other absent fields become null; both boolean flags use
 * FlexibleNullableBooleanSerializer instead of the default Boolean handling.
 */
@Serializable
data class InternalTournamentDetailDto(
    val id: Int = 0,
    val name: String? = null,
    val date: String? = null,
    val type: String? = null,
    val clubId: Int? = null,
    val winningSets: Int? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class)
    val allowsExternal: Boolean? = null,
    val miniChampionshipYear: Int? = null,
    val numberOfTables: Int? = null,
    val numberOfGroups: Int? = null,
    val advancingPerGroup: Int? = null,
    @Serializable(with = FlexibleNullableBooleanSerializer::class)
    val isDoublesTournament: Boolean? = null,
    val bestOfEndroundSize: Int? = null,
    val status: String? = null,
)
