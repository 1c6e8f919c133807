/*
 * Checks where the home cards and the WhatsApp button send the user, and that every screen's
 * preview composes without Firebase. A new account is signed in at construction, so MainActivity
 * opens on Inicio. Started intents are read back from Robolectric's shadow of the activity instead
 * of being launched.
 */
package com.pelralix.tuauto

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelralix.tuauto.ui.components.BottomBarPreview
import com.pelralix.tuauto.ui.screens.HomeScreenPreview
import com.pelralix.tuauto.ui.screens.PromoScreenPreview
import com.pelralix.tuauto.ui.screens.TuAutoPreview
import com.pelralix.tuauto.ui.screens.TurnsScreenPreview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    init { signInNewUser() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Clicks the text and returns the next intent the activity started, failing unless it is an
     * ACTION_VIEW. nextStartedActivity also takes the intent off the queue, so each call sees a
     * fresh one.
     */
    private fun abiertoAlTocar(texto: String): Intent {
        compose.onNodeWithText(texto).performClick()
        return shadowOf(compose.activity).nextStartedActivity.also { assertEquals(Intent.ACTION_VIEW, it.action) }
    }

    @Test
    fun theCardsAndTheWhatsAppButtonOpenTheirAddresses() {
        val mapa = abiertoAlTocar("Tocar para abrir en el mapa").data!!
        assertEquals("geo", mapa.scheme)
        // schemeSpecificPart comes back decoded, so the expected text has its spaces and commas
        // restored.
        assertEquals("0,0?q=Calle Ejemplo 123, Ciudad Ejemplo, Provincia - Argentina", mapa.schemeSpecificPart)
        assertEquals(Uri.parse("https://g.page/r/TallerEjemplo/review"), abiertoAlTocar("Calificanos en Google").data)

        compose.onNodeWithContentDescription("WhatsApp").performClick()
        // Only the start of the URL is checked, so the message after text= can change freely.
        assertTrue(shadowOf(compose.activity).nextStartedActivity.dataString!!.startsWith("https://wa.me/5490000000000?text="))
        compose.onNodeWithText("Turnos").performClick()
        compose.onNodeWithText("Reservar Turno").assertExists()
        compose.onNodeWithContentDescription("WhatsApp").assertDoesNotExist()
    }

    @Test
    fun eachPreviewRendersInInspectionMode() {
        // Each call replaces the activity's whole content with one preview while
        // LocalInspectionMode is true, and that flag makes the screens skip Firebase.
        fun preview(content: @Composable () -> Unit) = compose.runOnUiThread {
            compose.activity.setContent { CompositionLocalProvider(LocalInspectionMode provides true, content = content) }
        }
        preview { TuAutoPreview() }
        compose.onNodeWithText("INGRESAR").assertExists()
        preview { BottomBarPreview() }
        listOf("Inicio", "Turnos", "tuAuto!", "Promos", "Usuario").forEach { compose.onNodeWithText(it).assertExists() }
        preview { TurnsScreenPreview() }
        compose.onNodeWithText("Reservar Turno").assertExists()
        preview { PromoScreenPreview() }
        compose.onNodeWithText("Promo de Prueba").assertExists()
        preview { HomeScreenPreview() }
        compose.onNodeWithText("Calle Ejemplo 123").assertExists()
        compose.onNodeWithText("Calificanos en Google").assertExists()
    }
}
