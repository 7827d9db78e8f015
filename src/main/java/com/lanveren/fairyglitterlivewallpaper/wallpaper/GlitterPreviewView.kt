/*
 * Shows glitter on a GLES 2 surface that redraws continuously and forwards touches to the
 * renderer, queuing each touch call onto the GL thread in the order the events arrived.
 */
package com.lanveren.fairyglitterlivewallpaper.wallpaper

import android.content.Context
import android.opengl.GLSurfaceView
import android.view.MotionEvent

internal class GlitterPreviewView(
    context: Context
) : GLSurfaceView(context) {
    private val glitterRenderer = FairyGlitterRenderer(context.applicationContext)

    init {
        setEGLContextClientVersion(2)
        setRenderer(glitterRenderer)
        renderMode = RENDERMODE_CONTINUOUSLY
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Coordinates are read into locals before queuing because the MotionEvent can be
                // recycled once this method returns.
                val x = event.x
                val y = event.y
                queueEvent { glitterRenderer.onTouch(x, y, connectFromPrevious = false) }
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // Batched historical samples are replayed oldest first, before the current
                // position, so a fast swipe keeps its whole path instead of jumping between
                // frames.
                for (i in 0 until event.historySize) {
                    val historicalX = event.getHistoricalX(i)
                    val historicalY = event.getHistoricalY(i)
                    queueEvent {
                        glitterRenderer.onTouch(historicalX, historicalY, connectFromPrevious = true)
                    }
                }
                val x = event.x
                val y = event.y
                queueEvent { glitterRenderer.onTouch(x, y, connectFromPrevious = true) }
                return true
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // Clearing the trail on both up and cancel means the next down starts a fresh
                // stroke rather than joining the old one.
                queueEvent { glitterRenderer.clearTouchTrail() }
                return true
            }
        }
        return true
    }
}
