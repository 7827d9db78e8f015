/*
 * Lists the wallpaper backgrounds a user can pick. Each entry pairs a stored string id with a
 * display label and a drawable resource, and fromId maps a saved id back to its entry.
 */
package com.lanveren.fairyglitterlivewallpaper.settings

import androidx.annotation.DrawableRes
import com.lanveren.fairyglitterlivewallpaper.R

enum class BackgroundChoice(
    val id: String,
    val label: String,
    @DrawableRes val drawableRes: Int,
) {
    PURPLE("purple", "Purple", R.drawable.bg_purple),
    PINK("pink", "Pink", R.drawable.bg_pink),
    BLUE("blue", "Blue", R.drawable.bg_blue),
    GREEN("green", "Green", R.drawable.bg_green),
    YELLOW("yellow", "Yellow", R.drawable.bg_yellow),
    ORANGE("orange", "Orange", R.drawable.bg_orange),
    RED("red", "Red", R.drawable.bg_red);

    companion object {
        /**
         * Searches the entries in order for a matching id; an unknown or stale id falls back to
         * PURPLE instead of failing.
         */
        fun fromId(id: String): BackgroundChoice = entries.firstOrNull { it.id == id } ?: PURPLE
    }
}
