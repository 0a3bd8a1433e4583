// Stand-in for the maker's volume control: mutes or sets the music stream, keeps the player volume.
package com.medio.audioplayer;

import android.content.Context;
import android.media.AudioManager;

public class VolumeControl {
    private final AudioManager am;
    private int playerVolume = 100;

    public VolumeControl(Context c) {
        am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    public void controlSysVolume(int volume, boolean showUi, boolean toggleMute) {
        int flags = showUi ? AudioManager.FLAG_SHOW_UI : 0;
        if (toggleMute)
            am.adjustStreamVolume(AudioManager.STREAM_MUSIC, isMuted() ? AudioManager.ADJUST_UNMUTE : AudioManager.ADJUST_MUTE, flags);
        else
            am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, flags);
    }

    public boolean isMuted() {
        return am.isStreamMute(AudioManager.STREAM_MUSIC);
    }

    public void setPlayerVolume(int percent) {
        playerVolume = percent;
    }
}
