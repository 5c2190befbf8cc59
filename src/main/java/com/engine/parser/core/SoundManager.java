package com.engine.parser.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * Plays the theme's sounds through a SoundPool ("SoundManager": play(name[, loop]) returns the
 * stream id, stop(name)). Names are the resource map keys of the sound files.
 */
public class SoundManager implements CommandHandler {
    /**
     * Only map entries whose path ends with one of these, in any case, are loaded.
     */
    private static final String[] EXTENSIONS = {".ogg", ".mp3", ".wav", ".m4a", ".aac"};
    /**
     * At most eight streams play together; further plays compete under SoundPool's priority rules.
     */
    private static final int MAX_STREAMS = 8;

    private final SoundPool soundPool;
    /** Resource name -> sound id. */
    private final HashMap soundIds = new HashMap();
    /** Resource name -> last stream id. */
    private final HashMap streamIds = new HashMap();

    public SoundManager(Context context) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
    }

    /**
     * Loads each distinct sound file of the map once; every key naming it gets its sound id.
     */
    public void loadSounds(HashMap resMap) {
        HashMap loaded = new HashMap();
        for (Iterator it = resMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            String path = (String) entry.getValue();
            if (!isSound(path)) {
                continue;
            }
            // Keys that share one path, the relative and the bare name, share a single loaded
            // sound.
            Integer id = (Integer) loaded.get(path);
            if (id == null) {
                // SoundPool loads asynchronously, so a play issued right after this can return 0.
                id = soundPool.load(path, 1);
                loaded.put(path, id);
            }
            soundIds.put(entry.getKey(), id);
        }
    }

    private static boolean isSound(String path) {
        String lower = path.toLowerCase();
        for (String ext : EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stream id, 0 when the name is unknown or not yet loaded.
     */
    public int play(String name, boolean loop) {
        Integer id = (Integer) soundIds.get(name);
        if (id == null) {
            return 0;
        }
        // Loop -1 repeats until stop and 0 plays once. Volume, rate and priority are fixed at 1.
        int streamId = soundPool.play(id, 1.0f, 1.0f, 1, loop ? -1 : 0, 1.0f);
        // Only the latest stream per name is kept, so stop ends just the last play of that name.
        streamIds.put(name, streamId);
        return streamId;
    }

    public void stop(String name) {
        Integer streamId = (Integer) streamIds.remove(name);
        if (streamId != null) {
            soundPool.stop(streamId);
        }
    }

    /**
     * A released SoundPool cannot be reused, so this manager plays nothing afterwards.
     */
    public void release() {
        soundPool.release();
        soundIds.clear();
        streamIds.clear();
    }

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        if ("play".equals(action)) {
            // Any non-zero second argument loops.
            boolean loop = args.length > 1 && args[1].floatValue != 0;
            return new CommandValue(play(args[0].stringValue, loop));
        } else if ("stop".equals(action)) {
            stop(args[0].stringValue);
        }
        return null;
    }
}
