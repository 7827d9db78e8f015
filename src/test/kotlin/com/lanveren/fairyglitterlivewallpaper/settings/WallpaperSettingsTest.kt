/*
 * Checks WallpaperSettings.read against an empty store and against stored ids that match no
 * choice, the setters' clamping to 0 to 100, and the derived maxParticles, trailParticles and
 * speedMultiplier. Every asserted count fits 70 + 4 × amount particles and 6 + trailLength / 4
 * trail particles (rounded down), with both inputs bounded to 0 to 100. For example, an amount of
 * 55 gives 290, and a trail length of 55 gives 19.
 */
package com.lanveren.fairyglitterlivewallpaper.settings

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class WallpaperSettingsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun emptyStoreReadsAsDefaultsAndUnknownIdsFallBack() {
        val defaults = WallpaperSettings.read(context)
        assertEquals(
            WallpaperSettings.Snapshot(55, 45, 55, BackgroundChoice.PURPLE, GlitterColorChoice.RAINBOW),
            defaults,
        )
        assertEquals(290, defaults.maxParticles)
        assertEquals(19, defaults.trailParticles)

        // Writes raw strings through prefs, bypassing the typed setters, to store ids that no enum
        // value matches.
        WallpaperSettings.prefs(context).edit().putString("background", "teal").putString("glitter_color", "grey").apply()
        val stale = WallpaperSettings.read(context)
        assertEquals(BackgroundChoice.PURPLE, stale.background)
        assertEquals(GlitterColorChoice.RAINBOW, stale.glitterColor)
    }

    @Test
    fun settersClampToPercentAndDerivedValuesStayInBounds() {
        WallpaperSettings.setGlitterAmount(context, 250)
        WallpaperSettings.setGlitterSpeed(context, -40)
        WallpaperSettings.setTrailLength(context, 101)
        val clamped = WallpaperSettings.read(context)
        assertEquals(100, clamped.glitterAmount)
        assertEquals(0, clamped.glitterSpeed)
        assertEquals(100, clamped.trailLength)
        assertEquals(470, clamped.maxParticles)
        assertEquals(31, clamped.trailParticles)
        assertEquals(0.35f, clamped.speedMultiplier, 1e-6f)

        // Values stored outside 0..100 by other means are still bounded when derived.
        val outOfRange = clamped.copy(glitterAmount = -30, trailLength = 900)
        // An amount of -30 is treated as 0, so 70 + 4 × 0 = 70. A trail length of 900 is capped
        // like 100, giving 31.
        assertEquals(70, outOfRange.maxParticles)
        assertEquals(31, outOfRange.trailParticles)
        assertEquals(6, clamped.copy(trailLength = -50).trailParticles)
    }
}
