/*
 * Lists the glitter colors a user can pick, each with a stored id, a label and an RGB triple of
 * floats in 0..1.
 */
package com.lanveren.fairyglitterlivewallpaper.settings

enum class GlitterColorChoice(
    val id: String,
    val label: String,
    val rgb: FloatArray,
) {
    GREEN("green", "Green", floatArrayOf(0.25f, 1.0f, 0.45f)),
    PINK("pink", "Pink", floatArrayOf(1.0f, 0.35f, 0.78f)),
    PURPLE("purple", "Purple", floatArrayOf(0.7f, 0.38f, 1.0f)),
    BLUE("blue", "Blue", floatArrayOf(0.28f, 0.63f, 1.0f)),
    YELLOW("yellow", "Yellow", floatArrayOf(1.0f, 0.92f, 0.22f)),
    ORANGE("orange", "Orange", floatArrayOf(1.0f, 0.55f, 0.2f)),
    WHITE("white", "White", floatArrayOf(1.0f, 1.0f, 1.0f)),
    /**
     * RAINBOW carries the same RGB triple as WHITE, so the rgb values alone don't tell the two
     * apart.
     */
    RAINBOW("rainbow", "Rainbow", floatArrayOf(1.0f, 1.0f, 1.0f));

    companion object {
        /**
         * Unknown ids fall back to RAINBOW, which is also the default that WallpaperSettings.read
         * uses when no color is saved.
         */
        fun fromId(id: String): GlitterColorChoice = entries.firstOrNull { it.id == id } ?: RAINBOW
    }
}
