/*
 * Shows promotions read live from the Firestore "Promo" collection, newest first by the "creado"
 * field. PromoScreen owns the state: a DisposableEffect registers a snapshot listener that
 * rebuilds the list on each snapshot, clears the loading flag, and is removed when the screen
 * leaves composition. Until the first callback a spinner fills the screen; after that
 * PromoScreenContent shows either an empty-state message or a lazy list of PromoCard entries,
 * passing the navigation callback through unchanged. In inspection mode no listener is registered
 * and loading starts false.
 */
package com.pelralix.tuauto.ui.screens

import android.util.Log
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query

/**
 * Renders the content with one hard-coded item, skipping Firestore and the loading state entirely.
 */
@Composable
fun PromoScreenPreview() {
    val promoFake = listOf(
        PromoItem("Promo de Prueba", "Esta es una descripción de prueba para la vista previa.", "https://example.com/image.jpg")
    )
    PromoScreenContent(promos = promoFake, onNavigateToTurns = {})
}

@Composable
fun PromoScreen(onNavigateToTurns: (String) -> Unit) {
    val isPreview = LocalInspectionMode.current
    var promos by remember { mutableStateOf(listOf<PromoItem>()) }
    // Starts true at runtime so the spinner shows until the first snapshot or error; in inspection
    // mode it starts false because no listener would ever clear it.
    var isLoading by remember { mutableStateOf(!isPreview) }

    // Keyed on Unit, so the listener is attached once per entry into composition, not on every
    // recomposition.
    DisposableEffect(Unit) {
        // An empty onDispose is still returned because DisposableEffect requires one.
        if (isPreview) return@DisposableEffect onDispose { }

        val db = FirebaseFirestore.getInstance()
        Log.d("PromoScreen", "Iniciando escucha de promociones...")

        val listener = db.collection("Promo")
            .orderBy("creado", Query.Direction.DESCENDING)
            .addSnapshotListener { snapshot, error ->
                if (error != null) {
                    Log.e("PromoScreen", "Error al leer Firestore: ${error.message}")
                    // Leaves promos as it was, so a failure before any snapshot ends on the
                    // empty-state message.
                    isLoading = false
                    return@addSnapshotListener
                }

                if (snapshot != null) {
                    Log.d("PromoScreen", "Documentos recibidos: ${snapshot.size()}")
                    val promoList = mutableListOf<PromoItem>()

                    for (doc in snapshot.documents) {
                        // Fields may be stored under English or Spanish names
                        val promoTitle = doc.getString("title") ?: doc.getString("titulo") ?: ""
                        // Each field tries the English name, then the Spanish one, then falls back
                        // to an empty string.
                        val promoDesc = doc.getString("description") ?: doc.getString("descripcion") ?: ""
                        val promoImg = doc.getString("imageUrl") ?: doc.getString("imagenUrl") ?: ""

                        // Documents without a title under either name are dropped; one holding
                        // only "descripcion" never appears.
                        if (promoTitle.isNotEmpty()) {
                            promoList.add(PromoItem(promoTitle, promoDesc, promoImg))
                        }
                    }
                    // The whole list is replaced, so documents deleted in Firestore also vanish
                    // from the screen.
                    promos = promoList
                }
                // Runs even when the snapshot is null, so the spinner cannot stay up after any
                // callback.
                isLoading = false
            }
        // Removing the listener stops later callbacks from writing to state of a screen no longer
        // shown.
        onDispose { listener.remove() }
    }

    if (isLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFF000080))
        }
    } else {
        PromoScreenContent(promos = promos, onNavigateToTurns = onNavigateToTurns)
    }
}

@Composable
fun PromoScreenContent(promos: List<PromoItem>, onNavigateToTurns: (String) -> Unit) {
    val azulPelralix = Color(0xFF000080)
    val naranjaPelralix = Color(0xFFFF9800)


    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = "Promociones Exclusivas",
            color = azulPelralix,
            fontSize = 20.sp,
            fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(bottom = 16.dp)
        )

        // Covers both a collection with no usable documents and a read that failed before any data
        // arrived.
        if (promos.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    text = "No hay promociones vigentes en este momento.",
                    color = Color.Gray,
                    fontSize = 16.sp
                )
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Every card gets the same two colors and the same navigation callback.
                items(promos) { promo ->
                    PromoCard(
                        promo = promo,
                        titleColor = naranjaPelralix,
                        buttonColor = azulPelralix,
                        onNavigateToTurns = onNavigateToTurns
                    )
                }
            }
        }
    }
}
