/*
 * Offers a CSV file to other apps through a share chooser with a localized title.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context

import de.elronex.tt_tagebuch.app.pdf.shareFileWithMime

import java.io.File

internal suspend fun shareStatsCsv(context: Context, file: File, languageCode: String) {
    // The chooser title comes from the training-stats share key for languageCode, with German
    // fallback text.
    shareFileWithMime(
        context = context,
        file = file,
        mimeType = "text/csv",
        chooserTitle = trainingStatsTr(
            languageCode,
            key = "trainingStats.shareCsv",
            fallback = "Mitgliederstatistik teilen",
        ),
    )
}
