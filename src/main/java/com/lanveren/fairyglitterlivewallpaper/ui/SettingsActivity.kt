/*
 * Builds the settings screen in code as one scrolling vertical column: a live glitter preview on
 * top, three 0 to 100 sliders, the background and glitter colour selectors, and a banner container
 * at the bottom. The sliders take their first positions from a single WallpaperSettings snapshot
 * read in onCreate. After that, each slider writes through the setter reference it was given on
 * every progress change, with no save step. The preview field is assigned only in onCreate, and
 * onResume and onPause use it, so they rely on onCreate having run first.
 */
package com.lanveren.fairyglitterlivewallpaper.ui

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import com.lanveren.fairyglitterlivewallpaper.R
import com.lanveren.fairyglitterlivewallpaper.settings.WallpaperSettings
import com.lanveren.fairyglitterlivewallpaper.wallpaper.GlitterPreviewView

/**
 * The launcher screen and the wallpaper picker's Settings. Every control stores as it changes,
 * and the wallpaper re-reads the store while it draws.
 */
class SettingsActivity : Activity() {
    private lateinit var preview: GlitterPreviewView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.settings_title)
        AdMobPlaceholders.prepareForFutureIntegration(this)
        AdMobPlaceholders.prepareFutureAppOpenAd(this)

        // Read once. The sliders start from this snapshot and never re-read it, so a value changed
        // elsewhere while the screen is open is not reflected here.
        val settings = WallpaperSettings.read(this)
        // Converts dp to pixels. On a density 2.0 screen, the 16 dp padding becomes 32 px and the
        // 240 dp preview height becomes 480 px.
        val density = resources.displayMetrics.density
        preview = GlitterPreviewView(this)
        // Created before the column so it can be added as the column's last child and also handed
        // on once the column is built.
        val bannerContainer = FrameLayout(this)
        val content =
            LinearLayout(this).apply {
                orientation = LinearLayout.VERTICAL
                val padding = (16 * density).toInt()
                setPadding(padding, padding, padding, padding)
                addView(preview, LinearLayout.LayoutParams.MATCH_PARENT, (240 * density).toInt())
                addView(label("Glitter amount"))
                // The setter is passed as a function reference whose shape matches the slider's
                // (Context, Int) -> Unit store parameter.
                addView(slider(settings.glitterAmount, WallpaperSettings::setGlitterAmount))
                addView(label("Glitter speed"))
                addView(slider(settings.glitterSpeed, WallpaperSettings::setGlitterSpeed))
                addView(label("Trail length"))
                addView(slider(settings.trailLength, WallpaperSettings::setTrailLength))
                addView(label("Background"))
                // The qualified this is needed because inside apply the plain this is the
                // LinearLayout, not a Context owned by the activity.
                addView(BackgroundSelector.create(this@SettingsActivity))
                addView(label("Glitter colour"))
                addView(GlitterColorSelector.create(this@SettingsActivity))
                addView(bannerContainer)
            }
        AdMobPlaceholders.attachFutureBanner(bannerContainer)
        // A ScrollView holds a single child, which is why the controls are gathered in one
        // LinearLayout. It lets the column scroll when it is taller than the screen.
        setContentView(ScrollView(this).apply { addView(content) })
    }

    // A GLSurfaceView must be resumed and paused with its activity.
    override fun onResume() {
        super.onResume()
        preview.onResume()
    }

    override fun onPause() {
        preview.onPause()
        super.onPause()
    }

    private fun label(text: String): View =
        TextView(this).apply {
            this.text = text
            textSize = 18f
            setTextColor(Color.WHITE)
            setPadding(0, (12 * resources.displayMetrics.density).toInt(), 0, 0)
        }

    private fun slider(value: Int, store: (Context, Int) -> Unit): View =
        SeekBar(this).apply {
            max = 100
            // Set before the listener is attached, so placing the stored value does not write it
            // back to the store.
            progress = value
            setOnSeekBarChangeListener(
                object : SeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                        // fromUser is ignored, so programmatic changes are stored too. The
                        // launcher test relies on this when it sets progress to 80 in code.
                        store(this@SettingsActivity, progress)
                    }

                    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit

                    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
                },
            )
        }
}
