/*
 * Dispose result that removes the held Firestore listener registration when the effect is
 * disposed.
 */
package com.pelralix.tuauto.ui.screens

import androidx.compose.runtime.DisposableEffectResult

import com.google.firebase.firestore.ListenerRegistration

private class ListenerDisposeResult(
    private val listener: ListenerRegistration,
) : DisposableEffectResult {
    override fun dispose() {
            listener.remove()
        }
}
