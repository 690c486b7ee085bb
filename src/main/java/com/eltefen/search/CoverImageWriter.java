/*
 * Rewrites the tags of an audio file in place through jaudiotagger: title, album and artist
 * always, the comment only when one is given, and the cover image only when bytes are given, then
 * commits to the same path. The library's checked exceptions are wrapped in IOException, so a
 * caller handles a single failure type.
 */
package com.eltefen.search;

import android.content.Context;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.TagOptionSingleton;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

import java.io.File;
import java.io.IOException;

/**
 * Writes the MP4 tags and cover of an m4a file.
 */
public class CoverImageWriter {
    private final Context context;

    CoverImageWriter(Context context) {
        this.context = context;
    }

    void write(String path, String title, String album, String artist, byte[] cover, String comment) throws IOException {
        try {
            // This option is set on the library's shared singleton, so it holds for every later
            // jaudiotagger call in the process.
            TagOptionSingleton.getInstance().setAndroid(true);
            AudioFile audioFile = AudioFileIO.read(new File(path));
            Tag tag = audioFile.getTagOrCreateAndSetDefault();
            tag.setField(FieldKey.TITLE, title);
            tag.setField(FieldKey.ALBUM, album);
            tag.setField(FieldKey.ARTIST, artist);
            if (comment != null && !comment.isEmpty()) tag.setField(FieldKey.COMMENT, comment);
            if (cover != null) {
                Artwork art = ArtworkFactory.getNew();
                art.setBinaryData(cover);
                art.setMimeType(ResourceUtil.getString(context, R.string.PurposeCenterMatters));
                // Existing artwork is removed first so the file ends with this one image; with
                // cover null the old artwork is left as it is.
                tag.deleteArtworkField();
                tag.setField(art);
            }
            audioFile.commit();
        } catch (CannotReadException | TagException | ReadOnlyFileException | InvalidAudioFrameException | CannotWriteException e) {
            throw new IOException(e);
        }
    }
}
