/*
 * Drives MainActivity under Robolectric: each test builds the activity, clicks views in the
 * activity or in the dialog on top, then checks preferences, saved game files, started intents,
 * toasts and dialogs. Helpers idle the main looper after each action so posted work and click
 * animations finish before asserting. Calling start again builds a fresh activity over the same
 * preferences, which is how tests reach a second run or a reconnect. Results from the game screen
 * and the sign-in flow are fed back through receiveResult and onActivityResult.
 */
package com.ixterio.matchgame;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The app's default preferences, the same store the activity reads and writes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Kept so a test can fetch the instance that replaces the activity after recreate.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity start(Intent i) {
        // setup takes the activity through create, start and resume; idling then runs whatever it
        // posted.
        controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        idle();
        return controller.get();
    }

    private MainActivity start() {
        return start(null);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Clicks a view, in the dialog on top when it has one, and lets the click animations end. */
    private static void click(Activity a, int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // An id that the dialog lacks falls back to the activity's view.
        View v = d != null && d.isShowing() ? d.findViewById(id) : null;
        (v != null ? v : a.findViewById(id)).performClick();
        // Two seconds of looper time lets the click animations end before the next step.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static void item(int position) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Builds the row view from the adapter and clicks it, using the position as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private static int menuPosition(int drawable) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((ListMenu.menuItem) list.getAdapter().getItem(i)).listItemImage == drawable) return i;
        return -1;
    }

    private static String message() {
        // Reads the message text view of the latest AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean hasBanner(Activity a) {
        ViewGroup content = a.findViewById(android.R.id.content);
        // Only direct children of the content view are searched for the banner.
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof AdView) return true;
        return false;
    }

    private static ShadowActivity.IntentForResult startGame(MainActivity a, int category, int level) {
        // Clicks the category button, then the level in its dialog; returns null when no game was
        // started.
        click(a, category);
        click(a, level);
        return shadowOf(a).getNextStartedActivityForResult();
    }

    // ---- the jobs of the main screen

    @Test
    public void startShowsTheScreenAndMakesTheBanner() {
        MainActivity a = start();
        // Every main screen control is on screen after start.
        for (int id : new int[]{R.id.bkg, R.id.title, R.id.button_play_animals, R.id.button_play_fruits, R.id.button_play_vehicles,
                R.id.button_players, R.id.button_flag, R.id.mute, R.id.button_menu, R.id.button_share,
                R.id.button_highscore, R.id.button_say, R.id.button_google})
            assertTrue(a.findViewById(id).isShown());
        // The wave animation exists while signed out; signing in clears it, as
        // signInIsRememberedAndReconnected checks.
        assertNotNull(a.mWaveAnimation);
        assertTrue(hasBanner(a));
    }

    @Test
    public void playersDialogStoresTheCountAndDropsSavedGames() {
        MainActivity a = start();
        // A saved game for category 2, which the player count change must delete.
        new GameState().writeToFile(a, 2);
        click(a, R.id.players_bar);
        // Cancelling the prompt keeps the saved game.
        click(a, R.id.promptDlgButtonCancel);
        assertNotNull(GameState.readFromFile(a, 2));
        click(a, R.id.button_players);
        click(a, R.id.three_players);
        // Choosing three closes the dialog, shows 3 on the button, stores it and drops the saved
        // game; the sign-in button is then hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", ((TextView) a.findViewById(R.id.button_players)).getText().toString());
        assertEquals(3, prefs.getInt("numberOfPlayers", 1));
        assertNull(GameState.readFromFile(a, 2));
        assertEquals(View.GONE, a.findViewById(R.id.button_google).getVisibility());
    }

    @Test
    public void categoryAndLevelStartTheGame() {
        // commit writes synchronously, so talkSet 0 is already stored when the activity starts.
        prefs.edit().putInt("talkSet", 0).commit();
        MainActivity a = start();
        ShadowActivity.IntentForResult started = startGame(a, R.id.button_play_vehicles, R.id.level_hard);
        assertEquals(MainActivity.MEMORY_ACTIVITY, started.requestCode);
        assertEquals(MemoryActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(MainActivity.CATEGORY_VEHICLES, started.intent.getIntExtra("category", -1));
        // level_hard maps to difficulty 2; one player and gAutoSignIn false hold because nothing
        // else was stored.
        assertEquals(2, started.intent.getIntExtra("gameDifficulty", -1));
        assertEquals(1, started.intent.getIntExtra("numberOfPlayers", -1));
        assertEquals(0, started.intent.getIntExtra("talkSet", -1));
        assertFalse(started.intent.getBooleanExtra("gAutoSignIn", true));
    }

    @Test
    public void unfinishedGameAsksResumeFirst() {
        MainActivity a = start();
        new GameState().writeToFile(a, MainActivity.CATEGORY_FRUITS);
        // With a saved fruits game, the category opens the resume choice; resuming starts the game
        // and keeps the file.
        ShadowActivity.IntentForResult started = startGame(a, R.id.button_play_fruits, R.id.resume_game);
        assertEquals(0, started.intent.getIntExtra("gameDifficulty", -1));
        assertNotNull(GameState.readFromFile(a, MainActivity.CATEGORY_FRUITS));

        click(a, R.id.button_play_fruits);
        // A new game deletes the saved state and shows the level choice.
        click(a, R.id.new_game);
        assertNull(GameState.readFromFile(a, MainActivity.CATEGORY_FRUITS));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.level_easy).isShown());
        // Cancelling the level choice starts no game.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    @Test
    public void highscoreShowsTheLocalTableWhenSignedOut() {
        MainActivity a = start();
        click(a, R.id.button_highscore);
        Dialog levels = ShadowDialog.getLatestDialog();
        // While signed out, the level choice opens a second dialog with the local table and starts
        // no activity.
        click(a, R.id.level_medium);
        assertNotSame(levels, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void leaderboardWhenSignedInAndReconnectRequiredSignsOut() {
        MainActivity a = start();
        // Signing in first makes the level choice open the leaderboard with request code 9002.
        click(a, R.id.button_google);
        click(a, R.id.button_highscore);
        click(a, R.id.level_easy);
        ShadowActivity.IntentForResult board = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9002, board.requestCode);
        // A reconnect-required result signs out: the click flag is cleared, the client
        // disconnected and auto sign-in turned off.
        shadowOf(a).receiveResult(board.intent, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(a.mSignInClicked);
        assertFalse(a.mGoogleApiClient.isConnected());
        assertFalse(prefs.getBoolean("gAutoSignIn", true));
    }

    @Test
    public void languageChoiceIsStoredAndApplied() {
        MainActivity a = start();
        click(a, R.id.button_flag);
        // Picks French by its position in the language list.
        item(a.mLanguages.checkLanguagePosition("fr", "FR"));
        assertEquals("fr", prefs.getString("lang", ""));
        // After recreate the controller holds the new instance, which read fr from preferences.
        MainActivity recreated = controller.get();
        assertNotSame(a, recreated);
        assertEquals("fr", recreated.mLang);
        assertEquals(R.drawable.flag_fr, shadowOf(((ImageButton) recreated.findViewById(R.id.button_flag)).getDrawable()).getCreatedFromResId());
        // French has no sounds, so the menu offers no pronunciation
        click(recreated, R.id.button_menu);
        assertEquals(-1, menuPosition(R.drawable.menu_buttons_pronunciation));
    }

    @Test
    public void muteTogglesMusicAndTheToggleFollowsAfterDialogsAndGames() {
        MainActivity a = start();
        AudioManager am = (AudioManager) a.getSystemService(AudioManager.class);
        ToggleButton mute = a.findViewById(R.id.mute);
        // muted on the game screen: the main screen reads the stream when the game hands back its result
        ShadowActivity.IntentForResult started = startGame(a, R.id.button_play_animals, R.id.level_easy);
        // The main screen is paused and stopped, as it is while a game covers it.
        controller.pause().stop();
        // The game screen is built from the intent the main screen sent.
        ActivityController<MemoryActivity> game = Robolectric.buildActivity(MemoryActivity.class, started.intent).setup();
        click(game.get(), R.id.mute);
        // Back ends the game screen and sets the result handed to the main screen below.
        game.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.pause();
        controller.restart();
        shadowOf(a).receiveResult(started.intent, shadowOf(game.get()).getResultCode(), shadowOf(game.get()).getResultIntent());
        controller.resume();
        assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
        assertTrue(mute.isChecked());
        click(a, R.id.mute);
        assertFalse(am.isStreamMute(AudioManager.STREAM_MUSIC));
        assertFalse(mute.isChecked());

        click(a, R.id.mute);
        assertTrue(am.isStreamMute(AudioManager.STREAM_MUSIC));
        // Puts the toggle out of step with the muted stream.
        mute.setChecked(false);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Closing the quit dialog with No sets the toggle back from the stream and keeps the
        // activity open.
        click(a, R.id.quitDlgButtonNo);
        assertTrue(mute.isChecked());
        assertFalse(a.isFinishing());
    }

    @Test
    public void shareOpensAChooserWithTheStoreAddress() {
        MainActivity a = start();
        click(a, R.id.button_share);
        // The chooser wraps a share intent whose text ends with the store address of this package.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(a.getString(R.string.playAppUri) + a.getPackageName()));
    }

    @Test
    public void menuItemsDoTheirActions() {
        MainActivity a = start();
        click(a, R.id.button_menu);
        // Eight entries in this default state, remove ads among them.
        assertEquals(8, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getCount());
        item(menuPosition(R.drawable.menu_buttons_message));
        Intent mail = shadowOf(a).getNextStartedActivity();
        // The message item opens a mail intent with a subject.
        assertTrue(mail.getData().toString().startsWith("mailto:?subject="));

        click(a, R.id.button_menu);
        item(menuPosition(R.drawable.menu_buttons_termofuse));
        assertEquals(a.getString(R.string.termsOfUseText), message());
        // There is no privacy options button, because this start passes no consent requirement.
        assertEquals(View.GONE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());

        click(a, R.id.button_menu);
        item(menuPosition(R.drawable.menu_buttons_hand));
        // The rate item marks the app rated; the last toast is the otherIntentException text.
        assertTrue(prefs.getBoolean("rated", false));
        assertEquals(a.getString(R.string.otherIntentException), ShadowToast.getTextOfLatestToast());

        click(a, R.id.button_menu);
        item(menuPosition(R.drawable.menu_buttons_removeads));
        // Remove ads finishes the main screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void quitDialogAsksForRatingOnlyFromRateTrigger() {
        MainActivity a = start();
        // On the first run, back opens the quit dialog without the rating text, and its rate
        // button shows the other apps title.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, quit.findViewById(R.id.quit_dlg_text1).getVisibility());
        assertEquals(a.getString(R.string.otherAppsTitle), ((TextView) quit.findViewById(R.id.quitDlgButtonRate)).getText().toString());

        a = start();   // second run: MainActivity.RATE_TRIGGER
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Now the rating text shows; the rate button stores rated and Yes finishes the activity.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.quit_dlg_text1).getVisibility());
        click(a, R.id.quitDlgButtonRate);
        assertTrue(prefs.getBoolean("rated", false));
        click(a, R.id.quitDlgButtonYes);
        assertTrue(a.isFinishing());
    }

    // ---- back from a game: talk setting, sign-in state and the rating dialog

    private MainActivity backFromGame(float stars) {
        // The first start only counts a run; the second reaches the run count at which the rating
        // dialog appears.
        start();
        MainActivity a = start();
        ShadowActivity.IntentForResult started = startGame(a, R.id.button_play_animals, R.id.level_easy);
        // The game's result switches talking off and turns auto sign-in off.
        Intent data = new Intent().putExtra("talkSet", 0).putExtra("gAutoSignIn", false);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(0, a.mTalkSet);
        assertFalse(((ToggleButton) a.findViewById(R.id.button_say)).isChecked());
        ((RatingBar) ShadowDialog.getLatestDialog().findViewById(R.id.ratingDlgBar)).setRating(stars);
        // Pressing the button applies the stars set above: 4 or more lead to the store, fewer to
        // feedback.
        click(a, R.id.ratingDlgButton);
        return a;
    }

    @Test
    public void highRatingOpensTheStore() {
        MainActivity a = backFromGame(5);
        // Five stars store rated and try the store page, leaving the otherIntentException toast.
        assertTrue(prefs.getBoolean("rated", false));
        assertEquals(a.getString(R.string.otherIntentException), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowRatingAsksForFeedback() {
        MainActivity a = backFromGame(2);
        // Two stars leave rated unset and open the feedback dialog instead.
        assertFalse(prefs.getBoolean("rated", false));
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof MyFeedbackDialog);
        ((TextView) feedback.findViewById(R.id.feedback_dlg_review)).setText("more animals");
        // Sending feedback marks the app rated and starts a mail intent carrying the text as its
        // body.
        click(a, R.id.feedbackDlgButton);
        assertTrue(prefs.getBoolean("rated", false));
        assertTrue(shadowOf(a).getNextStartedActivity().getData().toString().contains("body=more animals"));
    }

    // ---- sign-in

    @Test
    public void signInIsRememberedAndReconnected() {
        MainActivity a = start();
        // Signing in connects, remembers auto sign-in and drops the wave animation.
        click(a, R.id.button_google);
        assertTrue(a.mGoogleApiClient.isConnected());
        assertTrue(prefs.getBoolean("gAutoSignIn", false));
        assertNull(a.mWaveAnimation);
        // A fresh start reconnects on its own from the stored flag.
        a = start();
        assertTrue(a.mGoogleApiClient.isConnected());
        // A second click signs out and clears the flag.
        click(a, R.id.button_google);
        assertFalse(a.mGoogleApiClient.isConnected());
        assertFalse(prefs.getBoolean("gAutoSignIn", true));
    }

    @Test
    public void signInFailureTriesOneResolutionElseShowsTheError() {
        MainActivity a = start();
        PendingIntent pi = PendingIntent.getActivity(a, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        a.mSignInClicked = true;
        // With a resolution available, a clicked sign-in starts it with request code 9001 and
        // marks a resolution in progress.
        a.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, pi));
        assertEquals(9001, shadowOf(a).getLastIntentSenderRequest().requestCode);
        assertTrue(a.mResolvingConnectionFailure);
        // A cancelled resolution shows the generic sign-in error.
        a.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.signin_other_error), message());

        a.mSignInClicked = true;
        // Without a resolution, the error is shown at once and no resolution starts.
        a.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        assertFalse(a.mResolvingConnectionFailure);
        assertEquals(a.getString(R.string.signin_other_error), message());
    }

    // ---- the purchase check

    @Test
    public void onlyTheInstalledAdRemoverRemovesAds() {
        // The paid extra alone does not remove ads.
        MainActivity a = start(new Intent().putExtra("paid", true));
        assertFalse(a.mRemoveAds);

        // Installing a package with the ad remover's name does: no banner and no remove ads entry.
        PackageInfo remover = new PackageInfo();
        remover.packageName = "com.ixterio.matchgameremover";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(remover);
        a = start();
        assertTrue(a.mRemoveAds);
        assertFalse(hasBanner(a));
        click(a, R.id.button_menu);
        assertEquals(-1, menuPosition(R.drawable.menu_buttons_removeads));
    }
}
