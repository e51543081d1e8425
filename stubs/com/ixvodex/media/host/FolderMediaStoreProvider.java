/*
 * Stand-in for the device's MediaStore (authority "media") in Robolectric runs, where no media
 * scanner exists. It answers MediaStore.Audio.Media and MediaStore.Audio.Albums queries from the
 * real audio files under one folder: title, artist and album from the ID3 tags (mp3agic), else
 * the file name and "<unknown>"; duration from the MPEG frames; size from the file; an album's
 * embedded picture is written to a file in artDir whose path is the album's ALBUM_ART. delete
 * drops rows. The launcher and the tests register it, e.g.
 * ShadowContentResolver.registerProviderInternal("media", provider); the app never names it.
 */
package com.ixvodex.media.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.mpatric.mp3agic.ID3v1;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FolderMediaStoreProvider extends ContentProvider {

    private static final List<String> AUDIO_EXTENSIONS =
            Arrays.asList("mp3", "m4a", "aac", "flac", "wav", "ogg", "opus", "wma");

    private static final String[] MEDIA_COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.IS_MUSIC};

    private static final String[] ALBUM_COLUMNS = {
            MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ALBUM_ART};

    private final File folder;

    private final File artDir;

    // column name -> value, one map per row; null until the first call scans the folder
    private List<Map<String, Object>> songs;

    private List<Map<String, Object>> albums;

    public FolderMediaStoreProvider(File folder, File artDir) {
        this.folder = folder;
        this.artDir = artDir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        // Only the Albums table is told apart: any other MediaStore uri, such as artists or
        // genres, is answered with song rows, where MediaStore keeps a table for each.
        boolean isAlbums = uri.getPath().contains("/audio/albums");
        String[] columns = projection != null ? projection : (isAlbums ? ALBUM_COLUMNS : MEDIA_COLUMNS);
        // Any selection other than "_id=?" is ignored, and so is sortOrder, so every row comes
        // back unfiltered in scan order, where MediaStore applies both as SQL.
        long id = requestedId(uri, selection, selectionArgs);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows(isAlbums)) {
            if (id != -1 && !row.get("_id").equals(id)) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                // A projected column that the row lacks comes back as null here, where MediaStore
                // rejects a column its table does not have.
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = requestedId(uri, selection, selectionArgs);
        int deleted = 0;
        for (Iterator<Map<String, Object>> it = rows(uri.getPath().contains("/audio/albums")).iterator(); it.hasNext(); ) {
            Map<String, Object> row = it.next();
            if (id == -1 || row.get("_id").equals(id)) {
                it.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public String getType(Uri uri) {
        // MediaStore gives a MIME type for its uris; this stub gives null for every one.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored: insert returns null and update changes nothing, unlike MediaStore,
        // which adds and edits rows.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    // the id of ".../<id>" or of the selection "_id=?", else -1 for every row
    private static long requestedId(Uri uri, String selection, String[] selectionArgs) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            return Long.parseLong(last);
        }
        if (selection != null && selection.replace(" ", "").equals("_id=?") && selectionArgs != null) {
            return Long.parseLong(selectionArgs[0]);
        }
        return -1;
    }

    private List<Map<String, Object>> rows(boolean isAlbums) {
        if (songs == null) {
            scan();
        }
        return isAlbums ? albums : songs;
    }

    private void scan() {
        songs = new ArrayList<>();
        albums = new ArrayList<>();
        List<File> files = new ArrayList<>();
        collect(folder, files);
        Map<String, Map<String, Object>> albumByName = new HashMap<>();
        for (File file : files) {
            String name = file.getName();
            String title = name.substring(0, name.lastIndexOf('.'));
            String artist = MediaStore.UNKNOWN_STRING;
            String album = MediaStore.UNKNOWN_STRING;
            // Tags and duration are read for mp3 files only, so other formats keep duration 0 and
            // "<unknown>", where MediaStore reads their metadata too.
            long duration = 0;
            byte[] image = null;
            String imageType = null;
            if (name.toLowerCase().endsWith(".mp3")) {
                try {
                    Mp3File mp3 = new Mp3File(file);
                    duration = mp3.getLengthInMilliseconds();
                    ID3v1 tag = mp3.hasId3v2Tag() ? mp3.getId3v2Tag() : mp3.hasId3v1Tag() ? mp3.getId3v1Tag() : null;
                    if (tag != null) {
                        title = orElse(tag.getTitle(), title);
                        artist = orElse(tag.getArtist(), artist);
                        album = orElse(tag.getAlbum(), album);
                    }
                    if (mp3.hasId3v2Tag()) {
                        ID3v2 v2 = mp3.getId3v2Tag();
                        image = v2.getAlbumImage();
                        imageType = v2.getAlbumImageMimeType();
                    }
                } catch (Exception e) {
                    // not a readable mp3: keeps the file name and "<unknown>"
                }
            }

            Map<String, Object> albumRow = albumByName.get(album);
            if (albumRow == null) {
                albumRow = new HashMap<>();
                albumRow.put(MediaStore.Audio.Albums._ID, (long) albums.size() + 1);
                albumRow.put(MediaStore.Audio.Albums.ALBUM, album);
                albumByName.put(album, albumRow);
                albums.add(albumRow);
            }
            if (image != null && albumRow.get(MediaStore.Audio.Albums.ALBUM_ART) == null) {
                albumRow.put(MediaStore.Audio.Albums.ALBUM_ART, writeArt((Long) albumRow.get("_id"), image, imageType));
            }

            Map<String, Object> row = new HashMap<>();
            row.put(MediaStore.Audio.Media._ID, (long) songs.size() + 1);
            row.put(MediaStore.Audio.Media.TITLE, title);
            row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
            row.put(MediaStore.Audio.Media.ARTIST, artist);
            row.put(MediaStore.Audio.Media.ALBUM, album);
            row.put(MediaStore.Audio.Media.ALBUM_ID, albumRow.get("_id"));
            row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            row.put(MediaStore.Audio.Media.SIZE, file.length());
            row.put(MediaStore.Audio.Media.DURATION, duration);
            row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
            songs.add(row);
        }
    }

    // audio files under dir, in path order so ids stay the same from run to run
    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                collect(child, out);
            } else {
                String name = child.getName();
                int dot = name.lastIndexOf('.');
                if (dot > 0 && AUDIO_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase())) {
                    out.add(child);
                }
            }
        }
    }

    private String writeArt(long albumId, byte[] image, String mimeType) {
        String extension = "image/png".equals(mimeType) ? ".png" : ".jpg";
        File art = new File(artDir, "album_" + albumId + extension);
        artDir.mkdirs();
        try (OutputStream out = new FileOutputStream(art)) {
            out.write(image);
        } catch (IOException e) {
            return null;
        }
        return art.getAbsolutePath();
    }

    private static String orElse(String value, String fallback) {
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }
}
