/*
 * Shared helpers for the Robolectric tests. They all use the same FirebaseAuth and
 * FirebaseFirestore instances as the app, so data written here reaches the app's listeners within
 * one JVM.
 */
package com.pelralix.tuauto

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID

/** Creates and signs in an account of its own through the app's FirebaseAuth; returns its uid. */
fun signInNewUser(): String {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword("cliente-${UUID.randomUUID()}@tuauto.test", "secreto1")
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** Writes a document through the same Firestore call the app uses. */
fun addDocument(collection: String, vararg fields: Pair<String, Any>) {
    // add gives each document a generated id, so repeated calls with the same fields create
    // separate documents.
    FirebaseFirestore.getInstance().collection(collection).add(mapOf(*fields))
}

/** Every text on the screen, in the order the screen lays them out. */
fun ComposeTestRule.shownTexts() = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
    .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text] }.map { it.text }
