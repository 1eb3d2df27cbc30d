/*
 * Loads one member's orders from the member orders API into Compose state holders; a failure
 * stores the error message and empties the list.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.MutableState

import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderDto

internal suspend fun loadMemberOrders(
    dependencies: AppDependencies,
    clubId: Int,
    member: Member,
    ordersList: MutableState<List<MemberOrderDto>>,
    ordersError: MutableState<String?>,
    ordersLoading: MutableState<Boolean>,
) {
    try {
        val envelope = dependencies.memberOrdersApi.listForMember(
            clubId = clubId,
            memberId = member.id,
        )
        ordersList.value = envelope.orders
    } catch (e: Throwable) {
        // Throwable.message can be null, in which case the error state becomes null as well.
        ordersError.value = e.message
        ordersList.value = emptyList()
    } finally {
        // Runs on both the success and the failure path, so loading ends either way.
        ordersLoading.value = false
    }
}
