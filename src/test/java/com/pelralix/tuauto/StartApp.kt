/*
 * NATIVE graphics mode gives Robolectric a working rendering path, which drawing the decor view
 * into the bitmap relies on. The texts are printed in the order shownTexts collects them.
 */
package com.pelralix.tuauto

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app: launches MainActivity under Robolectric (the app's Android host here), prints the
 * texts on the screen and saves a picture of it. Not a test: run it as the README says.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        compose.waitForIdle()
        compose.shownTexts().forEach { println("TEXT $it") }
        val view = compose.activity.window.decorView
        // The bitmap is sized to the decor view after layout, which the earlier waitForIdle
        // ensures has happened.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the test run's working directory. The quality value 100 has no
        // effect for PNG, which is lossless.
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("SCREEN ${file.absolutePath} (${view.width}x${view.height})")
    }
}
