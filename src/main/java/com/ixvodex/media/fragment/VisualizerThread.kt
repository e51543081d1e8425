/*
 * Polls the native player for FFT and waveform data and posts each changed frame to the fragment's
 * visualizer view on the UI thread. FFT frames are also kept in fragment.byteArray. When flash is
 * enabled, they go to the beat detector, and each detected beat pulses the flashlight for 50 ms on
 * a background task. The loop ends only when it is interrupted.
 */
package com.ixvodex.media.fragment

import com.ixvodex.media.FFmpegMediaPlayer
import com.ixvodex.media.utils.asyn
import com.ixvodex.media.utils.uiThread

class VisualizerThread(private val fragment: PlayerFragment) : Thread() {

    override fun run() {
        val dataFFT = FloatArray(4096)
        val dataWAVE = ShortArray(4096)

        val previousFFT = floatArrayOf(0f, 0f, 0f, 0f)
        val previousWAVE = shortArrayOf(0, 0, 0, 0)

        while (true) {
            val read = FFmpegMediaPlayer.af(dataFFT)
            FFmpegMediaPlayer.waveForm(dataWAVE)
            // A frame counts as new when any of the four samples at indices 0, 10, 20 or 30
            // differs from the last processed frame, so repeated frames cause no UI post.
            if (previousFFT[0] != dataFFT[0] || previousFFT[1] != dataFFT[10] || previousFFT[2] != dataFFT[20] || previousFFT[3] != dataFFT[30]) {
                previousFFT[0] = dataFFT[0]
                previousFFT[1] = dataFFT[10]
                previousFFT[2] = dataFFT[20]
                previousFFT[3] = dataFFT[30]
                // Only the first read values are kept. Each float is truncated to an Int and then
                // to its low 8 bits, so 300.7 becomes 300 and then 44.
                fragment.byteArray = ByteArray(read) { i -> dataFFT[i].toInt().toByte() }
                uiThread {
                    if (fragment.visualizerView != null && fragment.myActivity!!.currentData != null) {
                        fragment.visualizerView!!.updateVisualizerFFT(fragment.byteArray!!, fragment.myActivity!!.currentData!!.sampleRate)
                    }
                }
                if (fragment.setting!!.enableFlash) {
                    if (fragment.beatDetector.addFrame(fragment.byteArray!!)) {
                        asyn {
                            fragment.turnOnFlashLight()
                            sleep(50)
                            fragment.turnOffFlashLight()
                        }
                    }
                }
            }

            if (previousWAVE[0] != dataWAVE[0] || previousWAVE[1] != dataWAVE[10] || previousWAVE[2] != dataWAVE[20] || previousWAVE[3] != dataWAVE[30]) {
                previousWAVE[0] = dataWAVE[0]
                previousWAVE[1] = dataWAVE[10]
                previousWAVE[2] = dataWAVE[20]
                previousWAVE[3] = dataWAVE[30]

                val newDataWAVE = ByteArray(1024)
                for (j in newDataWAVE.indices) {
                    // Sums two adjacent samples and divides by 512, so 1000 and 1048 give 4. The
                    // range of two shorts maps into -128..127, and only the first 2048 samples are
                    // used.
                    newDataWAVE[j] = ((dataWAVE[j * 2] + dataWAVE[j * 2 + 1]) / 512.0).toInt().toByte()
                }
                uiThread {
                    if (fragment.visualizerView != null && fragment.myActivity!!.currentData != null) {
                        fragment.visualizerView!!.updateVisualizer(newDataWAVE)
                    }
                }
            }

            try {
                // The loop polls about every 10 ms until the player fragment interrupts it.
                sleep(10)
            } catch (e: InterruptedException) {
                return
            }

        }
    }

}
