/*
 * Tests MainActivity's pronunciation settings under Robolectric. The say toggle opens
 * TalkOptionDialog, whose buttons switch spoken names on or off. With German locale and a
 * pronunciationUrl pref, its download button starts a download shown by MyProgressDialog. A local
 * JDK HttpServer serves a zip read from stubs/pronunciation for success, and a closed port or a
 * server without handlers gives failure. waitFor polls while the download runs off the main
 * thread.
 */
package com.ixterio.matchgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import com.medio.audioplayer.AudioPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PronunciationTest {
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private MainActivity start() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /**
     * getShownDialogs can also hold dialogs shown earlier, so isShowing picks the open one; null
     * means none is open.
     */
    private Dialog talkDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof TalkOptionDialog && d.isShowing()) return d;
        return null;
    }

    /**
     * The prefs are committed before start so the activity sees them at creation. With them, the
     * talk dialog is already open after start, so its download button can be clicked at once.
     */
    private MainActivity startGermanAndDownload(String url) {
        prefs.edit().putString("lang", "de").putString("country", "DE").putString("pronunciationUrl", url).commit();
        MainActivity a = start();
        talkDialog().findViewById(R.id.talkDlgDownloadButton).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
        return a;
    }

    /**
     * Up to 100 rounds of 50 ms, about 5 s, draining the main looper each time so work posted back
     * from the download runs; the final assert fails if done never holds.
     */
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void sayButtonTurnsNamesOffAndOn() {
        MainActivity a = start();
        ToggleButton say = a.findViewById(R.id.button_say);
        assertNull(talkDialog());
        say.performClick();
        assertEquals(View.GONE, talkDialog().findViewById(R.id.talkDlgDownloadButton).getVisibility());
        talkDialog().cancel();
        // ToggleButton flips on click, but cancelling keeps the current setting, so the toggle
        // stays on.
        assertTrue(say.isChecked());
        say.performClick();
        talkDialog().findViewById(R.id.talkDlgOffButton).performClick();
        assertEquals(0, prefs.getInt("talkSet", -1));
        assertEquals(0, a.mTalkSet);
        say.performClick();
        talkDialog().cancel();
        // After switching off, cancel keeps the toggle off.
        assertFalse(say.isChecked());
        say.performClick();
        Dialog d = talkDialog();
        d.findViewById(R.id.talkDlgOnButton).performClick();
        assertEquals(1, prefs.getInt("talkSet", -1));
        assertTrue(say.isChecked());
        assertFalse(d.isShowing());
    }

    @Test
    public void downloadAtStartStoresVersionAndFiles() throws Exception {
        // Port 0 lets the system pick a free port.
        byte[] pack = Files.readAllBytes(Paths.get("stubs/pronunciation/de.zip"));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/de.zip", ex -> {
            ex.sendResponseHeaders(200, pack.length);
            ex.getResponseBody().write(pack);
            ex.close();
        });
        server.start();
        try {
            MainActivity a = startGermanAndDownload("http://localhost:" + server.getAddress().getPort() + "/");
            // Success is seen as the pref keyed by the language code holding 2.
            waitFor(() -> prefs.getInt("de", -1) == 2);
            assertTrue(a.mIsExternalPronunciationDownloaded);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            for (int id : new int[] {R.array.animals_files, R.array.fruits_vegetables_files, R.array.vehicles_files})
                for (String name : a.getResources().getStringArray(id))
                    assertTrue(name, new File(AudioPlayer.getDownloadDir(a, "de"), "l_" + name + ".wav").length() > 44);

            String name = a.getResources().getStringArray(R.array.animals_files)[0];
            DataSource file = DataSource.toDataSource(new File(AudioPlayer.getDownloadDir(a, "de"), "l_" + name + ".wav").getPath());
            // Registers a 100 ms clip with no preparation delay at the downloaded path, for the
            // shadow player.
            ShadowMediaPlayer.addMediaInfo(file, new ShadowMediaPlayer.MediaInfo(100, 0));
            MemoryActivity m = Robolectric.buildActivity(MemoryActivity.class,
                    new Intent(a, MemoryActivity.class).putExtra("category", 0).putExtra("gameDifficulty", 0)).setup().get();
            ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
            // Captures the shadow of the next MediaPlayer created, so playSound's data source and
            // state can be checked.
            ShadowMediaPlayer.setCreateListener((p, sp) -> played[0] = sp);
            m.playSound(name, false);
            assertEquals(file, played[0].getDataSource());
            assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadShowsMessageAndStoresNothing() throws Exception {
        int port;
        // The socket is closed again, so nothing listens on that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.start();
        try {
            // The second server has no handlers, so the JDK answers 404.
            for (String url : new String[] {"http://localhost:" + port + "/", "http://localhost:" + server.getAddress().getPort() + "/"}) {
                MainActivity a = startGermanAndDownload(url);
                String msg = a.getString(R.string.talkDownloadFailed);
                // Cleared so the wait passes only on a toast from this round.
                ShadowToast.reset();
                waitFor(() -> msg.equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
                assertEquals(-1, prefs.getInt("de", -1));
                assertFalse(a.mIsExternalPronunciationDownloaded);
            }
        } finally {
            server.stop(0);
        }
    }
}
