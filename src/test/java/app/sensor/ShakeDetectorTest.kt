package app.sensor

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin

/** The step detector's rules: a step per peak above the threshold, none for stillness or noise. */
class ShakeDetectorTest {
    private val counts = ArrayList<Long>()
    private val times = ArrayList<Long>()

    /** Feeds [seconds] of noisy 50 Hz samples whose vertical axis is gravity plus [wave]. */
    private fun feed(seconds: Int, wave: (Double) -> Double) {
        val detector = ShakeDetector()
        var now = 0L
        detector.setListener(object : StepListener {
            override fun onStepCounted(stepCount: Long) { counts.add(stepCount); times.add(now) }
        })
        val noise = Random(7)
        for (i in 0 until seconds * 50) {
            now = i * 20_000_000L
            detector.processSensorData(now, 0.3f + 0.2f * noise.nextGaussian().toFloat(),
                (9.81 + wave(i * 0.02) + 0.2 * noise.nextGaussian()).toFloat(), 0.5f)
        }
    }

    @Test
    fun walkingAtTwoStepsASecondCountsEachStep() {
        feed(10) { 3.0 * sin(2 * PI * 2 * it) }
        assertEquals((1L..20L).toList(), counts)
    }

    @Test
    fun stillnessAndSmallSwaysCountNothing() {
        feed(10) { 0.0 }
        feed(10) { 0.5 * sin(2 * PI * 2 * it) }
        assertEquals(emptyList<Long>(), counts)
    }

    @Test
    fun peaksCloserThanTheMinimumTimeAreNotSteps() {
        feed(5) { 6.0 * sin(2 * PI * 8 * it) } // a peak every 125 ms
        assertTrue(counts.size in 13..20)
        times.zipWithNext { a, b -> assertTrue(b - a >= ShakeDetector.MIN_STEP_NS) }
    }
}
