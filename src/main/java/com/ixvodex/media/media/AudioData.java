/*
 * A plain record of one song, in which every field except sampleRate is set and read through
 * trivial accessors. getSampleRate is the only method that does work: it reads the file lazily and
 * caches the result, including the 44100 fallback, so a file that cannot be read is tried only
 * once. Setting sampleRate back to 0 makes the next call read the file again.
 */
package com.ixvodex.media.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * One song of the device's music library, as MediaStore lists it. albumArt is the path of the
 * album's art file, or the string "null" when the album has none.
 */
public class AudioData {

    /**
     * The key that other code uses for this song: the playback queue holds these ids and looks
     * songs up by them.
     */
    private long id;

    /**
     * An empty name makes the Library row show the file name instead.
     */
    private String displayName;

    private String artist;

    private String album;

    /**
     * Starts as the "null" marker, so a song whose art is never set still shows the placeholder.
     */
    private String albumArt = "null";

    // file path
    private String data;

    // the file path too; kept apart because playlists add songs by it
    private String path;

    /**
     * In bytes; the Library row formats it with FileUtility.convertFileSize.
     */
    private long size;

    // milliseconds
    private long duration;

    // 1.0 when liked
    private float rating;

    // Hz; 0 until first read from the file
    private int sampleRate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getAlbumArt() {
        return albumArt;
    }

    public void setAlbumArt(String albumArt) {
        this.albumArt = albumArt;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    /**
     * MediaStore has no sample rate column, so the first call reads it from the file's first
     * track; 44100 Hz when the file can't be read.
     */
    public int getSampleRate() {
        if (sampleRate == 0) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(data);
                // Assumes track 0 is the audio track. If that track has no sample rate key, or the
                // file has no tracks, the catch below sets 44100.
                sampleRate = extractor.getTrackFormat(0).getInteger(MediaFormat.KEY_SAMPLE_RATE);
            } catch (Exception e) {
                sampleRate = 44100;
            } finally {
                // Runs after success and failure alike; each call creates its own extractor for
                // this single read.
                extractor.release();
            }
        }
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }
}
