/*
 * Loads the three clips into one SoundPool and plays them by the ids that load returned.
 * initMemorySounds must run before any play, pause or release call, because it is what creates the
 * pool.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * The short game sounds (click, correct pair, win), played through a SoundPool.
 */
public class SoundManager {

    private final Context context;
    SoundPool soundPool;
    private int clickId, correctId, winId;

    public SoundManager(Context context) {
        this.context = context;
    }

    public void initMemorySounds() {
        // Up to four sounds can overlap; they are tagged as game usage with sonification content.
        soundPool = new SoundPool.Builder().setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .build();
        clickId = soundPool.load(context, R.raw.click, 1);
        correctId = soundPool.load(context, R.raw.correct, 1);
        winId = soundPool.load(context, R.raw.win, 1);
    }

    private void play(int soundId) {
        // Plays at full volume on both channels, priority 1, no loop, normal rate.
        soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
    }

    public void playClick() {
        play(clickId);
    }

    public void playCorrect() {
        play(correctId);
    }

    public void playWinSound() {
        play(winId);
    }

    public void pauseAllSounds() {
        soundPool.autoPause();
    }

    public void releaseAllSounds() {
        // After release the pool cannot play until initMemorySounds builds a new one.
        soundPool.release();
    }
}
