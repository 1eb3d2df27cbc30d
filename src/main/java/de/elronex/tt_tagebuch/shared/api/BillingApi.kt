/*
 * Wraps the server's billing REST endpoints under /api/billing in suspend functions, one HTTP
 * request per call. Reads decode the response into an envelope type via body(), the template
 * upload sends multipart form data, and run creation and generation send JSON. Club-level calls
 * (templates, runs, settings, hours preview, run creation) are keyed by club id. Generating,
 * downloading and deleting a run, and deleting a template, are keyed by the run or template id.
 * Downloading returns the whole response as one byte array in memory.
 */
package de.elronex.tt_tagebuch.shared.api

import de.elronex.tt_tagebuch.shared.api.http.AuthedHttpClient
import de.elronex.tt_tagebuch.shared.api.models.BillingCreateRunBody
import de.elronex.tt_tagebuch.shared.api.models.BillingCreateRunEnvelope
import de.elronex.tt_tagebuch.shared.api.models.BillingGenerateBody
import de.elronex.tt_tagebuch.shared.api.models.BillingGenerateEnvelope
import de.elronex.tt_tagebuch.shared.api.models.BillingHoursPreviewEnvelope
import de.elronex.tt_tagebuch.shared.api.models.BillingRunsEnvelope
import de.elronex.tt_tagebuch.shared.api.models.BillingSettingsEnvelope
import de.elronex.tt_tagebuch.shared.api.models.BillingTemplatesEnvelope
import io.ktor.client.call.body
import io.ktor.client.request.delete
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.readBytes
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/**
 * Holds no state of its own; every request goes through client.http, and the paths are relative,
 * so the host and any auth come from how that client is set up.
 */
class BillingApi(private val client: AuthedHttpClient) {

    suspend fun listTemplates(clubId: Int): BillingTemplatesEnvelope =
        client.http.get("/api/billing/templates/$clubId").body()

    /** Upload a template PDF (multipart). */
    suspend fun uploadTemplate(
        clubId: Int,
        name: String,
        description: String,
        pdfBytes: ByteArray,
        filename: String = "template.pdf",
    ) {
        // Sends three form parts: the name and description text fields, and the PDF bytes under
        // the key templatePdf.
        client.http.post("/api/billing/templates/$clubId") {
            contentType(ContentType.MultiPart.FormData)
            setBody(
                MultiPartFormDataContent(
                    formData {
                        append("name", name)
                        append("description", description)
                        append(
                            "templatePdf",
                            pdfBytes,
                            Headers.build {
                                append(HttpHeaders.ContentType, "application/pdf")
                                // This sets the file name the PDF part carries; callers that leave
                                // it out send template.pdf.
                                append(HttpHeaders.ContentDisposition, "filename=\"$filename\"")
                            }
                        )
                    }
                )
            )
        }
    }

    suspend fun deleteTemplate(templateId: Int) {
        // Takes the template id, not the club id, and never reads the response, so nothing from
        // the server is returned.
        client.http.delete("/api/billing/templates/$templateId")
    }

    suspend fun listRuns(clubId: Int): BillingRunsEnvelope =
        client.http.get("/api/billing/runs/$clubId").body()

    suspend fun getSettings(clubId: Int): BillingSettingsEnvelope =
        client.http.get("/api/billing/settings/$clubId").body()

    /** Preview hours for a month range. */
    suspend fun hoursPreview(
        clubId: Int,
        monthFrom: String,
        monthTo: String,
    ): BillingHoursPreviewEnvelope =
        client.http.get("/api/billing/hours-preview/$clubId") {
            // Both months go out as query parameters exactly as given; nothing here checks their
            // format or that monthFrom comes before monthTo.
            parameter("monthFrom", monthFrom)
            parameter("monthTo", monthTo)
        }.body()

    suspend fun createRun(clubId: Int, body: BillingCreateRunBody?): BillingCreateRunEnvelope =
        client.http.post("/api/billing/runs/$clubId") {
            contentType(ContentType.Application.Json)
            // The body is nullable and goes to setBody unchanged, labelled as JSON.
            setBody(body)
        }.body()

    suspend fun generateRun(runId: Int, locale: String = "de-DE"): BillingGenerateEnvelope =
        client.http.post("/api/billing/runs/$runId/generate") {
            contentType(ContentType.Application.Json)
            // The locale is wrapped in BillingGenerateBody and defaults to de-DE when no argument
            // is given.
            setBody(BillingGenerateBody(locale))
        }.body()

    /** Download the run's generated file as raw bytes. */
    suspend fun downloadRunPdf(runId: Int): ByteArray =
        client.http.get("/api/billing/runs/$runId/download").readBytes()

    /**
     * Like deleteTemplate, this is addressed by run id and ignores the response.
     */
    suspend fun deleteRun(runId: Int) {
        client.http.delete("/api/billing/runs/$runId")
    }
}
