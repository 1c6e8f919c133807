/*
 * Sets up the app's only activity: it registers the high-importance channel, asks once for the
 * notification permission where the platform requires it, and then gives the whole screen to
 * MainScreen. The channel is created on every launch, before any content composes, so it exists
 * before anything posts on it.
 */
package com.pelralix.tuauto

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.core.content.ContextCompat
import com.pelralix.tuauto.ui.screens.MainScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // TurnsScreen and NotificationReceiver post on this channel; nothing else creates it.
        val canal = NotificationChannel("TALLER_NOTIF_V8", "Turnos del taller", NotificationManager.IMPORTANCE_HIGH)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(canal)

        // Android 13+ only shows notifications once the user allows them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && savedInstanceState == null &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // A restored activity has a non-null saved state and skips this branch, so a rotation
            // does not ask again.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 0)
        }

        setContent {
            MainScreen()
        }
    }
}
