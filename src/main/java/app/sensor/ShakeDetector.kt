package app.sensor

import kotlin.math.sqrt

/**
 * A step detector on accelerometer readings. The magnitude of the acceleration has its slowly
 * moving part (gravity) taken away and is smoothed a little; each peak of what is left above
 * [THRESHOLD] is a step, when at least [MIN_STEP_NS] has passed since the previous one.
 */
class ShakeDetector {
    private var listener: StepListener? = null
    private var started = false
    private var lastTimestamp = 0L
    private var gravity = 0f
    private var signal = 0f
    private var previous = 0f
    private var rising = false
    private var hasStep = false
    private var lastStepTimestamp = 0L
    private var stepCount = 0L

    fun setListener(listener: StepListener) {
        this.listener = listener
    }

    fun processSensorData(timestampNs: Long, x: Float, y: Float, z: Float) {
        val magnitude = sqrt(x * x + y * y + z * z)
        if (!started) {
            started = true
            gravity = magnitude
            lastTimestamp = timestampNs
            return
        }
        val dt = (timestampNs - lastTimestamp).coerceAtLeast(0L) / 1e9f
        lastTimestamp = timestampNs
        gravity += (magnitude - gravity) * dt / (GRAVITY_TIME + dt)
        signal += (magnitude - gravity - signal) * dt / (SMOOTH_TIME + dt)
        if (signal > previous) {
            rising = true
        } else if (signal < previous && rising) {
            // previous was a peak
            rising = false
            if (previous > THRESHOLD && (!hasStep || timestampNs - lastStepTimestamp >= MIN_STEP_NS)) {
                hasStep = true
                lastStepTimestamp = timestampNs
                stepCount++
                listener?.onStepCounted(stepCount)
            }
        }
        previous = signal
    }

    companion object {
        /** Peak height, in m/s² above gravity, that makes a step. */
        const val THRESHOLD = 1.2f
        /** The shortest time between two steps (250 ms). */
        const val MIN_STEP_NS = 250_000_000L
        /** Time constants, in seconds, of the gravity estimate and of the smoothing. */
        private const val GRAVITY_TIME = 1.0f
        private const val SMOOTH_TIME = 0.04f
    }
}
