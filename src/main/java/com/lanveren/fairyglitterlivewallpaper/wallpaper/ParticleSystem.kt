/*
 * Keeps one list holding two kinds of glitter: ambient particles that travel toward positive y and
 * are recycled in place, and touch trail particles that are dropped once spent. update advances
 * every particle, then tops up or trims the ambient count to settings.maxParticles. The spawn
 * methods add trail particles and evict the oldest trail particles to stay under both caps.
 * forEach exposes the list for drawing, and the list is unsynchronized, so it must not be used
 * from several threads at once.
 */
package com.lanveren.fairyglitterlivewallpaper.wallpaper

import com.lanveren.fairyglitterlivewallpaper.settings.WallpaperSettings
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.random.Random

internal class ParticleSystem {
    /**
     * Trail particles are only ever appended, so the first trail in the list is the oldest;
     * recycled ambient particles keep their original slot.
     */
    private val particles = ArrayList<GlitterParticle>(MAX_TOTAL_PARTICLES)
    private val random = Random(System.nanoTime())

    fun update(deltaSeconds: Float, settings: WallpaperSettings.Snapshot, aspect: Float) {
        val maxAmbient = settings.maxParticles
        val iterator = particles.iterator()
        var ambientCount = 0

        while (iterator.hasNext()) {
            val particle = iterator.next()
            particle.age += deltaSeconds
            // The wobble is at most ±0.18, and scaling it by 0.015 adds at most 0.0027 units per
            // second to vx.
            val drift = sin((particle.age + particle.phase) * 5.8f) * 0.18f
            particle.x += (particle.vx + drift * 0.015f) * deltaSeconds * settings.speedMultiplier
            particle.y += particle.vy * deltaSeconds * settings.speedMultiplier
            particle.rotation += particle.rotationSpeed * deltaSeconds

            // Only the positive y edge is checked because ambient particles start between y -1.8
            // and -1.25 and move toward positive y, while trail particles end by age.
            if (particle.age >= particle.life || particle.y > 1.25f || particle.x < -1.25f || particle.x > 1.25f) {
                if (particle.trail) {
                    iterator.remove()
                } else {
                    // A recycled ambient particle still fills its slot, so it counts toward the
                    // target.
                    particle.resetFrom(createAmbient(aspect))
                    ambientCount++
                }
            } else if (!particle.trail) {
                ambientCount++
            }
        }

        // Top-up stops at the total cap, so a full trail can leave fewer ambient particles than
        // maxParticles.
        while (ambientCount < maxAmbient && particles.size < MAX_TOTAL_PARTICLES) {
            particles.add(createAmbient(aspect))
            ambientCount++
        }

        // Trimming evicts ambient particles from the front of the list, and a maxParticles of zero
        // or less removes all of them.
        while (ambientCount > maxAmbient && removeFirstAmbient()) {
            ambientCount--
        }
    }

    fun spawnTrail(normalizedX: Float, normalizedY: Float, settings: WallpaperSettings.Snapshot) {
        // A single point adds three trail particles jittered by up to 0.015, each moving off at a
        // random angle with speed 0.008 to 0.048.
        repeat(3) {
            // Make room by dropping the oldest trail particle; stop once none is left.
            while (trailCount() >= MAX_TRAIL_PARTICLES || particles.size >= MAX_TOTAL_PARTICLES) {
                if (!removeFirstTrail()) return
            }

            val angle = random.nextFloat() * PI.toFloat() * 2f
            val speed = 0.008f + random.nextFloat() * 0.04f
            particles.add(
                GlitterParticle(
                    x = normalizedX + randomSigned(0.015f),
                    y = normalizedY + randomSigned(0.015f),
                    vx = cos(angle) * speed,
                    vy = sin(angle) * speed,
                    size = 0.022f + random.nextFloat() * 0.03f,
                    life = 1.8f + random.nextFloat() * 0.8f,
                    age = 0f,
                    rotation = random.nextFloat() * PI.toFloat(),
                    rotationSpeed = randomSigned(3.2f),
                    phase = random.nextFloat() * PI.toFloat() * 2f,
                    trail = true,
                    textureIndex = random.nextInt(3)
                )
            )
        }
    }

    fun spawnTrailSegment(
        startX: Float,
        startY: Float,
        endX: Float,
        endY: Float,
        settings: WallpaperSettings.Snapshot
    ) {
        val dx = endX - startX
        val dy = endY - startY
        val distance = sqrt(dx * dx + dy * dy)
        // Example: a segment of length 0.13 with trailParticles 40 gives 5 + 5 = 10 particles, and
        // the result is held to 4 through 18.
        val count = (distance / 0.026f).toInt().plus(settings.trailParticles / 8).coerceIn(4, 18)
        // A zero-length segment gives a zero direction, so every particle lands exactly on the
        // start point with vx 0 and vy 0.012.
        val inverseDistance = if (distance > 0.0001f) 1f / distance else 0f
        val directionX = dx * inverseDistance
        val directionY = dy * inverseDistance
        val perpendicularX = -directionY
        val perpendicularY = directionX

        repeat(count) { index ->
            // Make room by dropping the oldest trail particle; stop once none is left.
            while (trailCount() >= MAX_TRAIL_PARTICLES || particles.size >= MAX_TOTAL_PARTICLES) {
                if (!removeFirstTrail()) return
            }

            // Index plus a random fraction, divided by count, puts one particle somewhere inside
            // each of count equal slices of the segment, with progress in [0, 1).
            val progress = (index + random.nextFloat()) / count
            val side = randomSigned(0.022f)
            val along = randomSigned(0.01f)
            val linearPush = randomSigned(0.018f)
            // Particles scatter sideways across the stroke and drift slightly along it, and the
            // extra 0.012 on vy sends every segment particle toward positive y.
            particles.add(
                GlitterParticle(
                    x = startX + dx * progress + perpendicularX * side + directionX * along,
                    y = startY + dy * progress + perpendicularY * side + directionY * along,
                    vx = perpendicularX * linearPush + directionX * randomSigned(0.012f),
                    vy = perpendicularY * linearPush + directionY * randomSigned(0.012f) + 0.012f,
                    size = 0.018f + random.nextFloat() * 0.038f,
                    life = 2.4f + random.nextFloat() * 1.4f,
                    age = 0f,
                    rotation = random.nextFloat() * PI.toFloat(),
                    rotationSpeed = randomSigned(5.8f),
                    phase = random.nextFloat() * PI.toFloat() * 2f,
                    trail = true,
                    textureIndex = random.nextInt(3)
                )
            )
        }
    }

    fun forEach(block: (GlitterParticle) -> Unit) {
        particles.forEach(block)
    }

    /**
     * Counts with a full scan, so each room check in the spawn loops costs time linear in the list
     * size.
     */
    private fun trailCount(): Int = particles.count { it.trail }

    /**
     * Returns false when no trail particle is left, which stops the spawn methods early.
     */
    private fun removeFirstTrail(): Boolean {
        val index = particles.indexOfFirst { it.trail }
        if (index < 0) return false
        particles.removeAt(index)
        return true
    }

    /**
     * Returns false when no ambient particle is left, which ends the trim loop in update.
     */
    private fun removeFirstAmbient(): Boolean {
        val index = particles.indexOfFirst { !it.trail }
        if (index < 0) return false
        particles.removeAt(index)
        return true
    }

    private fun createAmbient(aspect: Float): GlitterParticle {
        // Spawn width is at least ±1.12 and widens to ±aspect when aspect is larger.
        val spawnX = 1.12f.coerceAtLeast(aspect)
        // A starting age of 0 to 4 s means most new ambient particles skip the 0.35 s fade-in, and
        // their remaining lifetimes range from 4 to 17 s.
        return GlitterParticle(
            x = -spawnX + random.nextFloat() * spawnX * 2f,
            y = -1.25f - random.nextFloat() * 0.55f,
            vx = randomSigned(0.045f),
            vy = 0.045f + random.nextFloat() * 0.13f,
            size = 0.018f + random.nextFloat() * 0.045f,
            life = 8f + random.nextFloat() * 9f,
            age = random.nextFloat() * 4f,
            rotation = random.nextFloat() * PI.toFloat(),
            rotationSpeed = randomSigned(2.5f),
            phase = random.nextFloat() * PI.toFloat() * 2f,
            trail = false,
            textureIndex = random.nextInt(3)
        )
    }

    /**
     * Uniform value in [-amount, amount).
     */
    private fun randomSigned(amount: Float): Float = (random.nextFloat() * 2f - 1f) * amount

    private companion object {
        /**
         * Trail particles can never hold more than 900 slots, which leaves at least 450 that only
         * ambient particles can use.
         */
        const val MAX_TOTAL_PARTICLES = 1350
        const val MAX_TRAIL_PARTICLES = 900
    }
}
