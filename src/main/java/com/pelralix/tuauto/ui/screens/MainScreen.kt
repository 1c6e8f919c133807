/*
 * Builds the app's main Compose shell: a top bar, a bottom tab bar, an optional chat button and a
 * body that swaps screens by tab index. Sign-in state from FirebaseAuth is held in Compose state
 * and kept current by a listener tied to the composition. With no user, the shown tab is pinned to
 * 4 and tab clicks are ignored. Tabs 2 and 3 pass text to tab 1 through two shared strings before
 * switching to it, and a bottom-bar move to any other tab clears them.
 */
package com.pelralix.tuauto.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Chat
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth
import com.pelralix.tuauto.ui.components.TuAutoBottomBar

/**
 * In the preview, auth is null, so currentUser stays null and the effective tab is 4, which
 * renders ProfileScreen rather than the home tab.
 */
@Preview(showBackground = true)
@Composable
fun TuAutoPreview() {
    MainScreen()
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(initialTab: Int = 0) {
    // True inside Compose tooling, which keeps FirebaseAuth.getInstance from running in previews.
    val isPreview = LocalInspectionMode.current

    // SEGURIDAD: Verificamos si el usuario está logueado (bypass para Preview)
    val auth = if (isPreview) null else FirebaseAuth.getInstance()
    // The initial user is read once; later changes arrive only through the listener below.
    var currentUser by remember { mutableStateOf(auth?.currentUser) }
    val context = LocalContext.current

    // Observador de estado de autenticación
    DisposableEffect(auth) {
        // With no auth there is nothing to observe, so the effect registers nothing and disposes
        // as a no-op.
        if (auth == null) return@DisposableEffect onDispose {}
        val listener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            currentUser = firebaseAuth.currentUser
        }
        auth.addAuthStateListener(listener)
        // Removing the listener when the composition leaves, or when auth changes, stops callbacks
        // from writing into discarded state.
        onDispose { auth.removeAuthStateListener(listener) }
    }

    // Because remember has no key, initialTab is read only on first composition, and a later
    // argument change does not reset the tab.
    var selectedItem by remember { mutableIntStateOf(initialTab) }

    // Transferencia de datos entre pestañas
    var prefilledCar by remember { mutableStateOf("") }
    var prefilledDescription by remember { mutableStateOf("") }

    // ARGB hex colors shared by the top bar, bottom bar and button below.
    val azulPelralix = Color(0xFF000080)
    val naranjaPelralix = Color(0xFFFF9800)
    val verdeWhatsapp = Color(0xFF25D366)

    // ANTIFALLOS: Forzamos el índice a ser 4 si no hay usuario
    val effectiveSelectedItem = if (currentUser == null) 4 else selectedItem

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            TopAppBar(
                title = { Text("tuAuto!", color = Color(0xFFFF6500), fontWeight = FontWeight.Bold) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = azulPelralix)
            )
        },
        bottomBar = {
            TuAutoBottomBar(
                selectedItem = effectiveSelectedItem,
                onItemSelected = { index ->
                    // Solo navegamos si existe un usuario, de lo contrario ignoramos el clic
                    if (currentUser != null) {
                        // Picking tab 1 directly keeps text from an earlier hand-off, while any
                        // other tab clears it. For example, going 3 → 0 → 1 through the bar opens
                        // Turns with empty fields.
                        if (index != 1) {
                            prefilledCar = ""
                            prefilledDescription = ""
                        }
                        selectedItem = index
                    }
                },
                azulFondo = azulPelralix,
                naranjaIcono = naranjaPelralix
            )
        },
        // EVITAR FLOTANTE VACÍO: Solo mostramos en Inicio (index 0) y si hay usuario
        floatingActionButton = {
            if (effectiveSelectedItem == 0 && currentUser != null) {
                // Shown only on tab 0 with a signed-in user. The click opens the wa.me URL with
                // ACTION_VIEW, carrying a fixed, already URL-encoded greeting in its text
                // parameter.
                FloatingActionButton(
                    onClick = {
                        val url = "https://wa.me/5490000000000?text=Hola%20Taller,%20te%20escribo%20desde%20la%20app%20por%20una%20consulta..."
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        context.startActivity(intent)
                    },
                    shape = RoundedCornerShape(50.dp),
                    containerColor = verdeWhatsapp,
                    contentColor = Color.White
                ) {
                    Icon(Icons.Default.Chat, contentDescription = "WhatsApp")
                }
            }
        }
    ) { innerPadding ->
        Surface(
            modifier = Modifier.fillMaxSize().padding(innerPadding),
            color = Color(0xFFF5F5F5)
        ) {
            // Enrutamiento estricto por índice interno
            when (effectiveSelectedItem) {
                0 -> HomeScreen()
                // Receives whatever the hand-offs from tabs 2 and 3 last stored.
                1 -> TurnsScreen(prefilledCarModel = prefilledCar, prefilledDescription = prefilledDescription)
                // The car info goes into the car field and the description is cleared before
                // switching to tab 1, so Turns opens with only the car filled.
                2 -> TuAutoScreen(
                    onNavigateToAgenda = { carInfo ->
                        prefilledCar = carInfo
                        prefilledDescription = ""
                        selectedItem = 1
                    }
                )
                // A promo titled X becomes the description "Me interesa la promo: X" with the car
                // cleared.
                3 -> PromoScreen(
                    onNavigateToTurns = { promoTitle ->
                        prefilledCar = ""
                        prefilledDescription = "Me interesa la promo: $promoTitle"
                        selectedItem = 1
                    }
                )
                // This is also the screen shown whenever no user is signed in. Any index other
                // than 0 to 4 falls through to PlaceholderScreen.
                4 -> ProfileScreen()
                else -> PlaceholderScreen(effectiveSelectedItem)
            }
        }
    }
}

// Pantalla de respaldo para índices sin pantalla propia
@Composable
fun PlaceholderScreen(index: Int) {
    // From MainScreen only indices outside 0 to 4 get here, and those map to the empty string. The
    // 0 to 3 labels apply only to direct calls.
    val pantallaTexto = when(index) {
        0 -> "Inicio - Bienvenido al Taller"
        1 -> "Agenda de Turnos"
        2 -> "Plan tuAuto!"
        3 -> "Promociones y 3D"
        else -> ""
    }

    // Fills the area and centers the single label both ways.
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = pantallaTexto, fontSize = 16.sp, fontWeight = FontWeight.Bold)
    }
}
