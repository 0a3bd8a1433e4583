/*
 * Exercises MemoryHelper without Android. pair finds both cells of a picture, and turn makes two
 * clicks and then calls afterTimeout directly, where the activity waits in real time. Tests cover
 * the hidden start, refused clicks, completion with listener calls, restart, and a clock that
 * stops while paused and after the last pair.
 */
package com.ixterio.matchgame;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MemoryHelperTest {

    /**
     * Scans column by column, so the {x, y} cells come back ordered by x then y; the assertion
     * fails the test unless picture p lies in exactly two cells.
     */
    static int[][] pair(MemoryHelper g, int p) {
        List<int[]> found = new ArrayList<>();
        for (int x = 0; x < g.width; x++)
            for (int y = 0; y < g.height; y++)
                if (g.gameBoard[x][y] == p) found.add(new int[]{x, y});
        assertEquals(2, found.size());
        return found.toArray(new int[2][]);
    }

    static void turn(MemoryHelper g, int[] a, int[] b) {
        assertTrue(g.click(a[0], a[1]));
        assertTrue(g.click(b[0], b[1]));
        g.afterTimeout();
    }

    @Test
    public void boardHoldsEachPairTwiceHidden() {
        MemoryHelper g = new MemoryHelper(6, 8);
        // 6x8 = 48 cells hold pictures 0 to 23, each twice, starting face down (-1).
        for (int p = 0; p < 24; p++) {
            int[][] t = pair(g, p);
            assertEquals(-1, g.displayedBoard[t[0][0]][t[0][1]]);
        }
    }

    @Test
    public void pairIsTakenOffAndMissTurnsBack() {
        MemoryHelper g = new MemoryHelper(3, 4);
        int[][] a = pair(g, 0), b = pair(g, 1);
        assertTrue(g.click(a[0][0], a[0][1]));
        // A second click on an open cell is refused, and one open card does not start the wait.
        assertFalse(g.click(a[0][0], a[0][1]));
        assertFalse(g.isWaitingForTimeout());
        assertTrue(g.click(b[0][0], b[0][1]));
        assertTrue(g.isWaitingForTimeout());
        assertTrue(g.wasLastClickIncorrect());
        // While a miss waits for afterTimeout, even the matching cell is refused.
        assertFalse(g.click(a[1][0], a[1][1]));
        g.afterTimeout();
        assertFalse(g.isWaitingForTimeout());
        assertEquals(-1, g.displayedBoard[a[0][0]][a[0][1]]);
        assertEquals(-1, g.displayedBoard[b[0][0]][b[0][1]]);
        turn(g, a[0], a[1]);
        assertFalse(g.wasLastClickIncorrect());
        assertEquals(-2, g.displayedBoard[a[0][0]][a[0][1]]);
        assertEquals(-2, g.displayedBoard[a[1][0]][a[1][1]]);
        assertFalse(g.click(a[1][0], a[1][1]));
    }

    @Test
    public void doneAfterAllPairsAndRestartResets() {
        MemoryHelper g = new MemoryHelper(3, 4);
        List<String> calls = new ArrayList<>();
        g.setListener(new MemoryHelper.GameListener() {
            public void gameStarted(MemoryHelper m) { calls.add("start"); }
            public void gamePaused(MemoryHelper m) { calls.add("pause"); }
            public void gameResumed(MemoryHelper m) { calls.add("resume"); }
            public void gameOver(MemoryHelper m) { calls.add("over"); }
        });
        g.start();
        for (int p = 0; p < 6; p++) {
            int[][] t = pair(g, p);
            turn(g, t[0], t[1]);
        }
        assertTrue(g.isDone());
        assertFalse(g.click(0, 0));
        g.showAllTiles();
        assertTrue(g.isDone());
        assertEquals(g.gameBoard[2][3], g.displayedBoard[2][3]);
        // gameOver fires once, after the sixth pair, and showAllTiles adds no call.
        assertEquals(List.of("start", "over"), calls);

        int[][] before = Arrays.stream(g.gameBoard).map(int[]::clone).toArray(int[][]::new);
        g.restart();
        assertFalse(Arrays.deepEquals(before, g.gameBoard));
        // restart clears done, started, waiting and the clock, and accepts clicks before any
        // start.
        assertFalse(g.isDone() || g.isStarted() || g.isWaitingForTimeout());
        assertEquals(0, g.getUsedTimeMs());
        assertTrue(g.click(2, 3));
    }

    @Test
    public void timeCountsWithoutPauses() throws Exception {
        MemoryHelper g = new MemoryHelper(3, 4);
        // pause before start does nothing, so timing begins at start.
        g.pause();
        g.start();
        Thread.sleep(100);
        g.pause();
        long t = g.getUsedTimeMs();
        assertTrue(t >= 100 && t < 200);
        Thread.sleep(300);
        assertEquals(t, g.getUsedTimeMs());
        g.resume();
        Thread.sleep(100);
        // Bound 400: 100 + 100 ms played, below the 500 ms that counting the paused 300 ms would
        // give.
        assertTrue(g.getUsedTimeMs() >= t + 100 && g.getUsedTimeMs() < 400);
        for (int p = 0; p < 6; p++) {
            int[][] c = pair(g, p);
            turn(g, c[0], c[1]);
        }
        long end = g.getUsedTimeMs();
        Thread.sleep(50);
        g.pause();
        // After the last pair the clock is frozen, and pausing a finished game keeps it so.
        assertEquals(end, g.getUsedTimeMs());
    }
}
