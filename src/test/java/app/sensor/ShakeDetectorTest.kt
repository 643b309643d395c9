package app.sensor

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Random
import kotlin.math.PI
import kotlin.math.sin

/** The step detector's rules: a step per peak above the threshold, none for stillness or noise. */
class ShakeDetectorTest {
    /** Feeds [seconds] of 50 Hz samples whose vertical axis is gravity plus [wave]; returns the counts reported. */
    private fun feed(seconds: Int, wave: (Double) -> Double): List<Long> {
        val counts = ArrayList<Long>()
        val detector = ShakeDetector()
        detector.setListener(object : StepListener {
            override fun onStepCounted(todayStepCount: Long) { counts.add(todayStepCount) }
        })
        val noise = Random(7)
        for (i in 0 until seconds * 50) {
            val t = i * 0.02
            detector.processSensorData(i * 20_000_000L, 0.3f + 0.2f * noise.nextGaussian().toFloat(),
                (9.81 + wave(t) + 0.2 * noise.nextGaussian()).toFloat(), 0.5f)
        }
        return counts
    }

    @Test
    fun walkingAtTwoStepsASecondCountsEachStep() {
        val counts = feed(10) { 3.0 * sin(2 * PI * 2 * it) }
        assertEquals((1L..20L).toList(), counts)
    }

    @Test
    fun stillnessAndSmallNoiseCountNothing() {
        assertEquals(emptyList<Long>(), feed(10) { 0.0 })
        assertEquals(emptyList<Long>(), feed(10) { 0.5 * sin(2 * PI * 2 * it) })
    }

    @Test
    fun peaksCloserThanTheMinimumTimeCountOnce() {
        // 8 Hz shaking: a peak every 125 ms, but at most one step per 250 ms
        assertEquals(20, feed(5) { 4.0 * sin(2 * PI * 8 * it) }.size)
    }
}
