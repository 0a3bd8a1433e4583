/*
 * Checks that a game state saved for one category reads back with its fields and board, that
 * removing it leaves the files directory empty, and that a corrupt file reads as null.
 */
package com.ixterio.matchgame;

import static org.junit.Assert.*;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {

    @Test
    public void fileRoundTripPerCategory() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Nothing is saved for category 1 yet.
        assertNull(GameState.readFromFile(c, 1));
        GameState s = new GameState();
        s.category = 1;
        s.gameDifficulty = 2;
        s.numberOfPlayers = 3;
        s.activePlayer = 2;
        s.levelCounter = 4;
        s.playersScore[2] = 7;
        s.shuffleList.add(5);
        s.game = new MemoryHelper(6, 8);
        // A listener is set and the game started, so the saved board is a game in progress with
        // one tile face up.
        s.game.setListener(new MemoryHelper.GameListener() {
            public void gameStarted(MemoryHelper g) {}
            public void gamePaused(MemoryHelper g) {}
            public void gameResumed(MemoryHelper g) {}
            public void gameOver(MemoryHelper g) {}
        });
        s.game.start();
        s.game.click(1, 2);
        s.writeToFile(c, 1);

        GameState r = GameState.readFromFile(c, 1);
        // Category 0 has its own slot, which is still empty.
        assertNull(GameState.readFromFile(c, 0));
        assertEquals(2, r.gameDifficulty);
        assertEquals(3, r.numberOfPlayers);
        assertEquals(2, r.activePlayer);
        assertEquals(4, r.levelCounter);
        assertEquals(7, r.playersScore[2]);
        assertEquals(5, (int) r.shuffleList.get(0));
        assertTrue(r.game.isStarted());
        // The tile turned before saving is still face up after reading.
        assertEquals(s.game.gameBoard[1][2], r.game.displayedBoard[1][2]);
        assertArrayEquals(s.game.gameBoard[5], r.game.gameBoard[5]);

        GameState.removeSavedGameState(c, 1);
        assertNull(GameState.readFromFile(c, 1));
        // The saved state was the only file in the files directory.
        assertEquals(0, c.getFilesDir().listFiles().length);
    }

    @Test
    public void unreadableFileGivesNull() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        new GameState().writeToFile(c, 2);
        // The only file there is the one just written.
        File f = c.getFilesDir().listFiles()[0];
        // Overwritten with bytes that are not a saved state; reading must then give null rather
        // than throw.
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("broken".getBytes());
        }
        assertNull(GameState.readFromFile(c, 2));
    }
}
