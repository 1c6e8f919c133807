/*
 * Holds fixed composable lambdas as object-level values, so each is built once and reused wherever
 * it is passed. previewSurface fills the available space with a solid background and hosts
 * homeScreen, which just calls HomeScreen. The two card lambdas take a ColumnScope receiver, so
 * they can only be invoked inside a column-scoped slot. Each card lays out an icon, a 16 dp gap
 * and a stacked text column with hard-coded strings.
 */
package com.pelralix.tuauto.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Shared composable lambdas used by the home screen (preview surface and info cards).
internal object ComposableSingletonsHomeScreen {

    internal val homeScreen: @Composable () -> Unit = {
        HomeScreen()
    }

    /**
     * homeScreen is passed directly as the Surface content, so the home screen draws on this
     * background with no extra wrapper.
     */
    internal val previewSurface: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.fillMaxSize(),
            color = Color(0xFFF5F5F5),
            content = homeScreen,
        )
    }

    /**
     * The receiver is not used inside. It only lets this lambda fill a column-scoped content slot.
     * Padding is applied before fillMaxWidth, so the row spans the full width with a 16 dp inset
     * around its content.
     */
    internal val locationCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "\ud83d\udccd", fontSize = 24.sp)
            Spacer(modifier = Modifier.width(16.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Calle Ejemplo 123", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Ciudad Ejemplo, Provincia - Argentina", color = Color.DarkGray, fontSize = 14.sp)
                // This line is only a prompt. The lambda attaches no click handling, so any tap
                // behavior must come from the container that hosts it.
                Text("Tocar para abrir en el mapa", color = Color(0xFFFF9800), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            }
        }
    }

    /**
     * Uses the same row layout as the location card, but its text column has two lines instead of
     * three.
     */
    internal val ratingCardContent: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(16.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = "\u2b50", fontSize = 24.sp)
            Spacer(modifier = Modifier.width(16.dp))
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("Calificanos en Google", color = Color.Black, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Tu opini\u00f3n nos ayuda a mejorar el servicio", color = Color.DarkGray, fontSize = 14.sp)
            }
        }
    }
}
