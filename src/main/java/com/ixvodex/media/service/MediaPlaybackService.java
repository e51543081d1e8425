/*
 * Holds one player, a queue of song ids and a play order over queue positions. Every public method
 * is synchronized on the service, and the binder, the headset receiver and the completion callback
 * all go through those methods, so changes to this state never interleave. open and
 * enqueueNoAction replace the queue through setQueue, which rebuilds the order with makeOrder.
 * next, prev and onCompletion move orderPos through that order and call startCurrent, which loads
 * queue[playPos], starts it and sends the broadcasts. Song details come from DataHolder by id.
 */
package com.ixvodex.media.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.ixvodex.media.FFmpegMediaPlayer;
import com.ixvodex.media.media.AudioData;
import com.ixvodex.media.setting.DataHolder;
import com.ixvodex.media.setting.model.Setting;
import com.mpatric.mp3agic.Mp3File;

import java.util.Random;

/**
 * Plays a queue of songs (ids of DataHolder.listMusicById) and tells the screens through local
 * broadcasts: NEW_PLAY_ACTION when a song starts from its beginning, then NEXT_ACTION or
 * PREVIOUS_ACTION when next()/prev() moved to it, then PLAY_ACTION; PLAY_ACTION alone when a
 * paused song resumes; PAUSE_ACTION when it pauses, or when the queue ends.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {

    public static final String PLAY_ACTION = "com.ixvodex.media.service.PLAY";
    public static final String PAUSE_ACTION = "com.ixvodex.media.service.PAUSE";
    public static final String NEXT_ACTION = "com.ixvodex.media.service.NEXT";
    public static final String PREVIOUS_ACTION = "com.ixvodex.media.service.PREVIOUS";
    public static final String NEW_PLAY_ACTION = "com.ixvodex.media.service.NEW_PLAY";

    /**
     * setRepeatMode stores any int, and onCompletion treats every value other than REPEAT_CURRENT
     * and REPEAT_ALL like REPEAT_NONE.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;
    /**
     * Any other value turns shuffle on, because makeOrder only checks whether the mode differs
     * from SHUFFLE_NONE.
     */
    public static final int SHUFFLE_NONE = 0;

    /**
     * Created once in onCreate and reused for every song through reset; released only in
     * onDestroy.
     */
    private FFmpegMediaPlayer player;
    // true once the player holds queue[playPos]
    private boolean prepared;

    /**
     * Song ids, which are keys of DataHolder's id map; setQueue replaces the whole array, and no
     * element is ever edited in place.
     */
    private long[] queue = new long[0];
    /**
     * Index into queue of the current song, or -1 when the queue is empty.
     */
    private int playPos = -1;
    // the play order: queue positions, shuffled when the shuffle mode is on
    private int[] order = new int[0];
    /**
     * Index into order of the current song; every step that moves it also sets playPos =
     * order[orderPos], so the two always agree.
     */
    private int orderPos;
    private int repeatMode = REPEAT_NONE;
    private int shuffleMode = SHUFFLE_NONE;
    private final Random random = new Random();

    private long lyricId = -1;
    private String lyric = "";

    /**
     * Registered in onCreate and unregistered in onDestroy. It goes through isPlaying and pause,
     * so it takes the same lock as the binder.
     */
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // the headset was unplugged
            if (isPlaying() && Setting.getInstance(null).getPausePauseWhenHeadsetPlugOut()) {
                pause();
            }
        }
    };

    /**
     * Each call is forwarded to the synchronized method of the same name, so binder threads are
     * serialized with each other and with the completion callback.
     */
    private final IMediaPlaybackService.Stub binder = new IMediaPlaybackService.Stub() {
        @Override public long getAudioId() { return MediaPlaybackService.this.getAudioId(); }
        @Override public long duration() { return MediaPlaybackService.this.duration(); }
        @Override public long position() { return MediaPlaybackService.this.position(); }
        @Override public boolean isPlaying() { return MediaPlaybackService.this.isPlaying(); }
        @Override public String getLyric() { return MediaPlaybackService.this.getLyric(); }
        @Override public int getRepeatMode() { return MediaPlaybackService.this.getRepeatMode(); }
        @Override public void setRepeatMode(int mode) { MediaPlaybackService.this.setRepeatMode(mode); }
        @Override public int getShuffleMode() { return MediaPlaybackService.this.getShuffleMode(); }
        @Override public void setShuffleMode(int mode) { MediaPlaybackService.this.setShuffleMode(mode); }
        @Override public long[] getQueue() { return MediaPlaybackService.this.getQueue(); }
        @Override public void open(long[] list, int position) { MediaPlaybackService.this.open(list, position); }
        @Override public void enqueueNoAction(long[] list, int position) { MediaPlaybackService.this.enqueueNoAction(list, position); }
        @Override public void play() { MediaPlaybackService.this.play(); }
        @Override public void pause() { MediaPlaybackService.this.pause(); }
        @Override public void next() { MediaPlaybackService.this.next(); }
        @Override public void prev() { MediaPlaybackService.this.prev(); }
        @Override public long seek(long pos) { return MediaPlaybackService.this.seek(pos); }
        @Override public void updateEQ(double eq60, double eq150, double eq400, double eq1k, double eq3k, double eq8k, double eq16k) {
            MediaPlaybackService.this.updateEQ(eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k);
        }
        @Override public void updateBass(double freq, double gain) { MediaPlaybackService.this.updateBass(freq, gain); }
        @Override public void updateTreble(double freq, double gain) { MediaPlaybackService.this.updateTreble(freq, gain); }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        player = new FFmpegMediaPlayer();
        player.setOnCompletionListener(this);
        registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The start intent is ignored. START_STICKY asks the system to recreate the service if its
        // process is killed, and the new instance starts with an empty queue.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder.
        return binder;
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered first so it cannot call pause on a released player, and the
        // release holds the lock so no binder call is using the player at that moment.
        unregisterReceiver(noisyReceiver);
        synchronized (this) {
            player.release();
            prepared = false;
        }
        super.onDestroy();
    }

    public synchronized long getAudioId() {
        return playPos < 0 ? -1 : queue[playPos];
    }

    /** ms; before the current song is loaded, the length MediaStore gave for it. */
    public synchronized long duration() {
        if (prepared) {
            return player.getDuration();
        }
        // Until startCurrent succeeds, this falls back to the stored length, and to 0 when there
        // is no current song.
        AudioData data = currentData();
        return data == null ? 0 : data.getDuration();
    }

    /** ms; -1 when there is no current song. */
    public synchronized long position() {
        if (playPos < 0) {
            return -1;
        }
        // A current song that has not been loaded yet reports 0.
        return prepared ? player.getCurrentPosition() : 0;
    }

    public synchronized boolean isPlaying() {
        // Checks prepared first, so the player is never asked while it is reset or unloaded.
        return prepared && player.isPlaying();
    }

    /** The lyrics tag (ID3v2 USLT) of the current file, "" when it has none. */
    public synchronized String getLyric() {
        long id = getAudioId();
        // Lyrics are read once per song and kept until the current id changes. With no song, the
        // id is -1, which equals the initial lyricId, so "" is returned without opening any file.
        if (id != lyricId) {
            lyricId = id;
            lyric = "";
            AudioData data = currentData();
            if (data != null) {
                try {
                    Mp3File mp3 = new Mp3File(data.getData());
                    if (mp3.hasId3v2Tag() && mp3.getId3v2Tag().getLyrics() != null) {
                        lyric = mp3.getId3v2Tag().getLyrics();
                    }
                } catch (Exception e) {
                    // not an mp3, or unreadable: no lyrics
                }
            }
        }
        return lyric;
    }

    public synchronized int getRepeatMode() {
        return repeatMode;
    }

    public synchronized void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    public synchronized int getShuffleMode() {
        return shuffleMode;
    }

    public synchronized void setShuffleMode(int mode) {
        if (mode != shuffleMode) {
            shuffleMode = mode;
            // Rebuilt only on a real change, because makeOrder reshuffles and would restart the
            // order around the current song.
            makeOrder();
        }
    }

    public synchronized long[] getQueue() {
        // Returns a copy, so callers cannot change the queue underneath the play order.
        return queue.clone();
    }

    /** Makes list the queue and plays its song at position. */
    public synchronized void open(long[] list, int position) {
        setQueue(list, position);
        // An empty list leaves playPos at -1, so nothing starts and nothing is sent.
        if (playPos >= 0) {
            startCurrent(null);
        }
    }

    /** Makes list the queue with position current, without loading or playing it. */
    public synchronized void enqueueNoAction(long[] list, int position) {
        // Must be read before setQueue, which resets the player and clears prepared; the
        // PAUSE_ACTION that follows tells screens that playback stopped.
        boolean wasPlaying = isPlaying();
        setQueue(list, position);
        if (wasPlaying) {
            send(PAUSE_ACTION);
        }
    }

    public synchronized void play() {
        if (playPos < 0) {
            return;
        }
        // Three cases: if nothing is loaded, the song loads and starts from the beginning with the
        // new-song broadcasts; if it is loaded but paused, it resumes with PLAY_ACTION only; if it
        // is already playing, nothing happens.
        if (!prepared) {
            startCurrent(null);
        } else if (!player.isPlaying()) {
            player.start();
            send(PLAY_ACTION);
        }
    }

    public synchronized void pause() {
        if (isPlaying()) {
            player.pause();
            send(PAUSE_ACTION);
        }
    }

    /** Plays the next song of the play order, after the last one the first. */
    public synchronized void next() {
        if (order.length == 0) {
            return;
        }
        // Wraps regardless of the repeat mode: with 3 entries, orderPos 2 becomes 0.
        orderPos = (orderPos + 1) % order.length;
        playPos = order[orderPos];
        startCurrent(NEXT_ACTION);
    }

    /** Plays the previous song of the play order, before the first one the last. */
    public synchronized void prev() {
        if (order.length == 0) {
            return;
        }
        // Adding order.length keeps the value non-negative before the %: orderPos 0 of 3 becomes
        // 2.
        orderPos = (orderPos - 1 + order.length) % order.length;
        playPos = order[orderPos];
        startCurrent(PREVIOUS_ACTION);
    }

    /** pos in ms; returns the position sought (the player gets there shortly after). */
    public synchronized long seek(long pos) {
        if (!prepared) {
            // With nothing loaded there is nothing to seek in, so this returns -1 when there is no
            // song and 0 for a song not yet loaded.
            return position();
        }
        // Clamped to the song's length: for a 200000 ms song, 250000 becomes 200000 and -5 becomes
        // 0.
        int to = (int) Math.max(0, Math.min(pos, player.getDuration()));
        player.seekTo(to);
        return to;
    }

    /**
     * Synchronized like the other methods, so sound settings never reach the player in the middle
     * of a reset or a load.
     */
    public synchronized void updateEQ(double eq60, double eq150, double eq400, double eq1k, double eq3k, double eq8k, double eq16k) {
        player.updateEQ(eq60, eq150, eq400, eq1k, eq3k, eq8k, eq16k);
    }

    public synchronized void updateBass(double freq, double gain) {
        player.updateBass(freq, gain);
    }

    public synchronized void updateTreble(double freq, double gain) {
        player.updateTreble(freq, gain);
    }

    /** The song ended: move on by the repeat mode. */
    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        // REPEAT_CURRENT keeps playPos, so the same song replays from the start.
        if (repeatMode != REPEAT_CURRENT) {
            // With 3 entries and orderPos 2, REPEAT_ALL goes back to 0, and any other mode ends
            // here.
            if (orderPos + 1 < order.length) {
                orderPos++;
            } else if (repeatMode == REPEAT_ALL) {
                orderPos = 0;
            } else {
                // end of the queue
                send(PAUSE_ACTION);
                // prepared stays true, so a later play() calls player.start() on the finished song
                // instead of reloading it.
                return;
            }
            playPos = order[orderPos];
        }
        startCurrent(null);
    }

    private void setQueue(long[] list, int position) {
        // Only a loaded player is reset here; startCurrent resets it again anyway before loading.
        if (prepared) {
            player.reset();
            prepared = false;
        }
        // Cloned so later changes to the caller's array do not reach the queue; list must not be
        // null.
        queue = list.clone();
        // Clamped into range: with 5 songs, position 9 becomes 4 and -2 becomes 0, while an empty
        // list gives -1.
        playPos = queue.length == 0 ? -1 : Math.max(0, Math.min(position, queue.length - 1));
        makeOrder();
    }

    // the play order starting at the current song: queue order, or shuffled
    private void makeOrder() {
        order = new int[queue.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        // Without shuffle the order is the identity, so orderPos is simply playPos, or 0 when
        // there is no song.
        orderPos = Math.max(playPos, 0);
        if (shuffleMode != SHUFFLE_NONE && order.length > 1) {
            // Fisher–Yates shuffle: each position swaps with a random position at or below it,
            // which gives every order the same chance.
            for (int i = order.length - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                int t = order[i];
                order[i] = order[j];
                order[j] = t;
            }
            // Moves the current song to the front so playback goes on from it: for a queue of 4
            // with playPos 2, the shuffled [3,0,2,1] becomes [2,0,3,1].
            for (int i = 0; i < order.length; i++) {
                if (order[i] == playPos) {
                    order[i] = order[0];
                    order[0] = playPos;
                    break;
                }
            }
            orderPos = 0;
        }
    }

    // loads queue[playPos] and plays it from the beginning
    private void startCurrent(String action) {
        // Reset and prepared=false come first, so a failed load leaves prepared false and
        // duration, position and isPlaying fall back instead of asking the player.
        player.reset();
        prepared = false;
        AudioData data = currentData();
        if (data == null) {
            // An unknown song, like a file that fails to load below, returns without any broadcast
            // and leaves nothing playing.
            return;
        }
        try {
            player.setDataSource(data.getData());
            player.prepare();
        } catch (Exception e) {
            return;
        }
        // Set before the broadcasts, so a screen that reacts by calling duration() or position()
        // reads the loaded player.
        prepared = true;
        player.start();
        send(NEW_PLAY_ACTION);
        if (action != null) {
            send(action);
        }
        send(PLAY_ACTION);
    }

    private AudioData currentData() {
        // Looks the song up by id in DataHolder on every call, so the details match the map's
        // current entry.
        return playPos < 0 ? null : DataHolder.instance.getListMusicById().get(queue[playPos]);
    }

    private void send(String action) {
        // Local broadcasts stay inside this app's process, and the intents carry no extras, so
        // receivers ask the binder for the details.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
