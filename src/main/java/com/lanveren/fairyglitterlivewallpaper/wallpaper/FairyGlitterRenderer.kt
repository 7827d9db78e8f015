/*
 * Draws a live wallpaper with OpenGL ES 2.0: each frame clears to black, draws a full-screen
 * background texture, then advances a particle system and draws every particle as a rotated,
 * tinted, textured quad with additive blending. onSurfaceCreated builds the shader program, looks
 * up its attribute and uniform handles and loads the textures. onSurfaceChanged stores the surface
 * size that onDrawFrame and onTouch use for the aspect ratio and for coordinate conversion.
 * Settings are reread at most every half second, and the background texture is reloaded when the
 * chosen drawable changes. Every quad goes through one shared vertex buffer, which putQuad fills
 * and drawTexturedQuad then reads.
 */
package com.lanveren.fairyglitterlivewallpaper.wallpaper

import android.content.Context
import android.graphics.Color
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import com.lanveren.fairyglitterlivewallpaper.R
import com.lanveren.fairyglitterlivewallpaper.settings.GlitterColorChoice
import com.lanveren.fairyglitterlivewallpaper.settings.WallpaperSettings
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

class FairyGlitterRenderer(
    private val context: Context,
) : GLSurfaceView.Renderer {
    private val particles = ParticleSystem()
    /**
     * Holds exactly one quad: 4 vertices × 4 floats (x, y, u, v) × 4 bytes. It is direct and in
     * native byte order so GL can read it as a client-side vertex array.
     */
    private val vertexBuffer: FloatBuffer =
        ByteBuffer
            .allocateDirect(4 * 4 * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
    private var program = 0
    private var positionHandle = 0
    private var texCoordHandle = 0
    private var tintHandle = 0
    private var textureHandle = 0
    private var backgroundTexture = 0
    private var activeBackgroundRes = 0
    /**
     * Width and height start at 1 so the divisions in onDrawFrame and onTouch stay finite before
     * onSurfaceChanged runs.
     */
    private var width = 1
    private var height = 1
    /**
     * Zero means no frame has been drawn yet, and onDrawFrame then uses a fixed first step.
     */
    private var lastFrameNanos = 0L
    /**
     * Sum of the clamped frame steps in seconds; it drives particle alpha and the rainbow hue.
     */
    private var elapsed = 0f
    private var glitterTextures = intArrayOf()
    /**
     * The previous touch in device coordinates, or null when no stroke is in progress.
     */
    private var lastTouchX: Float? = null
    private var lastTouchY: Float? = null
    private var settings = WallpaperSettings.read(context)
    private var lastSettingsRead = 0L

    override fun onSurfaceCreated(
        gl: GL10?,
        config: EGLConfig?,
    ) {
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glEnable(GLES20.GL_BLEND)
        // Additive blending: the source is scaled by its alpha and added to what is already drawn,
        // so overlapping glitter brightens and transparent texels add nothing.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE)
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        // The handles can only be looked up after the program is linked, and the names must match
        // the shader sources below.
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition")
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord")
        tintHandle = GLES20.glGetUniformLocation(program, "uTint")
        textureHandle = GLES20.glGetUniformLocation(program, "uTexture")

        val assetLoader = AssetLoader(context)
        // Particles pick from these three textures by index, wrapped modulo the array size in
        // drawParticle.
        glitterTextures =
            intArrayOf(
                assetLoader.loadTexture(R.drawable.glitter_star),
                assetLoader.loadTexture(R.drawable.glitter_soft),
                assetLoader.loadTexture(R.drawable.glitter_diamond),
            )
        // Forced so a texture is loaded for the new context even when the drawable id has not
        // changed.
        loadBackgroundIfNeeded(force = true)
    }

    override fun onSurfaceChanged(
        gl: GL10?,
        width: Int,
        height: Int,
    ) {
        this.width = width.coerceAtLeast(1)
        this.height = height.coerceAtLeast(1)
        GLES20.glViewport(0, 0, this.width, this.height)
    }

    override fun onDrawFrame(gl: GL10?) {
        val now = System.nanoTime()
        // The first frame assumes 0.016 s. Later steps are clamped to 1–50 ms, so a 2 s gap after
        // a resume advances the particles by only 0.05 s.
        val dt =
            if (lastFrameNanos == 0L) {
                0.016f
            } else {
                ((now - lastFrameNanos) / 1_000_000_000f).coerceIn(0.001f, 0.05f)
            }
        lastFrameNanos = now
        elapsed += dt
        // Settings are refreshed before the background check, so a newly chosen background shows
        // in the same frame.
        refreshSettings(now)
        loadBackgroundIfNeeded(force = false)

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        GLES20.glUseProgram(program)
        // The sampler reads texture unit 0, which is the unit drawTexturedQuad binds.
        GLES20.glUniform1i(textureHandle, 0)

        // The background is drawn first with a white tint; on the black clear color, additive
        // blending leaves it at its own color scaled by its alpha.
        drawBackground()
        // For example, 1080×1920 gives an aspect of 0.5625.
        val aspect = width.toFloat() / height
        particles.update(dt, settings, aspect)
        particles.forEach { particle -> drawParticle(particle, aspect) }
    }

    fun onTouch(x: Float, y: Float, connectFromPrevious: Boolean) {
        // Convert screen pixels to normalized device coordinates.
        val touchX = x / width * 2f - 1f
        // Y is flipped because screen y grows downward: on a 1920 px high screen, y = 0 maps to 1
        // and y = 1920 maps to -1.
        val touchY = 1f - (y / height * 2f)
        val previousX = lastTouchX
        val previousY = lastTouchY
        // A stroke only connects when a previous point exists; otherwise a fresh trail starts at
        // this point.
        if (connectFromPrevious && previousX != null && previousY != null) {
            val dx = touchX - previousX
            val dy = touchY - previousY
            val distance = hypot(dx, dy)
            // Splits the move into pieces of about 0.12 units, from 1 to 6 pieces. A distance of
            // 0.3 gives 2, 0.05 gives 0 coerced to 1, and 2.0 gives 16 coerced to 6.
            val steps = (distance / 0.12f).toInt().coerceIn(1, 6)
            var startX: Float = previousX
            var startY: Float = previousY
            for (step in 1..steps) {
                val amount = step.toFloat() / steps
                // Each point is interpolated from the previous touch, so the last step (amount 1)
                // lands exactly on the new point.
                val nextX = previousX + dx * amount
                val nextY = previousY + dy * amount
                particles.spawnTrailSegment(startX, startY, nextX, nextY, settings)
                startX = nextX
                startY = nextY
            }
        } else {
            particles.spawnTrail(touchX, touchY, settings)
        }
        // Stored in both branches, so the next move connects from here.
        lastTouchX = touchX
        lastTouchY = touchY
    }

    fun clearTouchTrail() {
        lastTouchX = null
        lastTouchY = null
    }

    private fun refreshSettings(now: Long) {
        // The comparison is on nanoTime, so settings are reread at most once every 500 ms.
        if (now - lastSettingsRead > 500_000_000L) {
            settings = WallpaperSettings.read(context)
            lastSettingsRead = now
        }
    }

    private fun loadBackgroundIfNeeded(force: Boolean) {
        val backgroundRes = settings.background.drawableRes
        // Returns early unless the reload is forced, the drawable id changed, or no texture is
        // loaded.
        if (!force && backgroundRes == activeBackgroundRes && backgroundTexture != 0) {
            return
        }
        if (backgroundTexture != 0) {
            // The old texture is deleted before it is replaced, so switching backgrounds does not
            // keep unused textures on the GPU.
            GLES20.glDeleteTextures(1, intArrayOf(backgroundTexture), 0)
        }
        backgroundTexture = AssetLoader(context).loadTexture(backgroundRes)
        activeBackgroundRes = backgroundRes
    }

    private fun drawBackground() {
        // Covers the whole screen in strip order: bottom-left, bottom-right, top-left, top-right.
        putQuad(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)
        drawTexturedQuad(backgroundTexture, floatArrayOf(1f, 1f, 1f, 1f))
    }

    /**
     * Builds a square of half-side size, rotated about the particle centre, with corners in the
     * same strip order as the background.
     */
    private fun drawParticle(particle: GlitterParticle, aspect: Float) {
        val size = particle.size
        val cosRotation = cos(particle.rotation)
        val sinRotation = sin(particle.rotation)
        val p0 = corner(particle, cosRotation, sinRotation, -size, -size, aspect)
        val p1 = corner(particle, cosRotation, sinRotation, size, -size, aspect)
        val p2 = corner(particle, cosRotation, sinRotation, -size, size, aspect)
        val p3 = corner(particle, cosRotation, sinRotation, size, size, aspect)
        putQuad(p0.first, p0.second, p1.first, p1.second, p2.first, p2.second, p3.first, p3.second)
        drawTexturedQuad(
            glitterTextures[particle.textureIndex % glitterTextures.size],
            tintFor(settings.glitterColor, particle.alpha(elapsed), particle.phase),
        )
    }

    /**
     * Rotates the local offset by the particle's angle around its centre. X is divided by the
     * aspect ratio after the rotation, so particles stay square in pixels at any angle. For
     * 1080×1920, aspect is 0.5625, so an unrotated half width is about 1.78 × size.
     */
    private fun corner(
        particle: GlitterParticle,
        cosRotation: Float,
        sinRotation: Float,
        localX: Float,
        localY: Float,
        aspect: Float,
    ): Pair<Float, Float> =
        Pair(
            particle.x + (localX * cosRotation - localY * sinRotation) / aspect,
            particle.y + localX * sinRotation + localY * cosRotation,
        )

    /**
     * Pairs each corner with texture coordinates (0,1), (1,1), (0,0), (1,0). As a triangle strip,
     * (p0, p1, p2) and (p1, p2, p3) form the two triangles.
     */
    private fun putQuad(
        x0: Float,
        y0: Float,
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        x3: Float,
        y3: Float,
    ) {
        vertexBuffer.clear()
        vertexBuffer.put(
            floatArrayOf(
                x0, y0, 0f, 1f,
                x1, y1, 1f, 1f,
                x2, y2, 0f, 0f,
                x3, y3, 1f, 0f,
            ),
        )
        // Rewinds the buffer after the put; drawTexturedQuad sets the position again before each
        // pointer call.
        vertexBuffer.position(0)
    }

    private fun drawTexturedQuad(texture: Int, tint: FloatArray) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        GLES20.glUniform4fv(tintHandle, 1, tint, 0)

        // glVertexAttribPointer starts reading at the buffer's current position: position 0 for
        // x,y and position 2 for u,v. Both use a 16-byte stride to skip to the next vertex.
        vertexBuffer.position(0)
        GLES20.glEnableVertexAttribArray(positionHandle)
        GLES20.glVertexAttribPointer(
            positionHandle,
            2,
            GLES20.GL_FLOAT,
            false,
            4 * 4,
            vertexBuffer,
        )
        vertexBuffer.position(2)
        GLES20.glEnableVertexAttribArray(texCoordHandle)
        GLES20.glVertexAttribPointer(
            texCoordHandle,
            2,
            GLES20.GL_FLOAT,
            false,
            4 * 4,
            vertexBuffer,
        )
        // Four vertices drawn as a strip make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(positionHandle)
        GLES20.glDisableVertexAttribArray(texCoordHandle)
    }

    /**
     * A fixed color uses the choice's RGB. Rainbow advances the hue 65° per second, offset by 57°
     * per unit of phase; for example, elapsed 2 and phase 1 give 187°.
     */
    private fun tintFor(choice: GlitterColorChoice, alpha: Float, phase: Float): FloatArray {
        if (choice != GlitterColorChoice.RAINBOW) {
            return floatArrayOf(choice.rgb[0], choice.rgb[1], choice.rgb[2], alpha)
        }

        val hue = (elapsed * 65f + phase * 57f) % 360f
        // Saturation 0.72 and value 1; the packed color is split back into 0–1 floats by dividing
        // by 255.
        val color = Color.HSVToColor(floatArrayOf(hue, 0.72f, 1f))
        return floatArrayOf(
            Color.red(color) / 255f,
            Color.green(color) / 255f,
            Color.blue(color) / 255f,
            alpha,
        )
    }

    /**
     * Returns the linked program id that onSurfaceCreated stores and onDrawFrame uses.
     */
    private fun createProgram(vertex: String, fragment: String): Int {
        val vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertex)
        val fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragment)
        return GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, vertexShader)
            GLES20.glAttachShader(it, fragmentShader)
            GLES20.glLinkProgram(it)
        }
    }

    private fun compileShader(type: Int, source: String): Int =
        GLES20.glCreateShader(type).also { shader ->
            GLES20.glShaderSource(shader, source)
            GLES20.glCompileShader(shader)
        }

    private companion object {
        /**
         * Positions pass through unchanged as device coordinates, so rotation and aspect
         * correction happen on the CPU in corner.
         */
        const val VERTEX_SHADER =
            """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = vec4(aPosition, 0.0, 1.0);
                vTexCoord = aTexCoord;
            }
        """

        /**
         * The texture sample is multiplied by the tint, so tintFor sets both the color and the
         * fade of each quad.
         */
        const val FRAGMENT_SHADER =
            """
            precision mediump float;
            uniform sampler2D uTexture;
            uniform vec4 uTint;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord) * uTint;
            }
        """
    }
}
