// Stand-in for the maker's audio player: plays raw resources or downloaded files with MediaPlayer.
package com.medio.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;

import com.medio.catchexception.CatchException;

import java.io.File;

public class AudioPlayer {
    private final Context context;
    private MediaPlayer player;

    public AudioPlayer(Context c) {
        context = c;
    }

    public static File getDownloadDir(Context c, String lang) {
        return new File(c.getFilesDir(), "pronunciation/" + lang);
    }

    public void playByName(String name, MediaPlayer.OnCompletionListener l) {
        playByName(name, l, false, false, null);
    }

    public void playByName(String name, MediaPlayer.OnCompletionListener l, boolean external, boolean downloaded, String lang) {
        stop();
        if (external) {
            if (!downloaded)
                return;
            player = new MediaPlayer();
            try {
                player.setDataSource(new File(getDownloadDir(context, lang), name + ".wav").getPath());
                player.prepare();
            } catch (Exception e) {
                CatchException.logException(e);
                stop();
                return;
            }
        } else {
            int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
            if (id == 0 || (player = MediaPlayer.create(context, id)) == null)
                return;
        }
        player.setOnCompletionListener(l);
        player.start();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        stop();
    }
}
