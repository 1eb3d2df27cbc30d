/*
 * Disconnects the socket service when the Compose disposable effect that returns this object is
 * disposed.
 */
package de.elronex.tt_tagebuch.app.ui

import androidx.compose.runtime.DisposableEffectResult
import de.elronex.tt_tagebuch.app.AppDependencies

internal class SocketDisconnectEffect(private val dependencies: AppDependencies) : DisposableEffectResult {
    override fun dispose() { dependencies.socketService.disconnect() }
}
