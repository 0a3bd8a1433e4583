/*
 * Keeps one memory board as two grids indexed [x][y]: gameBoard holds each tile's shuffled pair
 * index, and displayedBoard holds what the player sees (-1 hidden, -2 taken, else the pair index).
 * A turn is a click on a hidden tile, a click on a second tile, then afterTimeout once the
 * caller's wait is over; click refuses input in between. The play clock adds up the spans from
 * start or resume to pause or the last pair. The listener is transient, so a deserialized game
 * needs setListener again.
 */
package com.ixterio.matchgame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The rules of one memory board: pairs, turns, the wait before a turned pair is handled, and the
 * play time without pauses.
 */
public class MemoryHelper implements Serializable {

    public interface GameListener {
        void gameStarted(MemoryHelper game);
        void gamePaused(MemoryHelper game);
        void gameResumed(MemoryHelper game);
        void gameOver(MemoryHelper game);
    }

    int width, height;
    int[][] gameBoard;
    int[][] displayedBoard;

    private transient GameListener listener;
    /**
     * firstX < 0 means no tile of the current turn is face up yet; secondX and secondY are only
     * meaningful while waiting is true.
     */
    private int firstX, firstY, secondX, secondY;
    private boolean started, paused, waiting, lastClickIncorrect, done;
    private int matchedPairs;
    /**
     * usedTimeMs sums finished play spans; runningSince is the wall-clock start of the span now
     * running.
     */
    private long usedTimeMs, runningSince;

    public MemoryHelper(int width, int height) {
        this.width = width;
        this.height = height;
        restart();
    }

    public void setListener(GameListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        paused = false;
        // Only the span start is set here; usedTimeMs keeps whatever earlier spans added.
        runningSince = System.currentTimeMillis();
        if (listener != null) listener.gameStarted(this);
    }

    public boolean isStarted() {
        return started;
    }

    public void pause() {
        if (!started || paused) return;
        stopClock();
        paused = true;
        if (listener != null) listener.gamePaused(this);
    }

    public void resume() {
        if (!paused) return;
        paused = false;
        // Restarting the span here is what keeps the paused gap out of the play time.
        runningSince = System.currentTimeMillis();
        if (listener != null) listener.gameResumed(this);
    }

    /**
     * A new shuffled board: every pair index 0..width*height/2-1 lies twice, all tiles hidden.
     */
    public void restart() {
        ArrayList<Integer> tiles = new ArrayList<>();
        for (int i = 0; i < width * height; i++)
            tiles.add(i / 2);
        Collections.shuffle(tiles);

        gameBoard = new int[width][height];
        displayedBoard = new int[width][height];
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Column-major order: with height 3, tile (1,2) takes list entry 1*3+2 = 5.
                gameBoard[x][y] = tiles.get(x * height + y);
                displayedBoard[x][y] = -1;
            }
        }
        firstX = -1;
        started = paused = waiting = lastClickIncorrect = done = false;
        matchedPairs = 0;
        usedTimeMs = 0;
    }

    /**
     * Turns a hidden tile. The second tile of a turn starts the wait for afterTimeout.
     */
    public boolean click(int x, int y) {
        // A face-up or taken (-2) tile is rejected, as is any click during the wait or after the
        // game is done.
        if (done || waiting || displayedBoard[x][y] != -1) return false;

        displayedBoard[x][y] = gameBoard[x][y];
        if (firstX < 0) {
            firstX = x;
            firstY = y;
        } else {
            secondX = x;
            secondY = y;
            waiting = true;
            // The match is decided here from the hidden board, so callers can read
            // wasLastClickIncorrect before afterTimeout runs.
            lastClickIncorrect = gameBoard[firstX][firstY] != gameBoard[x][y];
        }
        return true;
    }

    public boolean isWaitingForTimeout() {
        return waiting;
    }

    public boolean wasLastClickIncorrect() {
        return lastClickIncorrect;
    }

    /**
     * A miss turns both tiles face down, a pair is taken off the board.
     */
    public void afterTimeout() {
        if (!waiting) return;

        // -1 lets a missed pair be clicked again; -2 keeps a found pair out of click for good.
        int value = lastClickIncorrect ? -1 : -2;
        displayedBoard[firstX][firstY] = value;
        displayedBoard[secondX][secondY] = value;
        firstX = -1;
        waiting = false;

        // Because of the short-circuit, only hits are counted; on a 6x8 board the 24th hit ends
        // the game.
        if (!lastClickIncorrect && ++matchedPairs == width * height / 2) {
            // stopClock must run before done is set, because it adds nothing once done is true; a
            // paused clock already holds its time.
            if (started && !paused) stopClock();
            done = true;
            if (listener != null) listener.gameOver(this);
        }
    }

    public boolean isDone() {
        return done;
    }

    public void showAllTiles() {
        for (int x = 0; x < width; x++)
            displayedBoard[x] = gameBoard[x].clone();
    }

    public long getUsedTimeMs() {
        if (started && !paused && !done)
            return usedTimeMs + System.currentTimeMillis() - runningSince;
        return usedTimeMs;
    }

    private void stopClock() {
        if (!done) usedTimeMs += System.currentTimeMillis() - runningSince;
    }
}
