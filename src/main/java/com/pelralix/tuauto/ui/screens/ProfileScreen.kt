/*
 * Shows the account tab, switching between an email sign-in form and a signed-in view with a
 * sign-out button. One local helper sends either a sign-in or an account creation to FirebaseAuth.
 * When the request completes, the helper stores the new user in local state or shows the error as
 * a toast. All state lives in remember, so typed text survives recomposition but is lost once the
 * screen leaves composition.
 */
package com.pelralix.tuauto.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.auth.FirebaseAuth

@Composable
fun ProfileScreen() {
    // In preview, Firebase is never touched: auth stays null and the sign-in form is shown.
    val isPreview = LocalInspectionMode.current
    val auth: FirebaseAuth? = if (isPreview) null else FirebaseAuth.getInstance()
    val context = LocalContext.current

    // The title, the user's email and the buttons share these two colors. TuAutoScreen declares
    // the same two values on its own.
    val azulPelralix = Color(0xFF000080)
    val naranjaPelralix = Color(0xFFFF9800)

    // MainScreen routes to Inicio on a sign-in through its own listener; this state only switches
    // between the form and the signed-in view while the screen stays shown.
    var user by remember { mutableStateOf(auth?.currentUser) }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // While true, both buttons are disabled and INGRESAR shows a spinner, so a second request
    // cannot start before the first completes.
    var isSending by remember { mutableStateOf(false) }

    // Both buttons share this helper, and crearCuenta picks account creation over sign-in. Blank
    // fields stop it with a toast before FirebaseAuth is touched, which AccountTest checks. In
    // preview auth is null, so nothing is sent.
    fun enviar(crearCuenta: Boolean) {
        if (email.isBlank() || password.isBlank()) {
            Toast.makeText(context, "Completá email y contraseña", Toast.LENGTH_SHORT).show()
            return
        }
        if (auth == null) return
        isSending = true
        // The email is trimmed but the password is sent as typed, so spaces around it count as
        // part of the password.
        val tarea = if (crearCuenta) auth.createUserWithEmailAndPassword(email.trim(), password)
        else auth.signInWithEmailAndPassword(email.trim(), password)
        // The listener runs when the task ends, whether it succeeded or failed. isSending is
        // cleared first so the form works again after a failure. The exception's message becomes
        // the toast text, for example the invalid-password message AccountTest expects.
        tarea.addOnCompleteListener { task ->
            isSending = false
            if (task.isSuccessful) user = auth.currentUser
            else Toast.makeText(context, "Error: ${task.exception?.message}", Toast.LENGTH_LONG).show()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Mi Cuenta", color = azulPelralix, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(modifier = Modifier.height(24.dp))

        // The local copy lets the compiler smart-cast the delegated state to non-null inside the
        // branch.
        val signedIn = user
        if (signedIn != null) {
            Text("Sesión iniciada como", color = Color.DarkGray, fontSize = 14.sp)
            // An account without an email shows an empty line instead of failing.
            Text(signedIn.email ?: "", color = azulPelralix, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(modifier = Modifier.height(32.dp))
            // Signs out and clears the local user at once, so the form comes back in the same
            // frame. In preview auth is null and only the local state changes.
            Button(
                onClick = { auth?.signOut(); user = null },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = naranjaPelralix)
            ) { Text("CERRAR SESIÓN", color = Color.White, fontWeight = FontWeight.ExtraBold) }
        } else {
            OutlinedTextField(value = email, onValueChange = { email = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(value = password, onValueChange = { password = it }, modifier = Modifier.fillMaxWidth(), label = { Text("Contraseña") }, singleLine = true, visualTransformation = PasswordVisualTransformation())
            Spacer(modifier = Modifier.height(32.dp))
            Button(
                onClick = { enviar(crearCuenta = false) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !isSending,
                colors = ButtonDefaults.buttonColors(containerColor = naranjaPelralix)
            ) {
                if (isSending) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
                else Text("INGRESAR", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
            }
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedButton(
                onClick = { enviar(crearCuenta = true) },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                enabled = !isSending
            ) { Text("CREAR CUENTA", color = azulPelralix, fontWeight = FontWeight.Bold) }
        }
    }
}
