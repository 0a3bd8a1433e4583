/*
 * A serializable snapshot of a running game: players, scores, level, shuffle position and the
 * MemoryHelper. It is written and read with Java serialization to one file per category in the
 * app's files directory. Read and write errors are logged and swallowed, so callers see only null
 * or nothing.
 */
package com.ixterio.matchgame;

import android.content.Context;

import com.medio.catchexception.CatchException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Everything needed to continue a game: kept across rotation and saved to a file per category.
 */
public class GameState implements Serializable {

    int gameType, category, gameDifficulty, numberOfPlayers;
    boolean signInClicked, isGameOver;
    /**
     * Serialized together with the state, so MemoryHelper must be Serializable too, or writing
     * fails and is only logged.
     */
    MemoryHelper game;
    /**
     * Room for up to four players' scores.
     */
    int[] playersScore = new int[4];
    int activePlayer;
    /**
     * Levels count from 1.
     */
    int levelCounter = 1;
    int shufflePosition;
    ArrayList<Integer> shuffleList = new ArrayList<>();

    private static File getFile(Context c, int category) {
        // Example: category 3 is saved as "gamestate_3".
        return new File(c.getFilesDir(), "gamestate_" + category);
    }

    /**
     * Null when no game of this category was saved or the file can't be read.
     */
    public static GameState readFromFile(Context c, int category) {
        File file = getFile(c, category);
        if (!file.exists()) return null;

        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // Any read or cast error is logged, and the result is null, as for a missing file.
            return (GameState) in.readObject();
        } catch (Exception e) {
            CatchException.logException(e);
            return null;
        }
    }

    public void writeToFile(Context c, int category) {
        // Replaces any earlier save of the category; a failure is only logged, and the caller is
        // not told.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFile(c, category)))) {
            out.writeObject(this);
        } catch (Exception e) {
            CatchException.logException(e);
        }
    }

    public static void removeSavedGameState(Context c, int category) {
        // The result of delete is ignored, so removing a state that was never saved is harmless.
        getFile(c, category).delete();
    }
}
