/*
 * Runs a square portrait crop with uCrop and returns the result as JPEG bytes. A picked image is
 * copied into a member_crop cache folder and exposed through the app's FileProvider. An empty
 * output file gets its own FileProvider Uri, and both Uris feed the crop Intent. The remembered
 * launcher starts that Intent and, on success, reads the output Uri back into memory.
 */
package de.elronex.tt_tagebuch.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.FileProvider
import com.yalantis.ucrop.UCrop
import java.io.File

private fun cropCacheDir(context: Context): File = File(context.cacheDir, "member_crop").apply { mkdirs() }

fun copyPickedImageToCacheForCrop(context: Context, source: Uri, memberId: Int): Uri {
    val dir = cropCacheDir(context)
    val input = File(dir, "pick-$memberId-${System.currentTimeMillis()}.jpg")
    // The file name joins the member id and the current millis, so repeated picks get distinct
    // files; if the source cannot be opened, nothing is written but a Uri is still returned.
    context.contentResolver.openInputStream(source)?.use { ins ->
        input.outputStream().use { os -> ins.copyTo(os) }
    }
    return FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", input)
}

fun createCropOutputUri(context: Context, memberId: Int): Pair<File, Uri> {
    val dir = cropCacheDir(context)
    val out = File(dir, "crop-out-$memberId-${System.currentTimeMillis()}.jpg")
    // Creating the file up front makes the returned Uri point at an existing empty file.
    if (out.exists()) out.delete()
    out.createNewFile()
    return out to FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", out)
}

fun buildMemberPortraitCropIntent(context: Context, sourceUri: Uri, destinationUri: Uri): Intent {
    val options = UCrop.Options().apply {
        setCompressionFormat(Bitmap.CompressFormat.JPEG)
        setCompressionQuality(90)
        setHideBottomControls(false)
        setFreeStyleCropEnabled(true)
    }
    return UCrop.of(sourceUri, destinationUri)
        .withAspectRatio(1f, 1f)
        .withMaxResultSize(2048, 2048)
        .withOptions(options)
        .getIntent(context)
        .apply { addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION) }
}

@Composable
fun rememberMemberPortraitCropLauncher(
    onCropped: (ByteArray) -> Unit,
    onCancelledOrError: (() -> Unit)? = null,
): ActivityResultLauncher<Intent> {
    val context = LocalContext.current
    val appContext = remember(context) { context.applicationContext }
    return rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult(),
        onResult = { result: ActivityResult ->
            val data = result.data
            if (result.resultCode != Activity.RESULT_OK || data == null || UCrop.getError(data) != null) {
                onCancelledOrError?.invoke()
                return@rememberLauncherForActivityResult
            }
            val outUri = UCrop.getOutput(data)
            val bytes = if (outUri != null) {
                // Read failures become null here, so a missing output Uri, an unopenable stream or
                // an exception all reach the cancel callback.
                runCatching { appContext.contentResolver.openInputStream(outUri)?.use { it.readBytes() } }.getOrNull()
            } else null
            if (bytes != null) onCropped(bytes) else onCancelledOrError?.invoke()
        },
    )
}
