/*
 * Drives FairyGlitterRenderer directly on the test thread, with null GL arguments and a 1080 ×
 * 1920 portrait surface. It checks private fields instead of drawn pixels. One test checks that
 * the ambient particle count follows the stored amount, and that a background stored after start
 * is picked up once the renderer re-reads the store. The other fixes every particle's angle and
 * checks that the last quad written to the vertex buffer is square in pixels despite the unequal
 * width and height.
 */
package com.lanveren.fairyglitterlivewallpaper.wallpaper

import com.lanveren.fairyglitterlivewallpaper.R
import com.lanveren.fairyglitterlivewallpaper.count
import com.lanveren.fairyglitterlivewallpaper.field
import com.lanveren.fairyglitterlivewallpaper.settings.BackgroundChoice
import com.lanveren.fairyglitterlivewallpaper.settings.WallpaperSettings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.nio.FloatBuffer
import kotlin.math.hypot

@RunWith(RobolectricTestRunner::class)
class FairyGlitterRendererTest {
    @Test
    fun drawsTheStoredAmountAndLoadsAStoredBackgroundAfterTheReRead() {
        val context = RuntimeEnvironment.getApplication()
        WallpaperSettings.setGlitterAmount(context, 20)
        val renderer = FairyGlitterRenderer(context)
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 1080, 1920)
        repeat(3) { renderer.onDrawFrame(null) }

        val ambient = renderer.field<ParticleSystem>("particles").count(trail = false)
        assertEquals(WallpaperSettings.read(context).maxParticles, ambient)
        // No background has been stored yet, so the default purple choice is loaded.
        assertEquals(R.drawable.bg_purple, renderer.field<Int>("activeBackgroundRes"))

        WallpaperSettings.setBackground(context, BackgroundChoice.GREEN)
        // The wait lets the renderer's re-read of the store come due before the next frame. A
        // frame drawn at once need not show the change.
        Thread.sleep(600)
        renderer.onDrawFrame(null)
        assertEquals(R.drawable.bg_green, renderer.field<Int>("activeBackgroundRes"))
    }

    @Test
    fun aRotatedParticleStaysSquareInPixelsOnAPortraitScreen() {
        val renderer = FairyGlitterRenderer(RuntimeEnvironment.getApplication())
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, 1080, 1920)
        renderer.onDrawFrame(null)
        renderer.field<ParticleSystem>("particles").forEach {
            it.rotation = 1f
            // Stopping the spin keeps the next frame at exactly 1 radian.
            it.rotationSpeed = 0f
        }
        renderer.onDrawFrame(null)

        // The buffer holds the last particle's corners; x and y are turned into pixels.
        val quad = renderer.field<FloatBuffer>("vertexBuffer")
        // Each vertex holds 4 floats with x and y first. Multiplying by the half width of 540 and
        // half height of 960 turns clip-space differences into pixels. The edges from corner 0 to
        // corners 1 and 2 meet at corner 0.
        fun edge(corner: Int) =
            Pair((quad[corner * 4] - quad[0]) * 540f, (quad[corner * 4 + 1] - quad[1]) * 960f)
        val (bottomX, bottomY) = edge(1)
        val (sideX, sideY) = edge(2)
        val bottom = hypot(bottomX, bottomY)
        assertEquals(bottom, hypot(sideX, sideY), bottom * 1e-3f)
        // A normalised dot product near 0 means a right angle. Together with equal edge lengths,
        // this shows the quad is a square in pixels.
        assertEquals(0f, (bottomX * sideX + bottomY * sideY) / (bottom * bottom), 1e-3f)
    }
}
