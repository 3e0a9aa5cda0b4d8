/*
 * Runs the app from SplashActivity and opens each activity it starts until 40 rounds in a row
 * start nothing. It then prints the final activity's name and the visible texts of it and of any
 * dialog, and renders both to target/leap-start.png.
 */
package com.renvaria.leap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command: launches SplashActivity inside RootApplication against the backend stand-in,
 * follows the screens it opens until one settles, prints it with its visible texts and saves target/leap-start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {
    @Test
    fun start() {
        var activity: FragmentActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var quiet = 0
        // Each round idles the looper and sleeps 50 ms; any newly started activity resets the
        // quiet count.
        while (quiet < 40) {
            idleUntil { true }
            Thread.sleep(50)
            val next = shadowOf(app).nextStartedActivity
            if (next == null) quiet++ else { activity = open(next); quiet = 0 }
        }
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().firstOrNull()?.dialog
        val roots = listOfNotNull(activity.window.decorView, dialog?.window?.decorView)
        println("Activity reached: " + activity.javaClass.name)
        roots.forEach { root -> texts(root).forEach { println("  " + it) } }
        val main = roots[0]
        val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        main.draw(canvas)
        dialog?.window?.decorView?.let {
            // 0x80000000 is half-transparent black, which dims the screen before the dialog is
            // drawn centred on it.
            canvas.drawColor(0x80000000.toInt())
            canvas.translate((main.width - it.width) / 2f, (main.height - it.height) / 2f)
            it.draw(canvas)
        }
        File("target/leap-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to target/leap-start.png")
    }

    /**
     * Walks the view tree depth first and collects non-blank TextView texts, skipping any subtree
     * that is not shown.
     */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }
}
