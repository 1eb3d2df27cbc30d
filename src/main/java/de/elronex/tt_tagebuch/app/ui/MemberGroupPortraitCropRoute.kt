/*
 * Lets a user with write rights pick an image from the gallery, drag a square around one person,
 * and upload that square as a member's portrait. Picking a Uri starts an effect that decodes a
 * downsampled bitmap off the main thread. The bitmap is fitted into a measured frame, and
 * computeImageDisplaySize converts drag offsets in display pixels into source pixels. When a drag
 * ends, cropSquareForUpload cuts the square from updateSelectionFromDrag out of the bitmap, scales
 * it to a fixed size and stores it as JPEG bytes. Saving uploads those bytes for the chosen member
 * through the members manager, then reloads the club's members.
 */
package de.elronex.tt_tagebuch.app.ui

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.Checkbox
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import de.elronex.tt_tagebuch.app.AppDependencies
import de.elronex.tt_tagebuch.shared.api.models.Member
import de.elronex.tt_tagebuch.shared.i18n.MobileStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.ByteArrayOutputStream
import kotlin.math.roundToInt

/**
 * Holds the whole crop screen: every piece of state is a remembered local, and the nested helper
 * functions below read and write those locals directly instead of taking them as parameters.
 */
@Composable
fun MemberGroupPortraitCropRoute(
    clubId: Int,
    members: List<Member>,
    dependencies: AppDependencies,
    canWriteMembers: Boolean,
    onBack: () -> Unit,
) {
    val languageCode = LocalLanguageCode.current
    val context = LocalContext.current
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    // System back calls the same onBack as the header's back button.
    BackHandler(onBack = onBack)

    // Setting this is the only thing that triggers decoding, because the LaunchedEffect below is
    // keyed on it.
    var sourceUri by remember { mutableStateOf<Uri?>(null) }
    var decodeError by remember { mutableStateOf<String?>(null) }
    var fullBitmap by remember { mutableStateOf<Bitmap?>(null) }
    // Measured pixel size of the crop frame. It stays zero until the frame is laid out, and while
    // it is zero computeImageDisplaySize returns an empty frame, so neither the image box nor a
    // crop is produced.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    // Drag anchor in display pixels, relative to the top left of the fitted image box;
    // selectionRect is always the square built from it by updateSelectionFromDrag.
    var selectionStart by remember { mutableStateOf<Offset?>(null) }
    var selectionRect by remember { mutableStateOf<Rect?>(null) }
    // True only while a finger is dragging; it hides the small-crop warning and disables the reset
    // button until the drag ends.
    var isSelecting by remember { mutableStateOf(false) }
    // These are the exact bytes that get uploaded; they are set and cleared together with
    // previewBitmap.
    var previewBytes by remember { mutableStateOf<ByteArray?>(null) }
    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var searchText by remember { mutableStateOf("") }
    var selectedMemberId by remember { mutableStateOf<Int?>(null) }
    // Defaults to true and is passed unchanged to the upload call.
    var makePrimary by remember { mutableStateOf(true) }
    var showMemberPicker by remember { mutableStateOf(false) }
    var isSaving by remember { mutableStateOf(false) }
    var statusMessage by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }

    // Reruns for each newly picked Uri. The old bitmaps are recycled and all selection and preview
    // state is reset before decoding, so a selection from the previous image is never cropped
    // against the new one.
    LaunchedEffect(sourceUri) {
        val uri = sourceUri ?: return@LaunchedEffect
        decodeError = null
        fullBitmap?.recycle()
        fullBitmap = null
        selectionRect = null
        selectionStart = null
        previewBytes = null
        previewBitmap?.recycle()
        previewBitmap = null
        // Decoding opens the stream twice and may allocate a large bitmap, so it runs on the IO
        // dispatcher; the state writes happen after it returns.
        val decoded = withContext(Dispatchers.IO) {
            decodeBitmapForCrop(context.contentResolver, uri)
        }
        // A null result covers a stream that cannot be opened, unreadable bounds, or a failed
        // decode; fullBitmap stays null, so the crop area remains hidden.
        if (decoded == null) {
            decodeError = MobileStrings.get(
                languageCode,
                "members.groupCropDecodeError",
                "Bild konnte nicht geladen werden.",
            )
        } else {
            fullBitmap = decoded
        }
    }

    // A cancelled pick delivers null, which leaves the current image and selection untouched.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.PickVisualMedia(),
    ) { uri ->
        if (uri != null) {
            sourceUri = uri
        }
    }

    // A local copy of the delegated state, so it can be null-checked and used as a non-null value
    // below.
    val bitmap = fullBitmap

    // Recomputed only when the member list or search text changes. The trimmed, lowercased query
    // is matched as a substring against both "first last" and "last first", so "doe jo" finds Jo
    // Doe. An empty query keeps everyone, and results are sorted by last name, then first name,
    // ignoring case.
    val filteredMembers = remember(members, searchText) {
        val query = searchText.trim().lowercase()
        members
            .filter { member ->
                if (query.isEmpty()) return@filter true
                val full = "${member.firstName} ${member.lastName}".lowercase()
                val reversed = "${member.lastName} ${member.firstName}".lowercase()
                full.contains(query) || reversed.contains(query)
            }
            .sortedWith(compareBy({ it.lastName.lowercase() }, { it.firstName.lowercase() }))
    }

    // Resets the drag and the preview. Because previewBytes becomes null, the save button stays
    // disabled until a new square is drawn. Used by the reset button and after a successful save.
    fun clearSelection() {
        selectionStart = null
        selectionRect = null
        isSelecting = false
        previewBytes = null
        previewBitmap?.recycle()
        previewBitmap = null
    }

    // Turns a finished selection into the preview bitmap and the upload bytes. A missing rect, or
    // one smaller than MIN_SELECTION_PX on either side, clears the preview. The selection is
    // converted using the current display frame; if that frame is empty the function returns and
    // leaves the preview as it was.
    fun recomputePreviewFromSelection(rect: Rect?) {
        val source = fullBitmap ?: return
        if (rect == null || rect.width < MIN_SELECTION_PX || rect.height < MIN_SELECTION_PX) {
            previewBytes = null
            previewBitmap?.recycle()
            previewBitmap = null
            return
        }
        val frame = computeImageDisplaySize(source.width.toFloat(), source.height.toFloat(), containerSize)
        if (frame.dispW <= 0f || frame.dispH <= 0f) return
        // rect.width serves as the side length because updateSelectionFromDrag always returns a
        // square.
        val cropped = cropSquareForUpload(
            source = source,
            selX = rect.left,
            selY = rect.top,
            selSize = rect.width,
            dispW = frame.dispW,
            dispH = frame.dispH,
        )
        if (cropped == null) {
            previewBytes = null
            previewBitmap?.recycle()
            previewBitmap = null
            return
        }
        // The previous preview is recycled before it is replaced, so only one preview bitmap is
        // alive at a time.
        previewBitmap?.recycle()
        previewBitmap = cropped
        // Encoded at bitmapToJpeg's default quality of 90; saveMemberPhoto uploads these bytes
        // unchanged.
        previewBytes = bitmapToJpeg(cropped)
    }

    // Returns without doing anything unless both bytes and a member are present, which is the same
    // condition the save button's enabled flag checks. Both values are captured before launching,
    // so changes made during the upload do not alter what is sent.
    fun saveMemberPhoto() {
        val bytes = previewBytes
        val memberId = selectedMemberId
        if (bytes == null || memberId == null) return
        isSaving = true
        errorMessage = null
        statusMessage = null
        // Runs in the composition's coroutine scope, so it is cancelled if this screen leaves
        // composition.
        scope.launch {
            try {
                dependencies.membersManager.uploadMemberPortrait(
                    clubId = clubId,
                    memberId = memberId,
                    imageBytes = bytes,
                    makePrimary = makePrimary,
                )
                // Reload so the member's avatar shows the new portrait.
                dependencies.membersManager.loadMembers(clubId)
                // Shown only after both the upload and the reload return. If the reload throws,
                // the error path reports it even though the upload itself completed.
                statusMessage = MobileStrings.get(
                    languageCode,
                    "members.groupCropSaved",
                    "Portrait wurde als Mitgliedsfoto gespeichert.",
                )
                // Clears only the selection. The image and the chosen member stay, so another
                // person can be cropped from the same photo.
                clearSelection()
            } catch (e: Exception) {
                // The exception's own message is preferred; the localized fallback is used only
                // when that message is null.
                errorMessage = e.message
                    ?: MobileStrings.get(
                        languageCode,
                        "members.groupCropSaveFailed",
                        "Portrait konnte nicht gespeichert werden.",
                    )
            } finally {
                // Runs on success and on failure alike, so the spinner disappears and the save
                // button can be used again.
                isSaving = false
            }
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .imePadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                MobileStrings.get(languageCode, "members.groupPortraitCropTitle", "Portrait aus Gruppenfoto"),
                style = MaterialTheme.typography.h6,
            )
            TextButton(onClick = onBack) {
                Text(MobileStrings.get(languageCode, "mobile.back", "Zurück"))
            }
        }
        Text(
            MobileStrings.get(
                languageCode,
                "members.groupPortraitCropHint",
                "Wähle ein Bild, ziehe mit dem Finger einen quadratischen Rahmen um eine Person, ordne das Mitglied zu und speichere.",
            ),
            modifier = Modifier.padding(bottom = 12.dp),
            color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
            style = MaterialTheme.typography.body2,
        )

        // Without write permission only this notice is shown; the picker, crop area and save
        // controls are never composed.
        if (!canWriteMembers) {
            Text(
                MobileStrings.get(
                    languageCode,
                    "members.groupCropNoWrite",
                    "Keine Berechtigung zum Hochladen von Mitgliedsfotos.",
                ),
            )
        } else {
            // ImageOnly limits the system picker to images, which the decoder expects.
            OutlinedButton(
                onClick = {
                    launcher.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
            ) {
                Text(
                    MobileStrings.get(
                        languageCode,
                        "members.groupCropPickImage",
                        "Bild aus Galerie wählen",
                    ),
                )
            }

            decodeError?.let { error ->
                Text(error, color = MaterialTheme.colors.error, modifier = Modifier.padding(top = 8.dp))
            }

            // The whole crop and assign section appears only after a bitmap has been decoded.
            bitmap?.let { loaded ->
                val displaySize = computeImageDisplaySize(
                    loaded.width.toFloat(),
                    loaded.height.toFloat(),
                    containerSize,
                )
                // The outer box fills the width at a fixed height. Its measured size after the top
                // padding becomes containerSize, which feeds the fit calculation on the next
                // recomposition.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(CROP_FRAME_MAX_HEIGHT)
                        .padding(top = 12.dp)
                        .onSizeChanged { containerSize = it },
                    contentAlignment = Alignment.Center,
                ) {
                    // The inner box is sized exactly to the fitted image and centered, so drag
                    // offsets start at the image's top left and map to source pixels by plain
                    // scaling.
                    if (displaySize.dispW > 0f && displaySize.dispH > 0f) {
                        Box(
                            modifier = Modifier
                                .size(
                                    width = with(density) { displaySize.dispW.toDp() },
                                    height = with(density) { displaySize.dispH.toDp() },
                                )
                                .pointerInput(displaySize.dispW, displaySize.dispH, loaded) {
                                    // A drag start anchors a zero-size square and clears the
                                    // messages and the old preview. Each move rebuilds the square
                                    // inside the image bounds. Both drag end and cancel build the
                                    // preview from the last square. The pointerInput keys restart
                                    // this detector when the size or bitmap changes, so clamping
                                    // always uses the current bounds.
                                    detectDragGestures(
                                        onDragStart = { offset ->
                                            selectionStart = offset
                                            selectionRect = Rect(offset = offset, size = Size.Zero)
                                            isSelecting = true
                                            statusMessage = null
                                            errorMessage = null
                                            previewBytes = null
                                            previewBitmap?.recycle()
                                            previewBitmap = null
                                        },
                                        onDrag = { change, _ ->
                                            val start = selectionStart ?: return@detectDragGestures
                                            val current = change.position
                                            selectionRect = updateSelectionFromDrag(
                                                start = start,
                                                end = current,
                                                maxWidth = displaySize.dispW,
                                                maxHeight = displaySize.dispH,
                                            )
                                        },
                                        onDragEnd = {
                                            isSelecting = false
                                            recomputePreviewFromSelection(selectionRect)
                                        },
                                        onDragCancel = {
                                            isSelecting = false
                                            recomputePreviewFromSelection(selectionRect)
                                        },
                                    )
                                },
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The box already has the bitmap's aspect ratio, so filling it shows
                            // the whole image with no letterboxing.
                            Image(
                                bitmap = loaded.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                            )
                            // Drawn over the image, in the same coordinate space as the drag
                            // offsets.
                            Canvas(modifier = Modifier.fillMaxSize()) {
                                val rect = selectionRect
                                // Skips drawing before any drag, and also for the zero-size rect
                                // created at drag start.
                                if (rect == null || rect.width <= 0f || rect.height <= 0f) return@Canvas
                                val frame = size
                                val cutout = rect
                                // Darken everything outside the selection.
                                val dimPath = Path().apply {
                                    addRect(Rect(Offset.Zero, frame))
                                    addRect(cutout)
                                    // Even-odd filling turns the inner rectangle into a hole, so
                                    // only the area outside the selection is dimmed.
                                    fillType = PathFillType.EvenOdd
                                }
                                drawPath(dimPath, Color.Black.copy(alpha = 0.48f))
                                // The white outline marks the square's edges on top of the dimmed
                                // surroundings.
                                drawRect(
                                    color = Color.White.copy(alpha = 0.85f),
                                    topLeft = Offset(cutout.left, cutout.top),
                                    size = Size(cutout.width, cutout.height),
                                    style = Stroke(width = 2.dp.toPx()),
                                )
                            }
                        }
                    }
                }

                // The warning appears for a finished square whose side is at least
                // MIN_SELECTION_PX but below SMALL_CROP_THRESHOLD_PX. Both values are display
                // pixels, so the real source size depends on the fit scale. Squares below the
                // minimum show no warning and produce no preview.
                selectionRect?.let { rect ->
                    if (rect.width < SMALL_CROP_THRESHOLD_PX && rect.width >= MIN_SELECTION_PX && !isSelecting) {
                        Text(
                            MobileStrings.get(
                                languageCode,
                                "members.groupCropSmallWarning",
                                "Kleiner Ausschnitt — Qualität kann leiden.",
                            ),
                            modifier = Modifier.padding(top = 6.dp),
                            color = MaterialTheme.colors.secondary,
                            style = MaterialTheme.typography.caption,
                        )
                    }
                }

                // True once any square exists and the drag is over, even if the square is too
                // small to have a preview.
                val cropReady = selectionRect != null && !isSelecting

                OutlinedButton(
                    onClick = { clearSelection() },
                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                    enabled = cropReady,
                ) {
                    Text(
                        MobileStrings.get(
                            languageCode,
                            "members.groupCropResetSelection",
                            "Auswahl zurücksetzen",
                        ),
                    )
                }

                Text(
                    MobileStrings.get(languageCode, "members.groupCropPreview", "Vorschau"),
                    modifier = Modifier.padding(top = 16.dp),
                    fontWeight = FontWeight.SemiBold,
                )
                // Falls back to the placeholder text whenever no preview exists, for example after
                // a reset, a too-small drag, or a successful save.
                previewBitmap?.let { preview ->
                    Image(
                        bitmap = preview.asImageBitmap(),
                        contentDescription = MobileStrings.get(languageCode, "members.groupCropPreview", "Vorschau"),
                        modifier = Modifier
                            .size(160.dp)
                            .padding(top = 6.dp),
                    )
                } ?: Text(
                    MobileStrings.get(languageCode, "members.groupCropNoPreview", "Noch keine Auswahl."),
                    modifier = Modifier.padding(top = 6.dp),
                    style = MaterialTheme.typography.caption,
                )

                OutlinedButton(
                    onClick = { showMemberPicker = true },
                    modifier = Modifier.fillMaxWidth().padding(top = 16.dp).heightIn(min = 48.dp),
                ) {
                    // The name is looked up in the full member list rather than the filtered one,
                    // so the label does not depend on the current search. If the id is not found,
                    // the prompt text is shown instead.
                    val selectedName = selectedMemberId?.let { id ->
                        members.firstOrNull { it.id == id }?.let { "${it.lastName}, ${it.firstName}" }
                    }
                    Text(
                        selectedName ?: MobileStrings.get(
                            languageCode,
                            "members.groupCropPickMember",
                            "Mitglied wählen",
                        ),
                    )
                }

                Row(
                    modifier = Modifier.padding(top = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Checkbox(
                        checked = makePrimary,
                        onCheckedChange = { makePrimary = it },
                    )
                    Text(
                        MobileStrings.get(
                            languageCode,
                            "members.groupCropMakePrimary",
                            "Als Hauptfoto verwenden",
                        ),
                    )
                }

                if (isSaving) {
                    CircularProgressIndicator(modifier = Modifier.padding(16.dp))
                }

                // The enabled check mirrors saveMemberPhoto's guards and also blocks a second
                // upload while one is already running.
                Button(
                    onClick = { saveMemberPhoto() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp)
                        .heightIn(min = 48.dp),
                    enabled = !isSaving &&
                        previewBytes != null &&
                        selectedMemberId != null,
                ) {
                    Text(
                        MobileStrings.get(
                            languageCode,
                            "members.groupCropSave",
                            "Als Mitgliedsfoto speichern",
                        ),
                    )
                }

                // Both messages are cleared at every drag start and every save start, so at most
                // one outcome is visible.
                statusMessage?.let { message ->
                    Text(message, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colors.primary)
                }
                errorMessage?.let { message ->
                    Text(message, modifier = Modifier.padding(top = 8.dp), color = MaterialTheme.colors.error)
                }
            }

            Spacer(modifier = Modifier.height(24.dp))
        }
    }

    // Placed outside the scrolling Column, so the dialog is composed above the screen; its first
    // lambda just closes the picker.
    if (showMemberPicker) {
        StableAlertDialog(
            { showMemberPicker = false },
            {
                Text(
                    MobileStrings.get(languageCode, "members.groupCropPickMember", "Mitglied wählen"),
                )
            },
            {
                Column(modifier = Modifier.fillMaxWidth()) {
                    // searchText persists after the dialog closes, so reopening it shows the same
                    // filtered list.
                    OutlinedTextField(
                        value = searchText,
                        onValueChange = { searchText = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(MobileStrings.get(languageCode, "mobile.search", "Suche")) },
                        singleLine = true,
                    )
                    LazyColumn(modifier = Modifier.height(320.dp).padding(top = 8.dp)) {
                        // Keyed by member id, so each row keeps its identity while the filter
                        // changes.
                        items(filteredMembers, key = { it.id }) { member ->
                            Text(
                                "${member.lastName}, ${member.firstName}",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 8.dp)
                                    .pointerInput(member) {
                                        // A tap selects the member and closes the dialog in a
                                        // single step.
                                        detectTapGestures {
                                            selectedMemberId = member.id
                                            showMemberPicker = false
                                        }
                                    },
                            )
                        }
                    }
                }
            },
            {
                TextButton(onClick = { showMemberPicker = false }) {
                    Text(
                        MobileStrings.get(languageCode, "common.close", "Schließen"),
                    )
                }
            },
        )
    }
}

/** Size of the image as shown inside the crop frame. */
internal data class ImageDisplayFrame(val dispW: Float, val dispH: Float)

/**
 * Fixed height of the crop frame; the image is fitted inside this height and the full width.
 */
private val CROP_FRAME_MAX_HEIGHT = 420.dp
/**
 * Display-pixel side length below which a finished square gets the quality warning.
 */
private val SMALL_CROP_THRESHOLD_PX = 80f
/**
 * Display-pixel side length below which a square produces no preview and cannot be saved.
 */
private val MIN_SELECTION_PX = 24f
/**
 * Side length in pixels of the square image that is encoded and uploaded.
 */
private const val CROP_OUTPUT_SIZE = 600

/**
 * Fits the bitmap inside the container while keeping its aspect ratio, using the smaller of the
 * two ratios as the scale. Example: a 4000x3000 bitmap in a 1000x800 container gives ratios 0.25
 * and 0.2667, so it is shown at 1000x750. Any non-positive input returns 0x0, which callers treat
 * as not ready.
 */
private fun computeImageDisplaySize(
    bitmapWidth: Float,
    bitmapHeight: Float,
    container: IntSize,
): ImageDisplayFrame {
    if (container.width <= 0 || container.height <= 0 || bitmapWidth <= 0f || bitmapHeight <= 0f) {
        return ImageDisplayFrame(0f, 0f)
    }
    val scale = minOf(
        container.width / bitmapWidth,
        container.height / bitmapHeight,
    )
    return ImageDisplayFrame(bitmapWidth * scale, bitmapHeight * scale)
}

// Builds a square selection from the drag start towards the current point, kept inside the image bounds.
private fun updateSelectionFromDrag(
    start: Offset,
    end: Offset,
    maxWidth: Float,
    maxHeight: Float,
): Rect {
    val dx = end.x - start.x
    val dy = end.y - start.y
    // The side is the smaller of the two drag extents, so the square always fits inside the box
    // the finger has dragged out.
    val size = minOf(kotlin.math.abs(dx), kotlin.math.abs(dy))
    // When dragging left or up, the corner moves so that the square grows from the start point
    // toward the finger. Example: start (100,100), end (40,160) gives dx -60, dy 60, side 60, left
    // 40, top 100.
    val rawLeft = if (dx < 0f) start.x - size else start.x
    val rawTop = if (dy < 0f) start.y - size else start.y
    // Clamping slides the square back inside the image instead of cutting it. Example: with a
    // 1000-wide image, start x 980 and end x 1050 with dy 100 give side 70, and left becomes
    // min(980, 930) = 930.
    val left = maxOf(0f, minOf(rawLeft, maxWidth - size))
    val top = maxOf(0f, minOf(rawTop, maxHeight - size))
    // Shrinks the square only if sliding it still leaves it too big, for example when the side
    // exceeds the image's shorter edge.
    val clampedSize = minOf(size, minOf(maxWidth - left, maxHeight - top))
    return Rect(left, top, left + clampedSize, top + clampedSize)
}

/**
 * Decodes the image with power-of-two downsampling so that neither side exceeds maxSide, and
 * returns null whenever opening, reading bounds or decoding fails.
 */
private fun decodeBitmapForCrop(resolver: ContentResolver, uri: Uri, maxSide: Int = 4096): Bitmap? {
    val stream = resolver.openInputStream(uri) ?: return null
    return stream.use { input ->
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // This bounds-only pass fills outWidth and outHeight without allocating pixels. It
        // consumes the stream, so the real decode below opens a second one.
        BitmapFactory.decodeStream(input, null, options)
        // This return leaves decodeBitmapForCrop itself, not just the use block.
        if (options.outWidth <= 0 || options.outHeight <= 0) return null
        var sampleSize = 1
        var width = options.outWidth
        var height = options.outHeight
        // Example: a 9000x6000 image with maxSide 4096 tries sample size 2 (4500x3000, still too
        // large) and then 4 (2250x1500), which fits.
        while (width > maxSide || height > maxSide) {
            sampleSize *= 2
            width = options.outWidth / sampleSize
            height = options.outHeight / sampleSize
        }
        val decodeOptions = BitmapFactory.Options().apply {
            inSampleSize = sampleSize
        }
        // Null if the second open fails or the decoder cannot produce a bitmap.
        resolver.openInputStream(uri)?.use { second ->
            BitmapFactory.decodeStream(second, null, decodeOptions)
        }
    }
}

/**
 * Maps a square in display pixels onto source pixels, cuts it out, and scales it to
 * CROP_OUTPUT_SIZE. Returns null when the square is too small either on screen or in the source.
 */
private fun cropSquareForUpload(
    source: Bitmap,
    selX: Float,
    selY: Float,
    selSize: Float,
    dispW: Float,
    dispH: Float,
): Bitmap? {
    if (selSize < MIN_SELECTION_PX || dispW <= 0f || dispH <= 0f) return null
    // Display-to-source factors; they are nearly equal because the fit keeps the aspect ratio.
    val scaleX = source.width.toFloat() / dispW
    val scaleY = source.height.toFloat() / dispH
    // Keeps the corner inside the bitmap, so the width and height left over from it are always at
    // least 1.
    val left = (selX * scaleX).roundToInt().coerceIn(0, source.width - 1)
    val top = (selY * scaleY).roundToInt().coerceIn(0, source.height - 1)
    // Example: 4000x3000 shown at 1000x750 with a square at (100,100) of side 200 gives scale 4,
    // corner (400,400) and a source side of 800, later scaled to 600x600.
    val cropSize = (selSize * minOf(scaleX, scaleY)).roundToInt().coerceAtLeast(1)
    // Trims the side so the square does not run past the right or bottom edge of the source.
    val clampedSize = minOf(cropSize, minOf(source.width - left, source.height - top))
    // Squares under 8 source pixels yield no preview at all.
    if (clampedSize < 8) return null
    // createBitmap may hand back the source itself when the crop covers the whole image, so a
    // separate copy is taken to keep the displayed bitmap out of the preview's lifecycle.
    val cropped = Bitmap.createBitmap(source, left, top, clampedSize, clampedSize)
        .let { if (it === source) it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) else it }
        ?: return null
    // An exact match is returned as is, which skips a needless rescale.
    if (cropped.width == CROP_OUTPUT_SIZE && cropped.height == CROP_OUTPUT_SIZE) {
        return cropped
    }
    // Filtering is on, so downscaling large crops stays smooth. The intermediate crop is recycled
    // only when scaling produced a different object.
    val scaled = Bitmap.createScaledBitmap(cropped, CROP_OUTPUT_SIZE, CROP_OUTPUT_SIZE, true)
    if (scaled != cropped) cropped.recycle()
    return scaled
}

/**
 * Compresses into memory and returns the bytes written, which become previewBytes for the upload.
 */
private fun bitmapToJpeg(bitmap: Bitmap, quality: Int = 90): ByteArray {
    val output = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output)
    return output.toByteArray()
}
