/*
 * Plain JUnit tests of ParticleSystem with no Android runtime. Snapshots are built directly, so no
 * store is involved. The tests pin the caps: 900 trail particles on their own, and 1350 particles
 * in total with ambient ones counted first. They also check that the oldest trail particles are
 * dropped first, and that a segment spawns between 4 and 18 particles depending on its length.
 * Finally, they check that ambient particles past their life are recycled without changing the
 * count, and that surplus is trimmed when the amount is lowered.
 */
package com.lanveren.fairyglitterlivewallpaper.wallpaper

import com.lanveren.fairyglitterlivewallpaper.count
import com.lanveren.fairyglitterlivewallpaper.settings.BackgroundChoice
import com.lanveren.fairyglitterlivewallpaper.settings.GlitterColorChoice
import com.lanveren.fairyglitterlivewallpaper.settings.WallpaperSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ParticleSystemTest {
    /**
     * Only the amount varies. Speed 45 and trail length 55 are the defaults.
     */
    private fun settings(amount: Int) =
        WallpaperSettings.Snapshot(amount, 45, 55, BackgroundChoice.PURPLE, GlitterColorChoice.RAINBOW)

    @Test
    fun trailSpawningDropsTheOldestTrailParticleAtTheTrailAndTotalCaps() {
        val trailOnly = ParticleSystem()
        trailOnly.spawnTrail(0.9f, 0.9f, settings(55))
        // No update runs, so particles keep their spawn positions. The lone batch at positive x is
        // the only way x can exceed 0, which identifies the oldest particles.
        repeat(400) { trailOnly.spawnTrail(-0.9f, -0.9f, settings(55)) }
        assertEquals(900, trailOnly.count(trail = true))
        var oldestLeft = false
        trailOnly.forEach { if (it.x > 0f) oldestLeft = true }
        assertTrue("the first trail particles were dropped", !oldestLeft)

        // 470 ambient particles leave room for only 880 trail ones under the 1350 total.
        val shared = ParticleSystem()
        // One update with amount 100 fills the ambient population to 70 + 4 × 100 = 470.
        shared.update(0.016f, settings(100), 1f)
        repeat(100) { shared.spawnTrailSegment(-0.5f, 0f, 0.5f, 0f, settings(100)) }
        assertEquals(470, shared.count(trail = false))
        // 1350 − 470 = 880 trail particles fit under the total cap.
        assertEquals(880, shared.count(trail = true))
    }

    @Test
    fun segmentCountStaysWithinFourToEighteen() {
        val zeroLength = ParticleSystem()
        // A segment of zero length still spawns the minimum of 4.
        zeroLength.spawnTrailSegment(0.2f, 0.2f, 0.2f, 0.2f, settings(55))
        assertEquals(4, zeroLength.count(trail = true))

        val acrossTheScreen = ParticleSystem()
        // The diagonal from corner to corner, about 2.83 units long, reaches the maximum of 18.
        acrossTheScreen.spawnTrailSegment(-1f, -1f, 1f, 1f, settings(55))
        assertEquals(18, acrossTheScreen.count(trail = true))
    }

    @Test
    fun recycledAmbientParticlesKeepTheAmountAndSurplusIsTrimmedAfterItIsLowered() {
        val system = ParticleSystem()
        system.update(0.016f, settings(100), 1f)
        assertEquals(470, system.count(trail = false))
        // Every ambient particle outlives its life in this step and is recycled in place.
        system.update(20f, settings(100), 1f)
        assertEquals(470, system.count(trail = false))
        system.update(0.016f, settings(0), 1f)
        // Amount 0 gives the floor of 70, and the 400 surplus particles are removed within a
        // single update.
        assertEquals(70, system.count(trail = false))
    }
}
