/*
 * A dispose result that does nothing, for effects with nothing to release.
 */
package com.pelralix.tuauto.ui.screens

import androidx.compose.runtime.DisposableEffectResult

class TuAutoScreenDisposeEmpty : DisposableEffectResult {
    override fun dispose() {}
}
