/*
 * Builds a vertical radio list holding every GlitterColorChoice and checks the color currently
 * saved. When the user picks another button, that color is saved. Buttons carry their choice id as
 * a tag, which the listener turns back into an entry with fromId.
 */
package com.lanveren.fairyglitterlivewallpaper.ui

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import com.lanveren.fairyglitterlivewallpaper.settings.GlitterColorChoice
import com.lanveren.fairyglitterlivewallpaper.settings.WallpaperSettings

object GlitterColorSelector {
    fun create(context: Context): RadioGroup {
        val current = WallpaperSettings.read(context).glitterColor
        return RadioGroup(context).apply {
            orientation = RadioGroup.VERTICAL
            GlitterColorChoice.entries.forEachIndexed { index, colorChoice ->
                addView(
                    RadioButton(context).apply {
                        // A generated id makes each button's checkedId unique within the group, so
                        // findViewById can resolve it.
                        id = View.generateViewId()
                        tag = colorChoice.id
                        text = colorChoice.label
                        textSize = 16f
                        setTextColor(Color.WHITE)
                        isChecked = colorChoice == current
                    }
                )
                // The index check attaches the listener a single time, right after the first
                // button is added. It persists whichever button the group reports as checked.
                if (index == 0) {
                    setOnCheckedChangeListener { group, checkedId ->
                        val selected = group.findViewById<RadioButton>(checkedId)
                        (selected?.tag as? String)?.let {
                            WallpaperSettings.setGlitterColor(context, GlitterColorChoice.fromId(it))
                        }
                    }
                }
            }
        }
    }
}
