/*
 * Wraps decoding a content URI into a crop-ready bitmap as a suspend lambda on a coroutine scope,
 * ignoring the scope it receives.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import kotlinx.coroutines.CoroutineScope

private class CropBitmapLoader(
    private val context: Context,
    private val uri: Uri,
) : suspend CoroutineScope.() -> Bitmap? {
    override suspend fun invoke(scope: CoroutineScope): Bitmap? =
        context.contentResolver.decodeBitmapForCrop(uri)
}
