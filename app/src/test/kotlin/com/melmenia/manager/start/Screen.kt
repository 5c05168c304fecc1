package com.melmenia.manager.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.startup.InitializationProvider
import com.melmenia.manager.phone.PhoneHost
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The system's part when the app's process starts: the content providers of the manifest (androidx.startup's, which
 * initialises WorkManager), and the data-layer services, so that what one half sends reaches the other.
 */
fun startProcess() {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "${PhoneHost.app.packageName}.androidx-startup")
    PhoneHost.startDataLayerServices()
}

/**
 * What a start shows a person: the texts on the screen, printed, and its drawing, written as a PNG under target/starts.
 */
object Screen {

    fun show(name: String, view: View) {
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        println("$name shows: " + texts(view).joinToString(" | "))
        save(name, bitmap)
    }

    fun save(name: String, bitmap: Bitmap) {
        val file = File("target/starts/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$name drawn to ${file.absolutePath}")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
