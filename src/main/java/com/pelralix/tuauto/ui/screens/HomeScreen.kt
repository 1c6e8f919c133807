/*
 * Draws the start tab as two full-width white cards, 16 dp apart, and turns a tap on either into
 * an ACTION_VIEW intent. The card bodies come from ComposableSingletonsHomeScreen, and so does the
 * preview, so the cards' look is changed there rather than here.
 */
package com.pelralix.tuauto.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Renders only through ComposableSingletonsHomeScreen.previewSurface. HomeTest shows it in
 * inspection mode and expects the texts of both cards.
 */
@Preview(showBackground = true)
@Composable
fun HomeScreenPreview() {
    ComposableSingletonsHomeScreen.previewSurface()
}

@Composable
fun HomeScreen() {
    val context = LocalContext.current

    // Both cards open their address through whichever app handles ACTION_VIEW for it.
    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // The address is percent-encoded before it goes into the geo URI, so its spaces and commas
        // survive parsing. The 0,0 coordinates leave the query text to pick the place.
        Card(
            onClick = {
                val direccion = Uri.encode("Calle Ejemplo 123, Ciudad Ejemplo, Provincia - Argentina")
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=$direccion")))
            },
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            content = ComposableSingletonsHomeScreen.locationCardContent
        )
        Card(
            onClick = {
                val url = "https://g.page/r/TallerEjemplo/review"
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            },
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            content = ComposableSingletonsHomeScreen.ratingCardContent
        )
    }
}
