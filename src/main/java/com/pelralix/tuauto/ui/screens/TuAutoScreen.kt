/*
 * Lists the signed-in user's registered vehicles and lets each one start a booking. TuAutoScreen
 * owns the Firestore snapshot listener and the loading flag, and passes the sorted list to
 * TuAutoScreenContent, which only lays it out. A tap on a card's button hands a "model (plate)"
 * label to onNavigateToAgenda. Live updates need nothing more: every snapshot replaces the list,
 * and the content recomposes.
 */
package com.pelralix.tuauto.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore

@Composable
fun TuAutoScreen(onNavigateToAgenda: (String) -> Unit) {
    val isPreview = LocalInspectionMode.current
    // Rows are raw document maps rather than a typed model, so every read below falls back to an
    // empty string when a field is missing.
    var vehiculos by remember { mutableStateOf(listOf<Map<String, Any>>()) }
    // As in PromoScreen, the spinner only shows at runtime, until the first snapshot arrives.
    var isLoading by remember { mutableStateOf(!isPreview) }

    // Keyed on Unit, so the listener is registered once per entry into composition, not on every
    // recomposition. The returned result is what DisposableEffect runs when the screen leaves.
    DisposableEffect(Unit) {
        // In preview nothing is registered, and isLoading already started out false.
        if (isPreview) return@DisposableEffect TuAutoScreenDisposeEmpty()

        // The signed-in user's vehicles, the same query TurnsScreen uses to prefill the form.
        val listener = FirebaseFirestore.getInstance().collection("vehiculos")
            .whereEqualTo("ownerId", FirebaseAuth.getInstance().currentUser?.uid)
            .addSnapshotListener { snapshot, _ ->
                // Each snapshot replaces the list, newest date and km first; on error the last
                // list is kept.
                if (snapshot != null) {
                    // mapNotNull drops documents whose data is null, and
                    // TuAutoScreenDateKmComparator does the sorting. TuAutoTest expects that
                    // comparator to read slash dates as calendar days, to rank an equal day by the
                    // larger km with dots read as thousands separators (1.000 above 10), and to
                    // put dates it cannot split on slashes last.
                    vehiculos = snapshot.documents.mapNotNull { it.data }.sortedWith(TuAutoScreenDateKmComparator())
                }
                // Cleared on every callback, errors included, so the spinner never stays once
                // Firestore has answered.
                isLoading = false
            }
        TuAutoScreenDisposeListener(listener)
    }

    if (isLoading) {
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Color(0xFF000080))
        }
    } else {
        TuAutoScreenContent(vehiculos, onNavigateToAgenda)
    }
}

@Composable
private fun TuAutoScreenContent(vehiculos: List<Map<String, Any>>, onNavigateToAgenda: (String) -> Unit) {
    val azulPelralix = Color(0xFF000080)
    val naranjaPelralix = Color(0xFFFF9800)

    Column(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Plan tuAuto!", color = azulPelralix, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, modifier = Modifier.padding(bottom = 16.dp))

        // An empty list shows this message, whether the user has no vehicles or the first load
        // failed.
        if (vehiculos.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("No tenés vehículos registrados.", color = Color.Gray, fontSize = 16.sp)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // The items have no key, so a snapshot that reorders the list rebuilds the cards
                // by position.
                items(vehiculos) { vehiculo ->
                    // Date and km may be stored under either spelling, as the comparator reads them.
                    val marcaModelo = vehiculo["marcaModelo"]?.toString() ?: ""
                    val patente = vehiculo["patente"]?.toString() ?: ""
                    val fecha = (vehiculo["fecha"] ?: vehiculo["Fecha"])?.toString() ?: ""
                    val km = (vehiculo["km"] ?: vehiculo["Km"])?.toString() ?: ""
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(16.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White)
                    ) {
                        Column(modifier = Modifier.padding(12.dp)) {
                            Text(marcaModelo, color = azulPelralix, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                            Text(patente, color = Color.DarkGray, fontSize = 14.sp)
                            // With both values missing the line still renders, and reads "Último
                            // service:  -  km".
                            Text("Último service: $fecha - $km km", color = Color.Black, fontSize = 14.sp)
                            // TuAutoTest finds the label passed here in the Vehículo field of the
                            // Turnos tab, for example "Peugeot 208 (DD444DD)".
                            Button(
                                onClick = { onNavigateToAgenda("$marcaModelo ($patente)") },
                                modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = naranjaPelralix)
                            ) {
                                Text("Pedir turno", color = Color.White)
                            }
                        }
                    }
                }
            }
        }
    }
}
