/*
 * Stateless: each broadcast is handled on its own, building a notification from the intent's
 * extras and posting it at once. A missing extra reads as null, which leaves that line of the
 * notification blank.
 */
package com.pelralix.tuauto

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat

/**
 * Receives the reminder alarm that TurnsScreen sets one hour before an appointment and posts its
 * "title" and "message" on channel TALLER_NOTIF_V8. Tapping the notification opens MainActivity.
 */
class NotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Recent Android versions require a mutability flag here, and FLAG_IMMUTABLE meets that.
        // FLAG_UPDATE_CURRENT refreshes an existing matching PendingIntent instead of keeping the
        // old one.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val builder = NotificationCompat.Builder(context, "TALLER_NOTIF_V8")
            .setSmallIcon(R.drawable.ic_notification_taller)
            .setContentTitle(intent.getStringExtra("title"))
            .setContentText(intent.getStringExtra("message"))
            .setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true).setContentIntent(pendingIntent)
        // The id comes from the current time, so a reminder posted later does not replace an
        // earlier one. toInt keeps only the low 32 bits, so the id can be negative.
        notificationManager.notify(System.currentTimeMillis().toInt(), builder.build())
    }
}
