package com.nortafen.util.tools

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator

/**
 * Animates the waveShiftRatio, waterLevelRatio and amplitudeRatio properties by name, so WaveView
 * must expose matching setters.
 */
class WaveHelper(mWaveView: WaveView) {
    private val waveView: WaveView = mWaveView
    private val animators = ArrayList<Animator>()
    private val risingAnimators = ArrayList<Animator>()
    private var animatorSet: AnimatorSet? = null

    init {
        initAnimators()
    }

    private fun initAnimators() {
        // horizontal animation.
        // wave waves infinitely.
        val waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f)
        waveShiftAnim.repeatCount = ValueAnimator.INFINITE
        // One full horizontal shift per second.
        waveShiftAnim.duration = 1000
        waveShiftAnim.interpolator = LinearInterpolator()
        animators.add(waveShiftAnim)

        // vertical animation.
        // water level stays at 0.2 of the WaveView
        val waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0.2f, 0.2f)
        waterLevelAnim.duration = 10000
        waterLevelAnim.interpolator = DecelerateInterpolator()
        animators.add(waterLevelAnim)

        // amplitude animation.
        // wave grows big then grows small, repeatedly
        val amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.01f, 0.02f)
        amplitudeAnim.repeatCount = ValueAnimator.INFINITE
        amplitudeAnim.repeatMode = ValueAnimator.REVERSE
        amplitudeAnim.duration = 5000
        amplitudeAnim.interpolator = LinearInterpolator()
        animators.add(amplitudeAnim)

        // The set is built here but not started; startWave starts it.
        animatorSet = AnimatorSet()
        animatorSet!!.playTogether(animators)
    }

    fun stopWave() {
        if (animatorSet != null) {
            animatorSet!!.end()
        }
    }

    /**
     * The water level goes from 0.2 to full height in 1.2 s, while shift and amplitude keep
     * looping as in the idle set.
     */
    fun riseWater() {
        risingAnimators.clear()
        val waveShiftAnim = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f)
        waveShiftAnim.repeatCount = ValueAnimator.INFINITE
        waveShiftAnim.duration = 1000
        waveShiftAnim.interpolator = LinearInterpolator()
        risingAnimators.add(waveShiftAnim)

        // vertical animation.
        // water level rises from 0.2 to the top of the WaveView
        val waterLevelAnim = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0.2f, 1.0f)
        waterLevelAnim.duration = 1200
        waterLevelAnim.interpolator = DecelerateInterpolator()
        risingAnimators.add(waterLevelAnim)

        // amplitude animation.
        // wave grows big then grows small, repeatedly
        val amplitudeAnim = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.01f, 0.02f)
        amplitudeAnim.repeatCount = ValueAnimator.INFINITE
        amplitudeAnim.repeatMode = ValueAnimator.REVERSE
        amplitudeAnim.duration = 5000
        amplitudeAnim.interpolator = LinearInterpolator()
        risingAnimators.add(amplitudeAnim)

        // The running idle animation is ended before a new set is given the rising animators
        // and started.
        animatorSet!!.end()
        animatorSet = AnimatorSet()
        animatorSet!!.playTogether(risingAnimators)
        animatorSet!!.start()
    }

    fun startWave() {
        // The wave is made visible before its animation begins.
        waveView.setShowWave(true)
        animatorSet?.start()
    }
}
