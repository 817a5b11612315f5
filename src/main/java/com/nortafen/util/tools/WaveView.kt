/*
 * Draws two filled sine-wave bands over the lower part of the view, clipped to a centred circle or
 * left to fill the whole rectangle. Every public ratio, color or shape change calls invalidate, so
 * an animator can change the ratios every frame and each change redraws. Nothing is drawn until
 * setShowWave(true). onDraw sets the clip and then calls drawWave twice, behind wave first and
 * front wave second, and both calls rebuild one shared Path.
 */
package com.nortafen.util.tools

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * Draws two sine waves (a back and a front one) filled to the water level, in a square or a
 * circle. WaveHelper animates waveShiftRatio, waterLevelRatio and amplitudeRatio by name.
 */
class WaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class ShapeType { CIRCLE, SQUARE }

    private val behindPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val frontPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()
    private var shapeType = ShapeType.CIRCLE
    /**
     * Starts false, so a newly created view draws nothing until setShowWave(true) is called.
     */
    private var showWave = false

    /**
     * Phase offset measured in whole periods: 1.0 moves the wave by exactly one period and looks
     * the same as 0.
     */
    var waveShiftRatio = 0f
        set(value) { field = value; invalidate() }
    /**
     * Fraction of the height filled from the bottom: 0.5 puts the wave's midline at h * (1 - 0.5),
     * halfway down.
     */
    var waterLevelRatio = 0.5f
        set(value) { field = value; invalidate() }
    /**
     * Peak height as a fraction of the view height: on a 400px-tall view, 0.05 gives crests 20px
     * above and below the midline.
     */
    var amplitudeRatio = 0.05f
        set(value) { field = value; invalidate() }

    init {
        // Default colors are translucent white, with the front wave less transparent than the
        // behind wave.
        setWaveColor(0x28FFFFFF, 0x3CFFFFFF)
    }

    fun setShapeType(shapeType: ShapeType) {
        this.shapeType = shapeType
        invalidate()
    }

    fun setWaveColor(behindWaveColor: Int, frontWaveColor: Int) {
        behindPaint.color = behindWaveColor
        frontPaint.color = frontWaveColor
        invalidate()
    }

    fun setShowWave(showWave: Boolean) {
        this.showWave = showWave
        invalidate()
    }

    fun isShowWave() = showWave

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Skips drawing while hidden or before layout has given the view a size; a zero width
        // would make x / w in drawWave divide by zero.
        if (!showWave || width == 0 || height == 0) return
        // save and restore bracket the circle clip so that it does not carry over to later drawing
        // on this canvas.
        canvas.save()
        if (shapeType == ShapeType.CIRCLE) {
            val clip = Path()
            // The radius is half the shorter side, so on a non-square view the waves show only
            // inside the centred circle.
            clip.addCircle(width / 2f, height / 2f, min(width, height) / 2f, Path.Direction.CW)
            canvas.clipPath(clip)
        }
        // Drawn first so the front wave paints over it; the +0.25 offset puts it a quarter period
        // ahead of the front wave.
        drawWave(canvas, behindPaint, waveShiftRatio + 0.25f)
        drawWave(canvas, frontPaint, waveShiftRatio)
        canvas.restore()
    }

    private fun drawWave(canvas: Canvas, paint: Paint, shift: Float) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Screen y grows downward, so a ratio of 1 puts the level at the top (y 0) and a ratio of
        // 0 at the bottom edge.
        val level = h * (1f - waterLevelRatio)
        val amplitude = h * amplitudeRatio
        // The one Path field is cleared and rebuilt on each call, so both waves reuse it without
        // allocating.
        path.reset()
        // Starting at the bottom-left corner means the closed path fills everything below the
        // curve.
        path.moveTo(0f, h)
        var x = 0f
        // Samples every 4px. When w is not a multiple of 4 the last sample falls short (w 10 gives
        // 0, 4, 8), and lineTo(w, h) then closes at the bottom-right corner.
        while (x <= w) {
            // x / w runs from 0 to 1, so exactly one sine period spans the width, and adding shift
            // moves its phase.
            path.lineTo(x, level + amplitude * sin(2 * PI * (x / w + shift)).toFloat())
            x += 4f
        }
        path.lineTo(w, h)
        path.close()
        canvas.drawPath(path, paint)
    }
}
