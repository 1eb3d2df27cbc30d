package de.elronex.tt_tagebuch.shared.api.models

import kotlinx.serialization.Serializable

/** Bestellung eines Mitglieds im Verein. */
@Serializable
data class MemberOrderDto(
    val id: Int,
    val memberId: Int? = null,
    val clubId: Int? = null,
    val item: String = "",
    val status: String = "requested",
    val orderDate: String? = null,
    val statusDate: String? = null,
    val createdAt: String? = null,
    val updatedAt: String? = null,
    val cost: Double = 0.0,
    val paidAmount: Double = 0.0,
    val budget: Double = 0.0,
    val paidConfirmed: Boolean = false,
    val openAmount: Double = 0.0,
    val member: OrderMemberSnippetDto? = null,
    val club: OrderClubSnippetDto? = null,
    val historyEntries: List<MemberOrderHistoryEntryDto> = emptyList(),
)
