// Stand-in for Firebase Authentication, which no registry reachable here serves: a plain sign-in
// with email and password, accounts kept in memory for the life of the process. Only the members
// that the app calls; Task is the real one from play-services-tasks.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    fun interface AuthStateListener {
        fun onAuthStateChanged(auth: FirebaseAuth)
    }

    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = mutableMapOf<String, Account>()
    private val listeners = mutableListOf<AuthStateListener>()

    var currentUser: FirebaseUser? = null
        private set

    fun addAuthStateListener(listener: AuthStateListener) {
        listeners.add(listener)
        listener.onAuthStateChanged(this)
    }

    fun removeAuthStateListener(listener: AuthStateListener) {
        listeners.remove(listener)
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val account = accounts[email]
            ?: return Tasks.forException(FirebaseAuthException("There is no user record corresponding to this identifier."))
        if (account.password != password) {
            return Tasks.forException(FirebaseAuthException("The password is invalid or the user does not have a password."))
        }
        setUser(account.user)
        return Tasks.forResult(AuthResult())
    }

    /**
     * Unlike Firebase, which rejects a malformed email or a password under six characters, this
     * stub accepts any strings, and the task it returns is already complete.
     */
    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (email in accounts) {
            return Tasks.forException(FirebaseAuthException("The email address is already in use by another account."))
        }
        val account = Account(FirebaseUser(uid = "uid-${accounts.size + 1}-${email.hashCode()}", email = email), password)
        accounts[email] = account
        setUser(account.user)
        return Tasks.forResult(AuthResult())
    }

    fun signOut() = setUser(null)

    private fun setUser(user: FirebaseUser?) {
        currentUser = user
        listeners.toList().forEach { it.onAuthStateChanged(this) }
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

/** The signed-in account; email accounts have no display name. */
class FirebaseUser(val uid: String, val email: String?, val displayName: String? = null)

/** Result of a sign-in; the app reads nothing from it. */
class AuthResult

/**
 * This stub's exception carries only a message, while Firebase's also holds an error code, and its
 * sign-in failures are subclasses of it.
 */
class FirebaseAuthException(message: String) : Exception(message)
