package com.ixvodex.media.service;

// The calls the app makes on MediaPlaybackService. Times are in milliseconds; ids are song ids
// of the music library (MediaStore); getAudioId() is -1 when no song is current.
interface IMediaPlaybackService {
    long getAudioId();
    long duration();
    long position();
    boolean isPlaying();
    String getLyric();
    int getRepeatMode();
    void setRepeatMode(int mode);
    int getShuffleMode();
    void setShuffleMode(int mode);
    long[] getQueue();
    void open(in long[] list, int position);
    void enqueueNoAction(in long[] list, int position);
    void play();
    void pause();
    void next();
    void prev();
    long seek(long pos);
    void updateEQ(double eq60, double eq150, double eq400, double eq1k, double eq3k, double eq8k, double eq16k);
    void updateBass(double freq, double gain);
    void updateTreble(double freq, double gain);
}
