/*
 * Keeps a ring buffer of recent frame energies and compares each new frame with their mean. One
 * instance tracks one stream.
 */
package com.ixvodex.media.utils

/**
 * Simple sound-energy beat detection on FFT frames: the energy of the low bins of a frame is
 * compared with the average over the last HISTORY frames, and a frame well above it is a beat.
 */
class BeatDetector {

    private val history = DoubleArray(HISTORY)
    private var count = 0
    private var next = 0

    /**
     * Adds one FFT frame and tells whether it is a beat. No beat is reported until HISTORY frames
     * have been seen, nor while the music is silent.
     */
    fun addFrame(fft: ByteArray): Boolean {
        var energy = 0.0
        // Bin 0 is skipped. A long frame counts bins 1 to 16; a shorter frame uses as many as it
        // has.
        val end = minOf(fft.size, 1 + LOW_BINS)
        for (i in 1 until end) {
            val v = fft[i].toDouble()
            energy += v * v
        }

        val beat = if (count < HISTORY) {
            false
        } else {
            val average = history.average()
            // Example: with a mean of 100, an energy of 131 is a beat and 130 is not. A zero mean,
            // as after silence, never yields a beat.
            average > 0.0 && energy > SENSITIVITY * average
        }

        // The frame enters the history only after the test, so it is never compared with itself;
        // next wraps round at HISTORY.
        history[next] = energy
        next = (next + 1) % HISTORY
        if (count < HISTORY) count++
        return beat
    }

    private companion object {
        const val HISTORY = 43
        const val LOW_BINS = 16
        const val SENSITIVITY = 1.3
    }
}
