package app.sensor

/** Told of each step the detector counts. */
interface StepListener {
    fun onStepCounted(stepCount: Long)
}
