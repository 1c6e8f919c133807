/*
 * A Compose dispose result that removes its Firestore listener registration, so updates stop when
 * the effect leaves.
 */
package com.pelralix.tuauto.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.google.firebase.firestore.ListenerRegistration

class TuAutoScreenDisposeListener(private val listener: ListenerRegistration) : DisposableEffectResult {
    override fun dispose() {
        listener.remove()
    }
}
