/*
 * Saves wallpaper preferences in one private SharedPreferences file and reads them back as a
 * Snapshot. The setters clamp slider values to 0..100 and store enum choices by their id. read
 * fills in defaults for missing keys and maps the stored ids back through fromId. Snapshot turns
 * the raw 0..100 values into a particle cap, a speed multiplier and a trail particle count.
 */
package com.lanveren.fairyglitterlivewallpaper.settings

import android.content.Context
import android.content.SharedPreferences

object WallpaperSettings {
    private const val PREFS = "fairy_glitter_settings"
    private const val KEY_GLITTER_AMOUNT = "glitter_amount"
    private const val KEY_GLITTER_SPEED = "glitter_speed"
    private const val KEY_TRAIL_LENGTH = "trail_length"
    private const val KEY_BACKGROUND = "background"
    private const val KEY_GLITTER_COLOR = "glitter_color"

    /**
     * These defaults are used when a key has never been written; they sit inside the 0..100 range
     * the setters enforce.
     */
    const val DEFAULT_AMOUNT = 55
    const val DEFAULT_SPEED = 45
    const val DEFAULT_TRAIL = 55

    data class Snapshot(
        val glitterAmount: Int,
        val glitterSpeed: Int,
        val trailLength: Int,
        val background: BackgroundChoice,
        val glitterColor: GlitterColorChoice,
    ) {
        /**
         * Example: amount 55 gives 70 + 220 = 290 particles. The clamp pins the result to 70..470,
         * which matches inputs of 0..100.
         */
        val maxParticles: Int get() = (70 + glitterAmount * 4).coerceIn(70, 470)
        /**
         * This value is not clamped. Speed 0 gives 0.35, 45 gives about 1.17 and 100 gives about
         * 2.17.
         */
        val speedMultiplier: Float get() = 0.35f + glitterSpeed / 55f
        /**
         * This uses integer division, so trail 55 gives 6 + 13 = 19 and 100 gives 31.
         */
        val trailParticles: Int get() = (6 + trailLength / 4).coerceIn(6, 31)
    }

    fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Builds a fresh Snapshot on each call. getString may return null, so the elvis supplies the
     * default id before fromId runs.
     */
    fun read(context: Context): Snapshot {
        val prefs = prefs(context)
        return Snapshot(
            glitterAmount = prefs.getInt(KEY_GLITTER_AMOUNT, DEFAULT_AMOUNT),
            glitterSpeed = prefs.getInt(KEY_GLITTER_SPEED, DEFAULT_SPEED),
            trailLength = prefs.getInt(KEY_TRAIL_LENGTH, DEFAULT_TRAIL),
            background = BackgroundChoice.fromId(
                prefs.getString(KEY_BACKGROUND, BackgroundChoice.PURPLE.id) ?: BackgroundChoice.PURPLE.id
            ),
            glitterColor = GlitterColorChoice.fromId(
                prefs.getString(KEY_GLITTER_COLOR, GlitterColorChoice.RAINBOW.id) ?: GlitterColorChoice.RAINBOW.id
            ),
        )
    }

    fun setGlitterAmount(context: Context, value: Int) {
        // apply() updates the in-memory values at once and writes to disk in the background.
        // Out-of-range input is clamped, so 150 is stored as 100.
        prefs(context).edit().putInt(KEY_GLITTER_AMOUNT, value.coerceIn(0, 100)).apply()
    }

    fun setGlitterSpeed(context: Context, value: Int) {
        prefs(context).edit().putInt(KEY_GLITTER_SPEED, value.coerceIn(0, 100)).apply()
    }

    fun setTrailLength(context: Context, value: Int) {
        prefs(context).edit().putInt(KEY_TRAIL_LENGTH, value.coerceIn(0, 100)).apply()
    }

    fun setBackground(context: Context, choice: BackgroundChoice) {
        prefs(context).edit().putString(KEY_BACKGROUND, choice.id).apply()
    }

    fun setGlitterColor(context: Context, choice: GlitterColorChoice) {
        prefs(context).edit().putString(KEY_GLITTER_COLOR, choice.id).apply()
    }
}
