/*
 * Exposes the member-order endpoints as suspend calls on the authenticated client's Ktor
 * HttpClient, and decodes each response body into an envelope model. Lists use GET, creation uses
 * POST and changes use PATCH, with the club, member and order ids placed in the path.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderCreateBody
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderEnvelope
import de.elronex.tt_tagebuch.shared.api.models.MemberOrderPatchBody
import de.elronex.tt_tagebuch.shared.api.models.MemberOrdersListEnvelope

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.patch
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Pfade unter /api/member-orders.
 */
class MemberOrdersApi(private val client: AuthedHttpClient) {

    suspend fun listGlobal(): MemberOrdersListEnvelope =
        client.http.get("/api/member-orders/global").body()

    /**
     * Both ids go into the path: club 3 and member 17 request /api/member-orders/3/17.
     */
    suspend fun listForMember(clubId: Int, memberId: Int): MemberOrdersListEnvelope =
        client.http.get("/api/member-orders/$clubId/$memberId").body()

    suspend fun create(clubId: Int, memberId: Int, body: MemberOrderCreateBody?): MemberOrderEnvelope =
        client.http.post("/api/member-orders/$clubId/$memberId") {
            // Labels the request as JSON before the possibly null body is attached.
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()

    suspend fun update(
        clubId: Int,
        memberId: Int,
        orderId: Int,
        body: MemberOrderPatchBody?,
    ): MemberOrderEnvelope =
        client.http.patch("/api/member-orders/$clubId/$memberId/$orderId") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }.body()
}
