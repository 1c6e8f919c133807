/*
 * Drives the Turnos booking form through its date and time pickers and checks what a booking
 * leaves behind: the turno document, an immediate notification, and an alarm one hour earlier that
 * fires the reminder. The helpers chain in order: completarFormulario fills the text fields,
 * abrirMesSiguiente opens the picker on next month, elegirDia and elegirHora choose and confirm,
 * and confirmar submits and waits. All days come from diaHabil.
 */
package com.pelralix.tuauto

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.semantics.SemanticsActions
import com.google.firebase.firestore.FirebaseFirestore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TurnsTest {
    /**
     * Signed in at construction, so MainActivity opens with a working bar and vehicle queries use
     * this uid.
     */
    private val uid = signInNewUser()

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    private val context: Context get() = RuntimeEnvironment.getApplication()
    /**
     * Uses the same dd/MM/yyyy strings that the assertions read from the Fecha field, so dates
     * built here can query turnos directly.
     */
    private val fechaFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Filters on Fecha only, so it returns every turno of that day, including those the tests add
     * directly.
     */
    private fun turnosDel(fecha: String) =
        FirebaseFirestore.getInstance().collection("turnos").whereEqualTo("Fecha", fecha).get().result.documents

    /** The n-th weekday (0-based) of a month from now; next month's lie all in the future. */
    private fun diaHabil(n: Int, meses: Int = 1) = Calendar.getInstance().apply {
        // Starts from the first of the month that lies meses away.
        add(Calendar.MONTH, meses)
        set(Calendar.DAY_OF_MONTH, 1)
        var restantes = n
        // Weekend days are skipped without using up restantes, because || stops before the
        // decrement, so only weekdays count down. Example with n = 1 and a month starting on
        // Saturday: Saturday and Sunday pass, and Monday takes 1 down to 0 and moves on. Tuesday
        // fails all three tests and is returned.
        while (get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY || restantes-- > 0) {
            add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    private fun campo(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    /** The picker button beside a read-only field. */
    private fun iconoDe(label: String) =
        compose.onNode(hasClickAction() and hasAnySibling(hasText(label)), useUnmergedTree = true).performScrollTo()

    /**
     * Finds a day by the full spoken date the picker exposes, formatted in the default locale, so
     * the test and the picker must agree on locale. Matching a substring allows extra words around
     * the date.
     */
    private fun diaEnPicker(dia: Calendar) =
        compose.onNode(hasText(SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.getDefault()).format(dia.time), substring = true))

    private fun completarFormulario() {
        compose.onNodeWithText("Turnos").performClick()
        campo("Nombre completo").performTextInput("Ana Pérez")
        campo("Teléfono").performTextInput("1155550000")
        campo("Vehículo").performTextInput("Fiat Cronos (AB123CD)")
    }

    private fun abrirMesSiguiente() {
        iconoDe("Fecha del turno").performClick()
        // The content description is in English, so the test depends on an English default locale.
        compose.onNodeWithContentDescription("Change to next month").performClick()
    }

    private fun elegirDia(dia: Calendar) {
        // Robolectric lays the first row of days over the weekday header, so a touch would miss it.
        diaEnPicker(dia).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("SELECCIONAR").performClick()
    }

    private fun elegirHora(hora: Int) {
        iconoDe("Horario").performClick()
        compose.onNodeWithContentDescription("$hora hours").performClick()
        compose.onNodeWithText("SELECCIONAR").performClick()
    }

    private fun confirmar() {
        // Scrolling brings the button below the form into view. waitForIdle lets the write and its
        // toast settle before the asserts.
        compose.onNodeWithText("CONFIRMAR TURNO").performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun bookingWritesTheTurnoNotifiesAndSetsTheReminderOneHourBefore() {
        val dia = diaHabil(0)
        val fecha = fechaFormat.format(dia.time)
        completarFormulario()
        abrirMesSiguiente()
        elegirDia(dia)
        elegirHora(11)
        confirmar()

        // Filtering by name ignores other turnos on the same day, and single still fails if this
        // booking was written twice.
        val turno = turnosDel(fecha).single { it.getString("Cliente") == "Ana Pérez" }
        assertEquals("1155550000", turno.getString("Telefono"))
        assertEquals("Fiat Cronos (AB123CD)", turno.getString("Vehiculo"))
        assertEquals("11:00", turno.getString("Hora"))
        assertEquals("pendiente", turno.getString("Estado"))
        assertEquals("EXITO: Turno confirmado", ShadowToast.getTextOfLatestToast())

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notificationManager.getNotificationChannel("TALLER_NOTIF_V8"))
        val notifications = shadowOf(notificationManager)
        // single: the booking posts exactly one notification at once, before the alarm adds the
        // reminder.
        val aviso = notifications.allNotifications.single()
        assertEquals("TALLER_NOTIF_V8", aviso.channelId)
        assertEquals("Tenés turno el $fecha a las 11:00 en Tallerix.", aviso.extras.getString(Notification.EXTRA_TEXT))

        val alarms = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        val alarma = alarms.scheduledAlarms.single()
        val turnoMillis = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).parse("$fecha 11:00")!!.time
        // 3600000 ms is one hour, so the alarm falls one hour before 11:00 on the booked day, in
        // the default time zone.
        assertEquals(turnoMillis - 3600000L, alarma.triggerAtMs)
        alarms.fireAlarm(alarma)
        // Firing only queues the broadcast. Idling the main looper delivers it, and the reminder
        // is posted.
        shadowOf(Looper.getMainLooper()).idle()
        val recordatorio = notifications.allNotifications.single { it.extras.getString(Notification.EXTRA_TITLE) == "¡Recordatorio de Turno!" }
        assertEquals("TALLER_NOTIF_V8", recordatorio.channelId)
        assertEquals("Tu turno en Tallerix es en 1 hora (11:00 hs).", recordatorio.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun missingDataWrongHoursAndFullDaysAreRefused() {
        val lleno = diaHabil(3)
        // The check below shows that two turnos are enough for the picker to treat the day as
        // full.
        addDocument("turnos", "Fecha" to fechaFormat.format(lleno.time), "Hora" to "10:00")
        addDocument("turnos", "Fecha" to fechaFormat.format(lleno.time), "Hora" to "12:00")
        compose.onNodeWithText("Turnos").performClick()
        confirmar()
        assertEquals("Faltan datos obligatorios", ShadowToast.getTextOfLatestToast())

        // The picker offers no full day or weekend, and does offer a free weekday.
        completarFormulario()
        abrirMesSiguiente()
        diaEnPicker(lleno).assertIsNotEnabled()
        diaEnPicker(diaHabil(2)).assertIsEnabled()
        // Moves to the Saturday of the same week, a day the picker must refuse.
        diaEnPicker((lleno.clone() as Calendar).apply { set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY) }).assertIsNotEnabled()
        val dia = diaHabil(1)
        val fecha = fechaFormat.format(dia.time)
        elegirDia(dia)
        // 9 is outside the 10 to 17 window that the error names, so nothing is written.
        elegirHora(9)
        confirmar()
        assertEquals("ERROR: Horario no permitido (Solo 10-17hs)", ShadowToast.getTextOfLatestToast())
        assertTrue(turnosDel(fecha).isEmpty())

        // Two bookings land on the chosen day before this one is confirmed: nothing is written.
        elegirHora(17)
        addDocument("turnos", "Fecha" to fecha, "Hora" to "10:00")
        addDocument("turnos", "Fecha" to fecha, "Hora" to "12:00")
        confirmar()
        assertEquals(2, turnosDel(fecha).size)
        assertNotEquals("EXITO: Turno confirmado", ShadowToast.getTextOfLatestToast())

        // Nor a past day: the picker still shows next month.
        iconoDe("Fecha del turno").performClick()
        // Two steps back from next month land on the previous month, whose weekdays are all in the
        // past.
        compose.onNodeWithContentDescription("Change to previous month").performClick()
        compose.onNodeWithContentDescription("Change to previous month").performClick()
        diaEnPicker(diaHabil(0, meses = -1)).assertIsNotEnabled()
    }

    @Test
    fun theVehicleFieldIsFilledFromTheUsersFirstVehicle() {
        // The vehicle is added after the activity has started, so the filled field shows that the
        // screen picks up a vehicle written after launch.
        addDocument("vehiculos", "ownerId" to uid, "marcaModelo" to "Toyota Etios", "patente" to "AC456FG")
        compose.onNodeWithText("Turnos").performClick()
        campo("Vehículo").assertTextContains("Toyota Etios (AC456FG)")
    }
}
