/*
 * Hosts the renderer in a wallpaper engine by giving a GLSurfaceView the engine's surface to draw
 * into. Visibility changes pause and resume the GL thread. Touch coordinates are copied out of
 * each MotionEvent and queued onto the GL thread, so the renderer's touch state is changed on the
 * same thread as onDrawFrame. A down event starts a fresh trail, a move event connects from the
 * previous point, including historical samples, and up or cancel clears that point.
 */
package com.lanveren.fairyglitterlivewallpaper.wallpaper

import android.opengl.GLSurfaceView
import android.service.wallpaper.WallpaperService
import android.view.MotionEvent
import android.view.SurfaceHolder

class FairyGlitterWallpaperService : WallpaperService() {
    override fun onCreateEngine(): Engine = GlitterEngine()

    inner class GlitterEngine : Engine() {
        private var glSurfaceView: WallpaperGLSurfaceView? = null
        private var renderer: FairyGlitterRenderer? = null
        // Set only after setRenderer has run, so pause and resume are forwarded only once the GL
        // thread exists.
        private var rendererSet = false

        override fun onCreate(surfaceHolder: SurfaceHolder) {
            super.onCreate(surfaceHolder)
            setTouchEventsEnabled(true)
            val glitterRenderer = FairyGlitterRenderer(applicationContext)
            renderer = glitterRenderer
            glSurfaceView =
                WallpaperGLSurfaceView().apply {
                    // The client version has to be set before setRenderer.
                    setEGLContextClientVersion(2)
                    setRenderer(glitterRenderer)
                    // Continuous mode keeps onDrawFrame running, so particles animate even without
                    // touches.
                    renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
                }
            rendererSet = true
        }

        override fun onVisibilityChanged(visible: Boolean) {
            if (rendererSet) {
                if (visible) {
                    glSurfaceView?.onResume()
                } else {
                    glSurfaceView?.onPause()
                }
            }
        }

        override fun onTouchEvent(event: MotionEvent) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN,
                -> {
                    // Coordinates are copied as plain floats before queuing, so the lambda does
                    // not depend on the MotionEvent after this call returns.
                    val x = event.x
                    val y = event.y
                    glSurfaceView?.queueEvent {
                        renderer?.onTouch(x, y, connectFromPrevious = false)
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    // Samples batched into this event are replayed oldest first, before the
                    // current position, so fast strokes keep their shape.
                    for (index in 0 until event.historySize) {
                        val x = event.getHistoricalX(index)
                        val y = event.getHistoricalY(index)
                        glSurfaceView?.queueEvent {
                            renderer?.onTouch(x, y, connectFromPrevious = true)
                        }
                    }
                    val x = event.x
                    val y = event.y
                    glSurfaceView?.queueEvent {
                        renderer?.onTouch(x, y, connectFromPrevious = true)
                    }
                }
                // Forgetting the previous point stops the next down from connecting to this
                // stroke.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                -> glSurfaceView?.queueEvent {
                    renderer?.clearTouchTrail()
                }
            }
            super.onTouchEvent(event)
        }

        override fun onDestroy() {
            if (rendererSet) {
                // Pauses the GL thread before the view is torn down.
                glSurfaceView?.onPause()
            }
            glSurfaceView?.onDestroy()
            glSurfaceView = null
            renderer = null
            super.onDestroy()
        }

        inner class WallpaperGLSurfaceView : GLSurfaceView(this@FairyGlitterWallpaperService) {
            // Render into the wallpaper engine's surface.
            override fun getHolder(): SurfaceHolder = this@GlitterEngine.surfaceHolder

            /**
             * The view is never attached to a window, so this calls the detach hook directly to
             * stop its GL thread.
             */
            fun onDestroy() {
                super.onDetachedFromWindow()
            }
        }
    }
}
