/*
 * Stand-in for the native FFmpeg-based player (com.ixvodex.media.FFmpegMediaPlayer) the app was
 * built with, which cannot be had here. It plays through android.media.MediaPlayer; equalizer,
 * bass and treble go to an android.media.audiofx.Equalizer on its audio session, and af() and
 * waveForm() read FFT magnitudes and the waveform from an android.media.audiofx.Visualizer on the
 * session of the playing player.
 */
package com.ixvodex.media;

import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Visualizer;

public class FFmpegMediaPlayer extends MediaPlayer {

    // centre frequencies (Hz) of the seven gains updateEQ takes
    private static final int[] EQ_FREQUENCIES = {60, 150, 400, 1000, 3000, 8000, 16000};
    private static final int CAPTURE_SIZE = 1024;

    // the player that started last; af() reads its session
    private static FFmpegMediaPlayer playing;

    private Equalizer equalizer;
    private int[] bandFrequencies;
    private short[] eqLevels;
    private int bassBand = -1;
    private short bassLevel;
    private int trebleBand = -1;
    private short trebleLevel;

    private Visualizer visualizer;
    private byte[] capture;

    @Override
    public void start() throws IllegalStateException {
        super.start();
        synchronized (FFmpegMediaPlayer.class) {
            playing = this;
        }
    }

    @Override
    public void release() {
        synchronized (FFmpegMediaPlayer.class) {
            if (playing == this) {
                playing = null;
            }
            if (visualizer != null) {
                visualizer.release();
                visualizer = null;
            }
        }
        if (equalizer != null) {
            equalizer.release();
            equalizer = null;
        }
        super.release();
    }

    /** Gains in dB for 60 Hz, 150 Hz, 400 Hz, 1 kHz, 3 kHz, 8 kHz and 16 kHz. */
    public synchronized void updateEQ(double eq60, double eq150, double eq400, double eq1k,
                                      double eq3k, double eq8k, double eq16k) {
        double[] gains = {eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k};
        equalizer();
        for (int band = 0; band < eqLevels.length; band++) {
            int nearest = 0;
            for (int i = 1; i < EQ_FREQUENCIES.length; i++) {
                if (distance(EQ_FREQUENCIES[i], bandFrequencies[band])
                        < distance(EQ_FREQUENCIES[nearest], bandFrequencies[band])) {
                    nearest = i;
                }
            }
            eqLevels[band] = millibels(gains[nearest]);
        }
        applyLevels();
    }

    /** Adds gain (dB) to the band nearest freq (Hz), on top of the equalizer's own level. */
    public synchronized void updateBass(double freq, double gain) {
        equalizer();
        bassBand = nearestBand(freq);
        bassLevel = millibels(gain);
        applyLevels();
    }

    /** Adds gain (dB) to the band nearest freq (Hz), on top of the equalizer's own level. */
    public synchronized void updateTreble(double freq, double gain) {
        equalizer();
        trebleBand = nearestBand(freq);
        trebleLevel = millibels(gain);
        applyLevels();
    }

    /**
     * Fills out with the FFT magnitudes (0..127) of what the playing player sounds now (bin 0 is
     * DC) and returns how many it wrote; 0 when nothing plays.
     */
    public static synchronized int af(float[] out) {
        FFmpegMediaPlayer player = visualized();
        if (player == null) {
            return 0;
        }
        byte[] fft = player.capture;
        if (player.visualizer.getFft(fft) != Visualizer.SUCCESS) {
            return 0;
        }
        // Visualizer layout: [0] = DC, [1] = Nyquist, then real/imaginary pairs of bins 1..n/2-1
        int bins = Math.min(out.length, CAPTURE_SIZE / 2 + 1);
        for (int k = 0; k < bins; k++) {
            if (k == 0) {
                out[k] = Math.abs(fft[0]);
            } else if (k == CAPTURE_SIZE / 2) {
                out[k] = Math.abs(fft[1]);
            } else {
                out[k] = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]);
            }
            // the caller takes each as a signed byte
            out[k] = Math.min(out[k], 127);
        }
        return bins;
    }

    /**
     * Fills out with the 16-bit waveform of what the playing player sounds now and returns how
     * many samples it wrote; 0 when nothing plays.
     */
    public static synchronized int waveForm(short[] out) {
        FFmpegMediaPlayer player = visualized();
        if (player == null) {
            return 0;
        }
        byte[] wave = player.capture;
        if (player.visualizer.getWaveForm(wave) != Visualizer.SUCCESS) {
            return 0;
        }
        // Visualizer gives unsigned 8-bit samples centred on 128
        int samples = Math.min(out.length, CAPTURE_SIZE);
        for (int i = 0; i < samples; i++) {
            out[i] = (short) (((wave[i] & 0xff) - 128) << 8);
        }
        return samples;
    }

    /** The playing player with its visualizer set up, or null when nothing plays or it has none. */
    private static FFmpegMediaPlayer visualized() {
        FFmpegMediaPlayer player = playing;
        if (player == null || !player.isPlaying()) {
            return null;
        }
        if (player.visualizer == null) {
            try {
                Visualizer v = new Visualizer(player.getAudioSessionId());
                v.setCaptureSize(CAPTURE_SIZE);
                v.setEnabled(true);
                player.visualizer = v;
                player.capture = new byte[CAPTURE_SIZE];
            } catch (RuntimeException e) {
                // no visualizer on this session (on a device: RECORD_AUDIO not granted)
                return null;
            }
        }
        return player;
    }

    private void equalizer() {
        if (equalizer != null) {
            return;
        }
        equalizer = new Equalizer(0, getAudioSessionId());
        int bands = equalizer.getNumberOfBands();
        bandFrequencies = new int[bands];
        eqLevels = new short[bands];
        for (short band = 0; band < bands; band++) {
            int hz = equalizer.getCenterFreq(band) / 1000;
            if (hz <= 0) {
                // the effect reports no centre frequencies (Robolectric): spread 60 Hz..14 kHz
                hz = (int) Math.round(60 * Math.pow(14000 / 60.0, bands > 1 ? band / (bands - 1.0) : 0));
            }
            bandFrequencies[band] = hz;
        }
        equalizer.setEnabled(true);
    }

    private void applyLevels() {
        short[] range = equalizer.getBandLevelRange();
        for (short band = 0; band < eqLevels.length; band++) {
            int level = eqLevels[band];
            if (band == bassBand) {
                level += bassLevel;
            }
            if (band == trebleBand) {
                level += trebleLevel;
            }
            if (range[0] < range[1]) {
                level = Math.max(range[0], Math.min(range[1], level));
            }
            equalizer.setBandLevel(band, (short) level);
        }
    }

    private int nearestBand(double freq) {
        int nearest = 0;
        for (int band = 1; band < bandFrequencies.length; band++) {
            if (distance(freq, bandFrequencies[band]) < distance(freq, bandFrequencies[nearest])) {
                nearest = band;
            }
        }
        return nearest;
    }

    // distance on a log scale, as the ear hears frequencies
    private static double distance(double a, double b) {
        return Math.abs(Math.log(Math.max(a, 1) / Math.max(b, 1)));
    }

    private static short millibels(double db) {
        return (short) Math.round(db * 100);
    }
}
