/*
 * Serializable request body that createClub sends with the trimmed club name.
 */
package de.elronex.tt_tagebuch.shared.api

import kotlinx.serialization.Serializable

@Serializable
internal data class CreateClubBody(val name: String)
