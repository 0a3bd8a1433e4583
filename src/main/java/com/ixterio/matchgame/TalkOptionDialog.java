/*
 * Lets the player switch spoken names on or off, stored as talkSet, and downloads a language's
 * name pack when one is offered. Closing the dialog in any way resyncs the main screen's mute and
 * say buttons. A download runs on a worker thread that buffers the whole zip, unpacks it, and
 * reports back through runOnUiThread. There the pack version is stored under the language code,
 * which removes the offer.
 */
package com.ixterio.matchgame;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.medio.audioplayer.AudioPlayer;
import com.medio.catchexception.CatchException;
import com.medio.locale.Languages;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Shows itself as soon as it is constructed. Turns the spoken names on or off and, for a language
 * whose names must be downloaded and are missing or older than its version, offers the download.
 */
public class TalkOptionDialog extends Dialog
{
    BaseActivity activity;
    SharedPreferences prefs;
    Languages.LangListItem langItem;


    public TalkOptionDialog(@NonNull BaseActivity activity) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        langItem = activity.mLanguages.langList.get(activity.mLanguages.selectedItem);
        setCanceledOnTouchOutside(true);
        // show() comes last because it runs onCreate, which reads the activity, prefs and langItem
        // set above.
        show();
    }

    /**
     * The say button toggles itself when clicked, so it is set back to the stored choice here, also
     * when the dialog is cancelled.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        activity.setMuteButton();
        activity.updateSayButton();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(activity.getLayoutInflater().inflate(R.layout.talk_option_dlg, null));

        findViewById(R.id.talkDlgOnButton).setOnClickListener(v -> setTalk(1));
        findViewById(R.id.talkDlgOffButton).setOnClickListener(v -> setTalk(0));

        // The version stored under the language code defaults to -1, so a pack never downloaded is
        // offered; a stored 2 is offered again when pronunVer is 3.
        if (langItem.mustDownload && prefs.getInt(activity.mLang, -1) < langItem.pronunVer) {
            findViewById(R.id.talk_dlg_download_text).setVisibility(View.VISIBLE);
            View download = findViewById(R.id.talkDlgDownloadButton);
            download.setVisibility(View.VISIBLE);
            download.setOnClickListener(v -> {
                // This dialog closes first, so its buttons are resynced before the progress dialog
                // appears.
                dismiss();
                download(activity.mLang, langItem.pronunVer);
            });
        }
    }

    private void setTalk(int talkSet) {
        // 1 turns talking on and 0 turns it off; the activity field and the preference are set
        // together.
        activity.mTalkSet = talkSet;
        prefs.edit().putInt("talkSet", talkSet).apply();
        dismiss();
    }

    /**
     * Reads the pack on a background thread, unzips its flat entries into the download folder and
     * stores the version only when all went well.
     */
    private void download(final String lang, final int version) {
        // The pronunciationUrl preference can override the base address, else the string resource
        // is used; the language code and .zip are appended to it.
        final String url = prefs.getString("pronunciationUrl", activity.getString(R.string.pronunciationUrl)) + lang + ".zip";
        final MyProgressDialog progress = new MyProgressDialog(activity);
        progress.setMessage(activity.getString(R.string.talkDownloading));
        progress.show();

        new Thread(() -> {
            boolean ok = false;
            try {
                HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // getContentLength returns -1 when the server sends no length.
                    final int max = con.getContentLength();
                    // Progress views are only touched on the UI thread.
                    activity.runOnUiThread(() -> progress.setMax(max));
                    ByteArrayOutputStream data = new ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    int n;
                    try (InputStream in = con.getInputStream()) {
                        while ((n = in.read(buf)) > 0) {
                            data.write(buf, 0, n);
                            // Copied into a final local so the lambda can post the number of bytes
                            // read so far.
                            final int done = data.size();
                            activity.runOnUiThread(() -> progress.setProgress(done));
                        }
                    }
                    File dir = AudioPlayer.getDownloadDir(activity, lang);
                    dir.mkdirs();
                    // The zip is only unpacked after the whole body is in memory.
                    try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data.toByteArray()))) {
                        ZipEntry entry;
                        while ((entry = zip.getNextEntry()) != null) {
                            // Only the last name part of each entry is kept, so entries from
                            // subfolders are written straight into dir.
                            try (FileOutputStream out = new FileOutputStream(new File(dir, new File(entry.getName()).getName()))) {
                                while ((n = zip.read(buf)) > 0) {
                                    out.write(buf, 0, n);
                                }
                            }
                        }
                    }
                    // Set only after every entry is written; a non-200 reply or any exception
                    // leaves it false.
                    ok = true;
                }
                con.disconnect();
            } catch (Exception e) {
                CatchException.logException(e);
            }
            // A final copy of ok so the UI-thread lambda can read it.
            final boolean success = ok;
            activity.runOnUiThread(() -> {
                progress.dismiss();
                if (success) {
                    // Storing the version here is what stops onCreate from offering this pack
                    // again.
                    prefs.edit().putInt(lang, version).apply();
                    activity.mIsExternalPronunciationDownloaded = true;
                    activity.toastBottom(R.string.talkDownloadDone, (byte) Toast.LENGTH_SHORT);
                } else {
                    activity.toastBottom(R.string.talkDownloadFailed, (byte) Toast.LENGTH_LONG);
                }
            });
        }).start();
    }
}
