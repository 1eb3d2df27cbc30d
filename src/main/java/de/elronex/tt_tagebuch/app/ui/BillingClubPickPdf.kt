package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.net.Uri

/** Reads the bytes of the picked PDF; null if the content resolver yields no stream. */
internal suspend fun billingClubPickPdf(
    androidContext: Context,
    uri: Uri,
): ByteArray? =
    androidContext.contentResolver.openInputStream(uri)?.use { it.readBytes() }
