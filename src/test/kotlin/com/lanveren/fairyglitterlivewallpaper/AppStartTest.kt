/*
 * Two Robolectric tests that start the app the way the system would. The first resolves the
 * launcher activity from the package's launch intent rather than naming a class. It walks the
 * whole view tree, checks that the controls start at the stored defaults, and confirms that
 * changing them writes to WallpaperSettings. The second creates the wallpaper service's engine and
 * feeds it a down, move and up touch. It waits on the GL thread, then reads private renderer state
 * through the field helper. Finally it checks that destroying the engine lets the GL thread
 * finish.
 */
package com.lanveren.fairyglitterlivewallpaper

import android.app.Activity
import android.opengl.GLSurfaceView
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import com.lanveren.fairyglitterlivewallpaper.settings.BackgroundChoice
import com.lanveren.fairyglitterlivewallpaper.settings.GlitterColorChoice
import com.lanveren.fairyglitterlivewallpaper.settings.WallpaperSettings
import com.lanveren.fairyglitterlivewallpaper.wallpaper.FairyGlitterRenderer
import com.lanveren.fairyglitterlivewallpaper.wallpaper.FairyGlitterWallpaperService
import com.lanveren.fairyglitterlivewallpaper.wallpaper.GlitterPreviewView
import com.lanveren.fairyglitterlivewallpaper.wallpaper.ParticleSystem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Starts the app as Android would: the launcher activity resolved from the manifest, and the
 * wallpaper service with an engine.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Pre-order walk: a view comes first, then each child's subtree in child order. Lists filtered
     * from it therefore follow the layout's addView order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    @Test
    fun launcherOpensTheSettingsScreenWhoseControlsStoreTheirValues() {
        // The !! makes the test fail outright if the manifest declares no launcher entry.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() drives the activity through create, start and resume, so the preview's onResume
        // runs as well.
        val activity = Robolectric.buildActivity(type, launch).setup().get()
        val all = views(activity.window.decorView)

        assertEquals(1, all.count { it is GlitterPreviewView })
        val sliders = all.filterIsInstance<SeekBar>()
        // The three defaults are in layout order: amount 55, speed 45, trail length 55. This is
        // why sliders[2] is the trail length slider.
        assertEquals(listOf(55, 45, 55), sliders.map { it.progress })
        sliders[2].progress = 80
        // The destructuring depends on tree order: the background group is added before the colour
        // group.
        val (backgrounds, colors) = all.filterIsInstance<RadioGroup>()
        backgrounds.findViewWithTag<RadioButton>("blue").performClick()
        colors.findViewWithTag<RadioButton>("orange").performClick()

        // Read from the store itself, not from the activity, so this proves the controls wrote
        // through.
        val stored = WallpaperSettings.read(context)
        assertEquals(80, stored.trailLength)
        assertEquals(BackgroundChoice.BLUE, stored.background)
        assertEquals(GlitterColorChoice.ORANGE, stored.glitterColor)
    }

    @Test
    fun wallpaperEngineTurnsTouchIntoTrailsAndEndsItsGlThreadWhenDestroyed() {
        val service = Robolectric.setupService(FairyGlitterWallpaperService::class.java)
        val engine = service.onCreateEngine()
        // The engine's onCreate is called by hand with its own surface holder, which sets up the
        // renderer and GL view that are read below.
        engine.onCreate(engine.surfaceHolder)
        val renderer = engine.field<FairyGlitterRenderer>("renderer")
        val glSurfaceView = engine.field<GLSurfaceView>("glSurfaceView")
        // mGLThread is declared on GLSurfaceView. The engine's view may be a subclass, and
        // getDeclaredField only searches the exact class given, so the declaring class is passed
        // explicitly.
        val glThread = glSurfaceView.field<Thread>("mGLThread", GLSurfaceView::class.java)

        val time = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 0.5f, MotionEvent.ACTION_UP to 0.5f)) {
            // Down time and event time are equal, and meta state is 0. Only the action and x
            // change, giving a stroke from x 0 to x 0.5 at y 0.5.
            engine.onTouchEvent(MotionEvent.obtain(time, time, action, x, 0.5f, 0))
        }
        // Queued after the touches, so it runs on the GL thread once they all have.
        val touchesDone = CountDownLatch(1)
        glSurfaceView.queueEvent { touchesDone.countDown() }
        assertTrue(touchesDone.await(5, TimeUnit.SECONDS))
        val trail = renderer.field<ParticleSystem>("particles").count(trail = true)
        // The down spawns 3, the move joins on with at least one segment of 4, and the lift ends it.
        assertTrue("trail particles: $trail", trail >= 7)
        // A null value after the up shows that the lift cleared the stored last touch point.
        assertNull(renderer.field<Float?>("lastTouchX"))

        engine.onDestroy()
        // The join has a timeout, so a GL thread that never ends fails the next assertion instead
        // of hanging the test.
        glThread.join(5000)
        assertFalse(glThread.isAlive)
    }
}
