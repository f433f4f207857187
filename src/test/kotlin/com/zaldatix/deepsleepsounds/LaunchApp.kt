/*
 * Opens whichever activity the app's launcher entry resolves to and renders its window to a PNG,
 * so the first screen can be inspected without a device.
 */
package com.zaldatix.deepsleepsounds

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as a launcher does, with Robolectric as the host: `mvn -B test -Dtest=LaunchApp`.
 * Saves a picture of the first screen and prints its path.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {

    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // resolveActivity returns null when no activity in this package answers MAIN with
        // LAUNCHER, and the !! then fails the run.
        val launcher = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        intent.setClassName(launcher.packageName, launcher.name)
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.name) as Class<Activity>
        // setup takes the activity through create, start and resume, which gives the decor view a
        // laid-out size to draw.
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()

        val window = activity.window.decorView
        // The bitmap is the size of the decor view, and NATIVE graphics mode lets draw produce
        // real pixels.
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        // The path is relative to the working directory the tests run in.
        val file = File("target/launch.png").absoluteFile
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the launcher activity's window to $file")
    }
}
