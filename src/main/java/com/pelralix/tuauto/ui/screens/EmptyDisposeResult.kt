package com.pelralix.tuauto.ui.screens

import androidx.compose.runtime.DisposableEffectResult

/**
 * For effects with nothing to release; dispose changes no state.
 */
private class EmptyDisposeResult : DisposableEffectResult {
    override fun dispose() {
            // No hace nada cuando el efecto se limpia
        }
}
