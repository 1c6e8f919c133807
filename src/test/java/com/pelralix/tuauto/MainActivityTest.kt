/*
 * Checks how MainActivity starts when signed out: the Usuario tab is selected with the sign-in
 * form shown, and a click on another tab changes nothing. The init block signs out before the rule
 * launches the activity, so the start does not depend on earlier tests.
 */
package com.pelralix.tuauto

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.google.firebase.auth.FirebaseAuth
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    init { FirebaseAuth.getInstance().signOut() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedOutTheUsuarioTabIsForcedAndTheBarIgnoresClicks() {
        // The top bar's title and the bar's third label.
        compose.onAllNodesWithText("tuAuto!").assertCountEquals(2)
        compose.onNodeWithText("Usuario").assertIsSelected()
        compose.onNodeWithText("INGRESAR").assertExists()
        // Turnos is tried because its screen has a unique title that would show if the click got
        // through.
        compose.onNodeWithText("Turnos").performClick()
        compose.onNodeWithText("Usuario").assertIsSelected()
        compose.onNodeWithText("Reservar Turno").assertDoesNotExist()
    }
}
