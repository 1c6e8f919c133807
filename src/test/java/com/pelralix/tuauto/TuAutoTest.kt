/*
 * Checks the tuAuto! tab against vehicles written to Firestore. Only the signed-in owner's
 * vehicles show, sorted with the newest service first, and the list follows later writes. A card's
 * button opens Turnos with its vehicle filled in. A separate test pins the order of
 * TuAutoScreenDateKmComparator on plain maps.
 */
package com.pelralix.tuauto

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.pelralix.tuauto.ui.screens.TuAutoScreenDateKmComparator
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class TuAutoTest {
    /**
     * Signed in at construction, before the rule launches MainActivity, so the app opens past the
     * forced Usuario tab and the query sees this uid.
     */
    private val uid = signInNewUser()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun mostrados() = compose.shownTexts().filter { it in setOf("Ford Ka", "Fiat Uno", "VW Gol", "Renault 12", "Peugeot 208") }

    @Test
    @Config(qualifiers = "h1600dp") // tall enough for the list to compose every card
    fun theUsersVehiclesShowNewestFirstLiveAndBookATurn() {
        addDocument("vehiculos", "ownerId" to uid, "marcaModelo" to "Ford Ka", "patente" to "AA111AA", "fecha" to "20/11/2025", "km" to "40000")
        // Fiat Uno and VW Gol share a service day written in two spellings, so km decides. 12.500
        // reads as 12500, which is above 9000 and puts Fiat Uno first.
        addDocument("vehiculos", "ownerId" to uid, "marcaModelo" to "Fiat Uno", "patente" to "BB222BB", "fecha" to "3/2/2026", "km" to "12.500")
        addDocument("vehiculos", "ownerId" to uid, "marcaModelo" to "VW Gol", "patente" to "CC333CC", "Fecha" to "03/02/2026", "Km" to "9000")
        addDocument("vehiculos", "ownerId" to "otro-usuario", "marcaModelo" to "Renault 12", "patente" to "ZZ999ZZ", "fecha" to "01/01/2027", "km" to "1")
        // onLast picks the bar's label, since the title of the top bar shows the same text first.
        compose.onAllNodesWithText("tuAuto!").onLast().performClick()
        assertEquals(listOf("Fiat Uno", "VW Gol", "Ford Ka"), mostrados())

        addDocument("vehiculos", "ownerId" to uid, "marcaModelo" to "Peugeot 208", "patente" to "DD444DD", "fecha" to "10/12/2026", "km" to "500")
        compose.waitForIdle()
        assertEquals(listOf("Peugeot 208", "Fiat Uno", "VW Gol", "Ford Ka"), mostrados())

        compose.onAllNodesWithText("Pedir turno").onFirst().performClick()
        compose.onNodeWithText("Turnos").assertIsSelected()
        compose.onNode(hasSetTextAction() and hasText("Vehículo")).assertTextContains("Peugeot 208 (DD444DD)")
    }

    @Test
    fun theComparatorPutsDateBeforeKmAndUnsplittableDatesLast() {
        val registros = listOf(
            mapOf("fecha" to "2026-05-01", "km" to "99999"),
            mapOf("fecha" to "31/12/2025", "km" to "900000"),
            mapOf("Fecha" to "1/1/2026", "Km" to "10"),
            mapOf("fecha" to "01/01/2026", "km" to "1.000"),
        )
        // Expected order: the same day in two spellings, ranked by km, with 1.000 read as a
        // thousand and so above 10. Then comes the older slash date, and last the dash-separated
        // date, even though it is the newest.
        assertEquals(listOf(registros[3], registros[2], registros[1], registros[0]), registros.sortedWith(TuAutoScreenDateKmComparator()))
    }
}
