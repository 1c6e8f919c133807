package com.pelralix.tuauto

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.util.UUID

/** Creates and signs in an account of its own through the app's FirebaseAuth; returns its uid. */
fun signInNewUser(email: String = "cliente-${UUID.randomUUID()}@tuauto.test", password: String = "secreto1"): String {
    FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
    return FirebaseAuth.getInstance().currentUser!!.uid
}

/** Writes a document through the same Firestore call the app uses. */
fun addDocument(collection: String, vararg fields: Pair<String, Any>) {
    FirebaseFirestore.getInstance().collection(collection).add(mapOf(*fields))
}
