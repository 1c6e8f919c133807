/*
 * Checks the Promos tab against live writes to the Promo collection: first the empty message, then
 * ordering, field fallbacks and booking from a promotion. The documents are added while the tab is
 * open, so the test covers the screen's snapshot listener, not only a first load.
 */
package com.pelralix.tuauto

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The only test that writes to the Promo collection, which lives as long as the test JVM.
@RunWith(RobolectricTestRunner::class)
class PromoTest {
    init { signInNewUser() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for the list to compose every card
    fun promosShowNewestFirstLiveAndBookATurnAboutOne() {
        compose.onNodeWithText("Promos").performClick()
        compose.onNodeWithText("No hay promociones vigentes en este momento.").assertExists()

        // The four documents test the fallbacks the assertions read. Either title or titulo names
        // a card, and a document with no title is not shown at all. creado sets the order, highest
        // first, whatever order the documents were written in.
        addDocument("Promo", "title" to "Cambio de aceite", "description" to "20% off", "imageUrl" to "", "creado" to 1L)
        addDocument("Promo", "titulo" to "Alineación", "descripcion" to "Gratis con el service", "creado" to 3L)
        addDocument("Promo", "description" to "Sin título", "creado" to 4L)
        addDocument("Promo", "title" to "Frenos", "creado" to 2L)
        compose.waitForIdle()
        // Filtering to the three titles keeps the order the screen laid them out in and ignores
        // every other text.
        val titulos = compose.shownTexts().filter { it in setOf("Cambio de aceite", "Alineación", "Frenos") }
        assertEquals(listOf("Alineación", "Frenos", "Cambio de aceite"), titulos)
        compose.onNodeWithText("Sin título").assertDoesNotExist()
        compose.onNodeWithText("Gratis con el service").assertExists()
        // The image's content description is the title, even for a document with no imageUrl
        // field.
        compose.onNodeWithContentDescription("Frenos").assertExists()

        // The first Próximamente belongs to the top card, so the prefilled reason names that
        // promotion.
        compose.onAllNodesWithText("Próximamente").onFirst().performClick()
        compose.onNodeWithText("Turnos").assertIsSelected()
        val motivo = compose.onNode(hasSetTextAction() and hasText("Motivo / Descripción"))
        motivo.assertTextContains("Me interesa la promo: Alineación")

        // Any other tab drops the prefill, so Turnos from the bar opens an empty description.
        compose.onNodeWithText("Inicio").performClick()
        compose.onNodeWithText("Turnos").performClick()
        motivo.assert(SemanticsMatcher.expectValue(SemanticsProperties.EditableText, AnnotatedString("")))
    }
}
