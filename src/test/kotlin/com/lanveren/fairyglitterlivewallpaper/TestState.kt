package com.lanveren.fairyglitterlivewallpaper

import com.lanveren.fairyglitterlivewallpaper.wallpaper.ParticleSystem

/** Reads a private field declared on [type], for state the tests check in place of a drawn frame. */
@Suppress("UNCHECKED_CAST")
internal fun <T> Any.field(name: String, type: Class<*> = javaClass): T =
    type.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

internal fun ParticleSystem.count(trail: Boolean): Int {
    var count = 0
    forEach { if (it.trail == trail) count++ }
    return count
}
