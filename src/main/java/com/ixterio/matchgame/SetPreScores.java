/*
 * Seeds each difficulty's local score table once, guarded by a preference flag.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the local highscore tables (game type 0) with a few preset scores on the first run.
 */
public class SetPreScores {

    /**
     * One row per difficulty 0..2, with five scores each, written in the order shown.
     */
    private static final int[][] PRE_SCORES = {
            {8, 10, 12, 14, 16},
            {14, 17, 20, 23, 26},
            {36, 40, 44, 48, 52}};

    public static void checkAndSetPreScores(Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        if (preferences.getBoolean("preScoresSet", false)) return;

        for (int difficulty = 0; difficulty < PRE_SCORES.length; difficulty++) {
            List<Integer> scores = new ArrayList<>();
            for (int score : PRE_SCORES[difficulty]) scores.add(score);
            GameHelper.writeScores(c, 0, difficulty, scores);
        }
        // The flag is stored only after all three tables are written, so if a write throws, the
        // next call writes them all again.
        preferences.edit().putBoolean("preScoresSet", true).apply();
    }
}
