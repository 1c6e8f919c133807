/*
 * A Compose screen that books a workshop appointment and stores it in the Firestore "turnos"
 * collection. It fills the name from the signed-in user and the vehicle from the parameters or
 * from the user's first "vehiculos" document. It also counts every stored booking per date into
 * turnosPorDia, which the date picker uses to block full days. On confirm, the click handler
 * checks the required fields, weekends and the hour, then recounts that date on the server and
 * writes the document only below two bookings. After a successful write it posts an immediate
 * notification and schedules a reminder alarm one hour before the appointment.
 */
package com.pelralix.tuauto.ui.screens

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.clickable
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.TimePickerDefaults
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.pelralix.tuauto.MainActivity
import com.pelralix.tuauto.NotificationReceiver
import com.pelralix.tuauto.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Renders the screen with default arguments; LocalInspectionMode is true in previews, so the
 * screen skips every Firebase instance.
 */
@Preview(showBackground = true)
@Composable
fun TurnsScreenPreview() {
    TurnsScreen()
}

/**
 * The prefilled arguments seed the vehicle and description fields. The LaunchedEffects below
 * reapply them when they change, because remember keeps only the first value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TurnsScreen(
    prefilledCarModel: String = "",
    prefilledDescription: String = ""
) {
    // In preview, auth, db and user stay null. Every Firebase call below is then skipped through
    // the safe calls or the isPreview check.
    val isPreview = LocalInspectionMode.current

    val auth: FirebaseAuth? = if (isPreview) null else FirebaseAuth.getInstance()
    val db: FirebaseFirestore? = if (isPreview) null else FirebaseFirestore.getInstance()

    // Read on each composition; null when signed out or in preview. The name and email then fall
    // back to "".
    val user: FirebaseUser? = auth?.currentUser
    val context = LocalContext.current

    // Colores corporativos
    val azulPelralix = Color(0xFF000080)
    val naranjaPelralix = Color(0xFFFF9800)
    val verdeDisponible = Color(0xFF4CAF50)

    // remember without keys keeps the first displayName, so a later sign-in does not overwrite
    // what is already in the field.
    var ownerName by remember { mutableStateOf(user?.displayName ?: "") }
    var phoneNumber by remember { mutableStateOf("") }

    var carModel by remember { mutableStateOf(prefilledCarModel) }
    var description by remember { mutableStateOf(prefilledDescription) }

    // selectedDate holds a dd/MM/yyyy string formatted in UTC, and selectedTime holds HH:mm. Both
    // stay empty until picked and are cleared after a successful booking.
    var selectedDate by remember { mutableStateOf("") }
    var selectedTime by remember { mutableStateOf("") }
    // While true, the confirm button is disabled and shows a spinner. Every success and failure
    // path below sets it back to false.
    var isSending by remember { mutableStateOf(false) }

    var showDatePicker by remember { mutableStateOf(false) }
    var showTimePicker by remember { mutableStateOf(false) }

    // Lógica Reloj: Propuesta inicial 10:00 am
    val timePickerState = rememberTimePickerState(initialHour = 10, initialMinute = 0, is24Hour = true)

    // Maps each date key (dd/MM/yyyy) to the number of "turnos" documents with that Fecha. It
    // stays empty until the first read succeeds, so until then no weekday is blocked for being
    // full.
    var turnosPorDia by remember { mutableStateOf<Map<String, Int>>(emptyMap()) }

    // CARGA DE DISPONIBILIDAD GLOBAL
    LaunchedEffect(showDatePicker) {
        db?.collection("turnos")?.get()?.addOnSuccessListener { snapshot ->
            val conteo = mutableMapOf<String, Int>()
            for (doc in snapshot.documents) {
                // Documents without a Fecha field become "" and are not counted. Two documents
                // with the same Fecha give that key the value 2.
                val fecha = doc.getString("Fecha") ?: ""
                if (fecha.isNotEmpty()) conteo[fecha] = conteo.getOrDefault(fecha, 0) + 1
            }
            // A new map is assigned rather than mutated, so Compose sees the change.
            // isSelectableDate reads turnosPorDia each time it runs.
            turnosPorDia = conteo
        }
    }

    // DATE PICKER SEGURO (UTC)
    val datePickerState = rememberDatePickerState(
        selectableDates = object : SelectableDates {
            // The DatePicker calls this for each day with that day's UTC midnight in millis. The
            // key is formatted in UTC with the same pattern as selectedDate, so the lookup in
            // turnosPorDia matches. A day passes only if it is Monday to Friday, not older than
            // the window below, and has fewer than 2 bookings.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                calendar.timeInMillis = utcTimeMillis
                val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                sdf.timeZone = TimeZone.getTimeZone("UTC")
                val fechaKey = sdf.format(Date(utcTimeMillis))
                // The weekday comes from a UTC calendar, so it matches the UTC millis the picker
                // passes in.
                val dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
                val cantidadTurnos = turnosPorDia[fechaKey] ?: 0
                // The 86400000 ms (24 hours) window lets the current UTC day, whose midnight is
                // less than a day behind now, stay selectable. Earlier days fail this check.
                return dayOfWeek != Calendar.SATURDAY &&
                        dayOfWeek != Calendar.SUNDAY &&
                        utcTimeMillis >= System.currentTimeMillis() - 86400000L &&
                        cantidadTurnos < 2
            }
        }
    )

    // Only a non-empty description is copied in; an empty one leaves whatever the user typed.
    LaunchedEffect(prefilledDescription) {
        if (prefilledDescription.isNotEmpty()) {
            description = prefilledDescription
        }
    }

    // A non-empty prefilled model always wins. Otherwise, once a user is known, the first returned
    // vehicle owned by that uid fills the field as "marcaModelo (patente)". If patente is missing,
    // the result ends in "()". If marcaModelo is empty, the field is left as is.
    LaunchedEffect(user?.uid, prefilledCarModel) {
        if (prefilledCarModel.isNotEmpty()) {
            carModel = prefilledCarModel
        } else if (user != null && db != null) {
            db.collection("vehiculos")
                .whereEqualTo("ownerId", user.uid)
                .get()
                .addOnSuccessListener { snapshot ->
                    if (!snapshot.isEmpty) {
                        val doc = snapshot.documents[0]
                        val marca = doc.getString("marcaModelo") ?: ""
                        val patente = doc.getString("patente") ?: ""
                        if (marca.isNotEmpty()) carModel = "$marca ($patente)"
                    }
                }
        }
    }

    // SELECCIONAR turns the picked millis into the same dd/MM/yyyy UTC key used by
    // isSelectableDate and turnosPorDia. A null selection just closes the dialog.
    if (showDatePicker) {
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { millis ->
                            val format = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                            // Without UTC, a device zone behind UTC would format the picker's UTC
                            // midnight as the previous day.
                            format.timeZone = TimeZone.getTimeZone("UTC")
                            selectedDate = format.format(Date(millis))
                    }
                    showDatePicker = false
                }) { Text("SELECCIONAR", color = azulPelralix, fontWeight = FontWeight.Bold) }
            },
            dismissButton = { TextButton(onClick = { showDatePicker = false }) { Text("CANCELAR", color = azulPelralix) } },
            colors = DatePickerDefaults.colors(containerColor = Color.White)
        ) {
            DatePicker(
                state = datePickerState,
                colors = DatePickerDefaults.colors(
                    containerColor = Color.White,
                    titleContentColor = azulPelralix,
                    headlineContentColor = azulPelralix,
                    selectedDayContentColor = Color.White,
                    selectedDayContainerColor = verdeDisponible,
                    todayContentColor = azulPelralix,
                    todayDateBorderColor = azulPelralix
                )
            )
        }
    }

    // Confirming formats the time as two-digit HH:mm; for example, hour 9 and minute 5 give
    // "09:05". This is the shape that the hour check's split(":") and the reminder's HH:mm parse
    // expect. Cancelling keeps the previous selectedTime.
    if (showTimePicker) {
        AlertDialog(
            onDismissRequest = { showTimePicker = false },
            confirmButton = { TextButton(onClick = {
                selectedTime = String.format(Locale.getDefault(), "%02d:%02d", timePickerState.hour, timePickerState.minute)
                showTimePicker = false
            }) { Text("SELECCIONAR", color = azulPelralix, fontWeight = FontWeight.Bold) } },
            dismissButton = { TextButton(onClick = { showTimePicker = false }) { Text("CANCELAR", color = azulPelralix) } },
            containerColor = Color.White,
            text = {
                Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    Text("Elegí el horario", modifier = Modifier.padding(bottom = 20.dp), color = azulPelralix, style = MaterialTheme.typography.labelLarge)
                    TimePicker(
                        state = timePickerState,
                        colors = TimePickerDefaults.colors(
                            clockDialColor = Color(0xFFF5F5F5),
                            clockDialSelectedContentColor = Color.White,
                            clockDialUnselectedContentColor = Color.Black,
                            selectorColor = verdeDisponible,
                            periodSelectorSelectedContainerColor = verdeDisponible,
                            periodSelectorUnselectedContainerColor = Color.Transparent,
                            periodSelectorSelectedContentColor = Color.White,
                            periodSelectorUnselectedContentColor = Color.Black,
                            timeSelectorSelectedContainerColor = verdeDisponible.copy(alpha = 0.2f),
                            timeSelectorUnselectedContainerColor = Color(0xFFF5F5F5),
                            timeSelectorSelectedContentColor = verdeDisponible,
                            timeSelectorUnselectedContentColor = Color.Black
                        )
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // The note is only text; the hour limit is enforced in the confirm button's
                    // handler.
                    Text("* Horario de atención: 10:00 a 17:00 hs", color = Color.Gray, fontSize = 11.sp)
                }
            }
        )
    }

    // The form scrolls so that the fixed-height description box and the button remain reachable on
    // small screens.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(text = "Reservar Turno", color = azulPelralix, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(modifier = Modifier.height(24.dp))

        OutlinedTextField(value = ownerName, onValueChange = { ownerName = it }, modifier = Modifier.fillMaxWidth(), textStyle = LocalTextStyle.current.copy(fontSize = 16.sp), label = { Text("Nombre completo") }, singleLine = true)
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(value = phoneNumber, onValueChange = { phoneNumber = it }, modifier = Modifier.fillMaxWidth(), textStyle = LocalTextStyle.current.copy(fontSize = 16.sp), label = { Text("Teléfono") }, singleLine = true)
        Spacer(modifier = Modifier.height(12.dp))
        OutlinedTextField(value = carModel, onValueChange = { carModel = it }, modifier = Modifier.fillMaxWidth(), textStyle = LocalTextStyle.current.copy(fontSize = 16.sp), label = { Text("Vehículo") }, singleLine = true)
        Spacer(modifier = Modifier.height(12.dp))

        // The field is read-only with a no-op onValueChange, so the date can only be set through
        // the picker. It opens from a tap on the field or on the icon.
        OutlinedTextField(
            value = selectedDate, onValueChange = {}, modifier = Modifier.fillMaxWidth().clickable { showDatePicker = true }, readOnly = true,
            label = { Text("Fecha del turno") },
            trailingIcon = { IconButton(onClick = { showDatePicker = true }) { Icon(Icons.Default.CalendarMonth, null, tint = azulPelralix) } },
            textStyle = LocalTextStyle.current.copy(fontSize = 16.sp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = Color.Transparent,
                focusedBorderColor = azulPelralix,
                unfocusedBorderColor = Color.Gray,
                focusedLabelColor = azulPelralix,
                unfocusedLabelColor = Color.DarkGray
            )
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The time works the same way: it can only be set through the time dialog.
        OutlinedTextField(
            value = selectedTime, onValueChange = {}, modifier = Modifier.fillMaxWidth().clickable { showTimePicker = true }, readOnly = true,
            label = { Text("Horario") },
            trailingIcon = { IconButton(onClick = { showTimePicker = true }) { Icon(Icons.Default.AccessTime, null, tint = azulPelralix) } },
            textStyle = LocalTextStyle.current.copy(fontSize = 16.sp),
            colors = OutlinedTextFieldDefaults.colors(
                cursorColor = Color.Transparent,
                focusedBorderColor = azulPelralix,
                unfocusedBorderColor = Color.Gray,
                focusedLabelColor = azulPelralix,
                unfocusedLabelColor = Color.DarkGray
            )
        )
        Spacer(modifier = Modifier.height(12.dp))
        // This is the only multi-line field and has a fixed 120dp height; it is not required for
        // booking.
        OutlinedTextField(value = description, onValueChange = { description = it }, modifier = Modifier.fillMaxWidth().height(120.dp), textStyle = LocalTextStyle.current.copy(fontSize = 16.sp), label = { Text("Motivo / Descripción") })
        Spacer(modifier = Modifier.height(32.dp))

        // The checks run in order: the four required fields, weekend, hour range, then a
        // server-side count for the date. Only after all of them pass is the document written and
        // the notifications fired.
        Button(
            onClick = {
                if (ownerName.isNotBlank() && phoneNumber.isNotBlank() && selectedDate.isNotBlank() && selectedTime.isNotBlank()) {
                    // selectedDate always comes from the picker as dd/MM/yyyy, so the parts are
                    // day, month and year. One is subtracted from the month because Calendar
                    // months start at 0. Only the day of the week is read, so the current time of
                    // day left in checkCal does not matter.
                    val parts = selectedDate.split("/")
                    val checkCal = Calendar.getInstance(Locale.getDefault())
                    checkCal.set(parts[2].toInt(), parts[1].toInt() - 1, parts[0].toInt())
                    val diaSemana = checkCal.get(Calendar.DAY_OF_WEEK)

                    // This repeats the picker's weekend rule, but in the device's default zone
                    // rather than UTC.
                    if (diaSemana == Calendar.SATURDAY || diaSemana == Calendar.SUNDAY) {
                        Toast.makeText(context, "Atención: Los fines de semana no se recepcionan turnos por la App.", Toast.LENGTH_LONG).show()
                    } else {
                        // VALIDACIÓN HORARIO ESTRICTA
                        val horaNum = try { selectedTime.split(":")[0].toInt() } catch (e: Exception) { 0 }
                        if (horaNum < 10 || horaNum >= 18) {
                            Toast.makeText(context, "ERROR: Horario no permitido (Solo 10-17hs)", Toast.LENGTH_LONG).show()
                        } else {
                            // return@Button leaves only the onClick lambda, so the preview stops
                            // before any Firestore call and before isSending is set.
                            if (isPreview) return@Button
                            isSending = true
                            val dbToUse = FirebaseFirestore.getInstance()
                            // Counts the chosen day's bookings on the server right before writing.
                            // At 2 or more, nothing is written and the user is told the day is full.
                            dbToUse.collection("turnos").whereEqualTo("Fecha", selectedDate).get()
                                .addOnSuccessListener { documentos ->
                                    if (documentos.size() >= 2) {
                                        // Nothing is written; the button is re-enabled so the user
                                        // can pick another date.
                                        isSending = false
                                        Toast.makeText(context, "Atención: Ese día ya no tiene turnos disponibles.", Toast.LENGTH_LONG).show()
                                    } else {
                                        // Fecha uses the same key format as the count query and
                                        // turnosPorDia. Estado starts as "pendiente", and
                                        // emailCliente is "" when the user has no email.
                                        val turno = hashMapOf(
                                            "Cliente" to ownerName,
                                            "emailCliente" to (user?.email ?: ""),
                                            "notificarMail" to true,
                                            "Telefono" to phoneNumber,
                                            "Vehiculo" to carModel,
                                            "Fecha" to selectedDate,
                                            "Hora" to selectedTime,
                                            "Motivo" to description,
                                            "Estado" to "pendiente"
                                        )
                                        // Name, phone and vehicle are kept after success, so
                                        // another booking only needs a new date, time and reason.
                                        dbToUse.collection("turnos").add(turno).addOnSuccessListener {
                                            isSending = false
                                            Toast.makeText(context, "EXITO: Turno confirmado", Toast.LENGTH_LONG).show()
                                            // Both helpers run before the fields are cleared
                                            // below; clearing first would hand them empty date and
                                            // time strings.
                                            lanzarNotificacionInmediata(context, selectedDate, selectedTime)
                                            programarAlarmaRecordatorio(context, selectedDate, selectedTime)
                                            selectedDate = ""; selectedTime = ""; description = ""
                                        }.addOnFailureListener { e -> isSending = false; Toast.makeText(context, "Error de red: ${e.message}", Toast.LENGTH_LONG).show() }
                                    }
                                }.addOnFailureListener { isSending = false; Toast.makeText(context, "Sin conexión con el taller", Toast.LENGTH_SHORT).show() }
                        }
                    }
                } else { Toast.makeText(context, "Faltan datos obligatorios", Toast.LENGTH_SHORT).show() }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            enabled = !isSending,
            colors = ButtonDefaults.buttonColors(containerColor = naranjaPelralix)
        ) {
            // The spinner replaces the label while isSending is true, matching the disabled state.
            if (isSending) CircularProgressIndicator(modifier = Modifier.size(24.dp), color = Color.White)
            else Text("CONFIRMAR TURNO", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.ExtraBold)
        }

        Spacer(modifier = Modifier.height(16.dp))
        Text("* Sábados y Domingos no se recepcionan turnos.", color = azulPelralix, fontSize = 11.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Posts a high-priority notification on channel "TALLER_NOTIF_V8" whose tap opens MainActivity.
 * Request code 0 with FLAG_UPDATE_CURRENT means each call reuses the same PendingIntent slot.
 */
private fun lanzarNotificacionInmediata(context: Context, fecha: String, hora: String) {
    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val channelId = "TALLER_NOTIF_V8"
    val intent = Intent(context, MainActivity::class.java)
    val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    val builder = NotificationCompat.Builder(context, channelId)
        .setSmallIcon(R.drawable.ic_notification_taller)
        .setContentTitle("¡Turno Confirmado!")
        .setContentText("Tenés turno el $fecha a las $hora en Tallerix.")
        .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).setContentIntent(pendingIntent)
    // The id is the current millis truncated to Int, so notifications posted at different moments
    // normally get different ids and do not replace each other.
    notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
}

/**
 * Parses the booking in the device's default zone and sets an exact RTC_WAKEUP broadcast to
 * NotificationReceiver one hour earlier. For example, a 10:00 booking gets a reminder at 09:00.
 * Any exception, such as a parse error or a refused exact alarm, is printed and swallowed, so the
 * booking itself is unaffected.
 */
private fun programarAlarmaRecordatorio(context: Context, fecha: String, hora: String) {
    try {
        // Parsear fecha y hora del turno
        // Ojo: Asumimos formato dd/MM/yyyy y HH:mm
        val sdf = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        // A null parse result ends without an alarm; malformed text throws instead and reaches the
        // catch below.
        val fechaTurno = sdf.parse("$fecha $hora") ?: return

        // Calcular tiempo: 1 hora antes
        val tiempoRecordatorio = fechaTurno.time - (60 * 60 * 1000) // 3600000 ms

        // Si ya pasó, no programar
        if (tiempoRecordatorio <= System.currentTimeMillis()) return

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The reminder text travels as the "title" and "message" extras on the broadcast intent.
        val intent = Intent(context, NotificationReceiver::class.java).apply {
            putExtra("title", "¡Recordatorio de Turno!")
            putExtra("message", "Tu turno en Tallerix es en 1 hora ($hora hs).")
        }

        // Usamos un ID distinto basado en el tiempo para que no se pisen las alarmas
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            fechaTurno.time.toInt(),
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // Programar alarma exacta (setExactAndAllowWhileIdle funciona en Doze mode)
        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            tiempoRecordatorio,
            pendingIntent
        )

    } catch (e: Exception) {
        // The error only appears in the log; the user gets no message when the reminder cannot be
        // scheduled.
        e.printStackTrace()
    }
}
