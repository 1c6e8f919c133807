/*
 * Renders one promotion as a white rounded card with a 150.dp cropped header image, the title, the
 * description and a full-width button. PromoCard supplies the card shell and passes its promo,
 * both colors and the callback straight to PromoCardContent, which lays out everything inside. The
 * button is the only interaction, and it reports the promo's title through onNavigateToTurns.
 */
package com.pelralix.tuauto.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.rememberAsyncImagePainter

import com.pelralix.tuauto.R

/**
 * White card with the same 16.dp rounding as the image's top corners.
 */
@Composable
fun PromoCard(
    promo: PromoItem,
    titleColor: Color,
    buttonColor: Color,
    onNavigateToTurns: (String) -> Unit,
) {
    // Card content is a ColumnScope lambda, which is what lets the ColumnScope extension
    // PromoCardContent be called inside it.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
    ) {
        // Arguments go by position, so titleColor becomes naranjaPelralix for the title text and
        // buttonColor becomes azulPelralix for the button fill.
        PromoCardContent(promo, titleColor, buttonColor, onNavigateToTurns)
    }
}

/**
 * Draws the image on top with a padded text-and-button column under it, and can only be called
 * where a ColumnScope receiver is in scope.
 */
@Composable
private fun ColumnScope.PromoCardContent(
    promo: PromoItem,
    naranjaPelralix: Color,
    azulPelralix: Color,
    onNavigateToTurns: (String) -> Unit,
) {
    Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // An empty imageUrl shows the bundled R.drawable.pelralix instead of a remote load.
            val imagePainter =
                if (promo.imageUrl.isEmpty()) {
                    painterResource(id = R.drawable.pelralix)
                } else {
                    // Coil loads the URL asynchronously and remembers the painter across
                    // recompositions.
                    rememberAsyncImagePainter(promo.imageUrl)
                }
            
            // Crop scales the image to fill the full width and the 150.dp height, cutting off
            // whatever overflows, and only the top corners are rounded so the bottom edge meets
            // the text area squarely.
            Image(
                painter = imagePainter,
                contentDescription = promo.title,
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(150.dp)
                        .clip(RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp)),
                contentScale = ContentScale.Crop,
            )
            
            // Only this inner column is padded, so the image above stays edge to edge with the
            // card.
            Column(
                modifier = Modifier.padding(12.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = promo.title,
                    color = naranjaPelralix,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
                
                Spacer(modifier = Modifier.height(4.dp))
                
                Text(
                    text = promo.description,
                    color = Color.Black,
                    fontSize = 14.sp,
                )
                
                Spacer(modifier = Modifier.height(12.dp))
                
                // Clicking passes promo.title to onNavigateToTurns, so the title is the only value
                // that identifies the promo to the callback.
                Button(
                    onClick = {
                        onNavigateToTurns(promo.title)
                    },
                    modifier = Modifier.fillMaxWidth().height(44.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = azulPelralix),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 0.dp),
                ) {
                    // Vertical content padding is 0.dp and lineHeight matches the 12.sp fontSize,
                    // which keeps the single label line compact inside the 44.dp button.
                    Text(
                        text = "Próximamente",
                        color = Color.White,
                        fontSize = 12.sp,
                        lineHeight = 12.sp,
                    )
                }
            }
        }
}
