/*
 * Drives the sign-in form end to end inside MainActivity under Robolectric. Each test starts
 * signed out and goes through the form's own fields and buttons. It then checks both the selected
 * tab and FirebaseAuth's current user. ingresar is the shared step: it replaces both fields,
 * clicks a button and waits for the UI to settle.
 */
package com.pelralix.tuauto

import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Runs at construction, before the rule launches MainActivity, so every test meets the
     * signed-out screen even when an earlier test class left a user signed in.
     */
    init { FirebaseAuth.getInstance().signOut() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private fun ingresar(email: String, password: String, boton: String) {
        // Replacing instead of appending lets ingresar be called again on a form that still holds
        // earlier text.
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextReplacement(email)
        compose.onNode(hasSetTextAction() and hasText("Contraseña")).performTextReplacement(password)
        compose.onNodeWithText(boton).performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun createSignOutAndSignInAgain() {
        // A random email keeps account creation from clashing with an account made earlier in the
        // same JVM.
        val email = "ana-${UUID.randomUUID()}@tuauto.test"
        ingresar(email, "secreto1", "CREAR CUENTA")
        compose.onNodeWithText("Inicio").assertIsSelected()
        compose.onNodeWithText("Calificanos en Google").assertExists()

        compose.onNodeWithText("Usuario").performClick()
        compose.onNodeWithText(email).assertExists()
        compose.onNodeWithText("CERRAR SESIÓN").performClick()
        assertNull(FirebaseAuth.getInstance().currentUser)
        compose.onNodeWithText("Inicio").performClick()
        compose.onNodeWithText("Usuario").assertIsSelected()

        ingresar(email, "otra-clave", "INGRESAR")
        assertEquals("Error: The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Usuario").assertIsSelected()

        // MainScreen returns to the tab last chosen, here Usuario, now signed in; the bar works again.
        ingresar(email, "secreto1", "INGRESAR")
        compose.onNodeWithText("CERRAR SESIÓN").assertExists()
        compose.onNodeWithText("Inicio").performClick()
        compose.onNodeWithText("Inicio").assertIsSelected()
    }

    @Test
    fun anEmptyFieldIsToldAndNothingIsCalled() {
        // Only the email is filled, so both buttons hit the blank check. CREAR CUENTA has to be
        // scrolled into reach before the click.
        compose.onNode(hasSetTextAction() and hasText("Email")).performTextInput("nadie@tuauto.test")
        compose.onNodeWithText("INGRESAR").performClick()
        assertEquals("Completá email y contraseña", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("CREAR CUENTA").performScrollTo().performClick()
        assertEquals("Completá email y contraseña", ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
    }
}
