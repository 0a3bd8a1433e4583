/*
 * Keeps the activity, game type, difficulty and sign-in client given by init, which the instance
 * methods rely on. Scores are stored as a comma-separated string in the default preferences, under
 * one key per game type and difficulty; writeScores sorts the list and trims it to ten before
 * saving. storeScore adds a score to that table and, when the client is connected, also submits it
 * to the leaderboard for the difficulty. The static dialog reads the same table without an
 * instance.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.ixterio.matchgame.util.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The win window and the highscores: a local table of the ten best scores per game type and
 * difficulty (fewer pairs turned rank first) and the difficulty's leaderboard when signed in.
 */
public class GameHelper {

    /**
     * Indexed by gameDifficulty, 0 to 2; any other value throws when a score is submitted.
     */
    private static final int[] LEADERBOARD_IDS = {R.string.EASY_LEADERBOARD_ID,
            R.string.MEDIUM_LEADERBOARD_ID, R.string.HARD_LEADERBOARD_ID};

    private BaseActivity activity;
    private int gameType, gameDifficulty;
    private GoogleApiClient googleApiClient;

    /**
     * Must be called before showWinWindow or storeScore, which use these fields.
     */
    public void init(BaseActivity activity, int gameType, int gameDifficulty, GoogleApiClient client) {
        this.activity = activity;
        this.gameType = gameType;
        this.gameDifficulty = gameDifficulty;
        this.googleApiClient = client;
    }

    /**
     * One player sees the pairs turned and may save them; after level 10 there is no next level.
     */
    public void showWinWindow(int score, int numberOfPlayers, String resultText, int levelCounter) {
        ((TextView) activity.findViewById(R.id.win_text)).setText(numberOfPlayers == 1
                ? activity.getString(R.string.gamePairsTurned, score) : resultText);
        activity.findViewById(R.id.saveHighscore).setVisibility(numberOfPlayers == 1 ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.next).setVisibility(levelCounter < 10 ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.win_layout).setVisibility(View.VISIBLE);
    }

    /**
     * The new score joins the stored list before the trim, so a score worse than all ten stored is
     * dropped locally but still submitted online.
     */
    public void storeScore(int score) {
        List<Integer> scores = readScores(activity, gameType, gameDifficulty);
        scores.add(score);
        writeScores(activity, gameType, gameDifficulty, scores);

        // googleApiClient must not be null; the score is submitted only while connected.
        if (googleApiClient.isConnected())
            Games.Leaderboards.submitScore(googleApiClient, activity.getString(LEADERBOARD_IDS[gameDifficulty]), score);

        activity.toastBottom(R.string.gameScoreSaved, (byte) Toast.LENGTH_SHORT);
        // Hiding the button keeps the same result from being saved twice from this window.
        activity.findViewById(R.id.saveHighscore).setVisibility(View.GONE);
    }

    public static void showGameHighscoreDialog(BaseActivity activity, int gameType, int gameDifficulty) {
        List<Integer> scores = readScores(activity, gameType, gameDifficulty);
        String[] items = new String[scores.size()];
        // The list is stored in ascending order, so rank 1 is the game with the fewest pairs
        // turned.
        for (int i = 0; i < items.length; i++)
            items[i] = activity.getString(R.string.gameHighscoreItem, i + 1, scores.get(i));

        Utilities.createThemedAlertDialog(activity)
                .setTitle(activity.getResources().getStringArray(R.array.gameHighscoreTitles)[gameDifficulty])
                .setItems(items, null)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    private static String key(int gameType, int gameDifficulty) {
        // Example: game type 1 at difficulty 2 gives "highscores_1_2".
        return "highscores_" + gameType + "_" + gameDifficulty;
    }

    static List<Integer> readScores(Context c, int gameType, int gameDifficulty) {
        List<Integer> scores = new ArrayList<>();
        String stored = PreferenceManager.getDefaultSharedPreferences(c).getString(key(gameType, gameDifficulty), "");
        // TextUtils.split returns an empty array for the empty default, so a table that was never
        // saved reads as an empty list.
        for (String s : TextUtils.split(stored, ","))
            scores.add(Integer.parseInt(s));
        return scores;
    }

    /**
     * Keeps the ten lowest scores, lowest first.
     */
    static void writeScores(Context c, int gameType, int gameDifficulty, List<Integer> scores) {
        // Example: ten scores stored with a worst of 12, and 14 added; after the sort 14 is
        // eleventh and is cut.
        Collections.sort(scores);
        PreferenceManager.getDefaultSharedPreferences(c).edit()
                .putString(key(gameType, gameDifficulty), TextUtils.join(",", scores.subList(0, Math.min(10, scores.size()))))
                .apply();
    }
}
