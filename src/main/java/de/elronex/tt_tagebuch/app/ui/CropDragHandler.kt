/*
 * Turns drag gestures on the crop area into a rectangular selection and, once the drag stops,
 * either discards it or builds a preview from it. The state lives in MutableState objects shared
 * with the calling composable. onDragStart stores the start point that onDrag needs, and the end
 * and cancel handlers clear it again. The display frame's width and height go into each selection
 * update.
 */
package de.elronex.tt_tagebuch.app.ui

import android.graphics.Bitmap
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.unit.IntSize

/**
 * Every field except frame is a state object written by the gesture callbacks, so the composable
 * that owns them sees each change.
 */
private class CropDragHandler(
    private val isDraggingDelegate: MutableState<Boolean>,
    private val selectionStartDelegate: MutableState<Offset?>,
    private val errorMessageDelegate: MutableState<String?>,
    private val statusMessageDelegate: MutableState<String?>,
    private val previewBytesDelegate: MutableState<ByteArray?>,
    private val previewBitmapDelegate: MutableState<Bitmap?>,
    private val selectionRectDelegate: MutableState<Rect?>,
    private val fullBitmapDelegate: MutableState<Bitmap?>,
    private val containerSizeDelegate: MutableState<IntSize>,
    private val frame: ImageDisplayFrame,
) : PointerInputEventHandler {
    /**
     * onDrag returns early when no start point is stored, so moves after end or cancel have
     * cleared it leave the rect unchanged. Otherwise the rect is rebuilt from the fixed start and
     * the current pointer position.
     */
    override suspend fun PointerInputScope.invoke() {
        // On start, the old preview bitmap is recycled before its reference is dropped, which
        // frees its pixel memory. Earlier messages and preview bytes are cleared. The selection
        // begins as a zero-size rect at the touch point, for example (50, 80, 50, 80).
        detectDragGestures(
            onDragStart = { offset ->
                isDraggingDelegate.value = true
                selectionStartDelegate.value = offset
                errorMessageDelegate.value = null
                statusMessageDelegate.value = null
                previewBytesDelegate.value = null
                previewBitmapDelegate.value?.recycle()
                previewBitmapDelegate.value = null
                selectionRectDelegate.value = Rect(offset.x, offset.y, offset.x, offset.y)
            },
            onDragEnd = {
                isDraggingDelegate.value = false
                selectionStartDelegate.value = null
                val rect = selectionRectDelegate.value
                // Selections narrower than 24 px are discarded.
                if (rect == null || (rect.right - rect.left) < 24f) {
                    // Only width is tested. A stored rect from left 100 to right 120 is 20 wide
                    // and ends up here. One from 100 to 130 is 30 wide and goes to the preview
                    // branch, whatever its height.
                    resetSelection(
                        selectionStartDelegate,
                        selectionRectDelegate,
                        isDraggingDelegate,
                        previewBytesDelegate,
                        previewBitmapDelegate,
                    )
                } else {
                    // A wide enough selection is passed on together with the full bitmap and the
                    // container size, and the preview bytes and bitmap are derived from them.
                    recomputePreviewFromSelection(
                        fullBitmapDelegate,
                        previewBytesDelegate,
                        previewBitmapDelegate,
                        containerSizeDelegate,
                        rect,
                    )
                }
            },
            onDragCancel = {
                isDraggingDelegate.value = false
                selectionStartDelegate.value = null
                val rect = selectionRectDelegate.value
                if (rect == null || (rect.right - rect.left) < 24f) {
                    // A cancelled drag is handled exactly like a finished one, so a wide enough
                    // selection still produces a preview instead of being dropped.
                    resetSelection(
                        selectionStartDelegate,
                        selectionRectDelegate,
                        isDraggingDelegate,
                        previewBytesDelegate,
                        previewBitmapDelegate,
                    )
                } else {
                    recomputePreviewFromSelection(
                        fullBitmapDelegate,
                        previewBytesDelegate,
                        previewBitmapDelegate,
                        containerSizeDelegate,
                        rect,
                    )
                }
            },
            onDrag = { change, _ ->
                val start = selectionStartDelegate.value ?: return@detectDragGestures
                val current = change.position
                updateSelectionFromDrag(
                    selectionRectDelegate,
                    start,
                    current,
                    frame.dispW,
                    frame.dispH,
                )
            },
        )
    }
}
