/*
 * Mutable state of one glitter sprite, with an opacity curve and a field-by-field copy so an
 * existing instance can be reused in place.
 */
package com.lanveren.fairyglitterlivewallpaper.wallpaper

import kotlin.math.sin

internal data class GlitterParticle(
    var x: Float,
    var y: Float,
    var vx: Float,
    var vy: Float,
    var size: Float,
    var life: Float,
    var age: Float,
    var rotation: Float,
    var rotationSpeed: Float,
    var phase: Float,
    var trail: Boolean,
    var textureIndex: Int
) {
    fun alpha(now: Float): Float {
        // Fade-in ramps over 0.35 s for ambient and 0.08 s for trail particles, so an ambient
        // particle aged 0.175 s gets attack 0.5.
        val attack = (age / if (trail) 0.08f else 0.35f).coerceIn(0f, 1f)
        val release = ((life - age) / if (trail) 1.1f else 0.75f).coerceIn(0f, 1f)
        // Twinkle swings between 0.5 and 1.0.
        val twinkle = 0.75f + 0.25f * sin((now + phase) * if (trail) 10.5f else 7.5f)
        return (attack * release * twinkle).coerceIn(0f, 1f)
    }

    fun resetFrom(other: GlitterParticle) {
        x = other.x
        y = other.y
        vx = other.vx
        vy = other.vy
        size = other.size
        life = other.life
        age = other.age
        rotation = other.rotation
        rotationSpeed = other.rotationSpeed
        phase = other.phase
        trail = other.trail
        textureIndex = other.textureIndex
    }
}
