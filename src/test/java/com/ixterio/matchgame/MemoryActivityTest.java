/*
 * Plays MemoryActivity under Robolectric through its touch input. start launches it from intent
 * extras, tap turns board coordinates into a touch on mMemView, and flip lets real time pass and
 * drains the main looper so each turn settles before the next tap. The private gameState is read
 * by reflection. MemoryHelperTest.pair then locates both cells of a picture, so tests can play
 * known matches and misses on a shuffled board.
 */
package com.ixterio.matchgame;

import static android.os.Looper.getMainLooper;
import static com.ixterio.matchgame.MemoryHelperTest.pair;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import com.google.android.gms.games.Games;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MemoryActivityTest {

    /**
     * setup() takes the activity through create, start and resume, and idle() then runs whatever
     * was queued on the main looper. Tests pass sign-in true where the leaderboard or the Back
     * result is checked.
     */
    static ActivityController<MemoryActivity> start(int category, int difficulty, int players, boolean signIn) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MemoryActivity.class)
                .putExtra("category", category).putExtra("gameDifficulty", difficulty).putExtra("paid", false)
                .putExtra("talkSet", 0).putExtra("gAutoSignIn", signIn).putExtra("numberOfPlayers", players);
        ActivityController<MemoryActivity> c = Robolectric.buildActivity(MemoryActivity.class, i).setup();
        shadowOf(getMainLooper()).idle();
        return c;
    }

    /**
     * getDeclaredField finds gameState whatever its access, and setAccessible lifts the check; the
     * live object comes back, so later turns show in it.
     */
    static GameState state(MemoryActivity a) throws Exception {
        Field f = MemoryActivity.class.getDeclaredField("gameState");
        f.setAccessible(true);
        return (GameState) f.get(a);
    }

    /**
     * Sends only an ACTION_DOWN, at pixels relative to mMemView, with time and meta state 0.
     */
    static void tapPx(MemoryActivity a, float px, float py) {
        a.mMemView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
    }

    /**
     * Finds the centre of cell t = {column, row} by redoing the board layout: cell is the largest
     * square leaving at least 2 px around each cell, gap splits the rest, and ox/oy centre the
     * grid. For a 300x400 view and a 3x4 board, cell = min(390/4, 292/3) = 97, gap = min(12/5,
     * 9/4) = 2, ox = 2 and oy = 3, so cell {1, 2} is hit at (149.5, 249.5).
     */
    static void tap(MemoryActivity a, int[] t) throws Exception {
        MemoryHelper g = state(a).game;
        int w = a.mMemView.getWidth(), h = a.mMemView.getHeight();
        int cell = Math.min((h - (g.height + 1) * 2) / g.height, (w - (g.width + 1) * 2) / g.width);
        int gap = Math.min((h - cell * g.height) / (g.height + 1), (w - cell * g.width) / (g.width + 1));
        int ox = (w - g.width * cell - (g.width - 1) * gap) / 2, oy = (h - g.height * cell - (g.height - 1) * gap) / 2;
        tapPx(a, ox + t[0] * (cell + gap) + cell / 2f, oy + t[1] * (cell + gap) + cell / 2f);
    }

    static void turn(MemoryActivity a, int[] t1, int[] t2) throws Exception {
        tap(a, t1);
        tap(a, t2);
        flip(a);
    }

    /**
     * Always runs at least one round and at most five, each 700 ms of wall time followed by a
     * looper drain, and stops once the game no longer waits for its timeout.
     */
    static void flip(MemoryActivity a) throws Exception {
        for (int i = 0; i == 0 || i < 5 && state(a).game.isWaitingForTimeout(); i++) {
            Thread.sleep(700);
            shadowOf(getMainLooper()).idle();
        }
    }

    static void pairTurn(MemoryActivity a, int p) throws Exception {
        int[][] t = pair(state(a).game, p);
        turn(a, t[0], t[1]);
    }

    /**
     * Values as these tests use them: -1 face down, -2 taken off after a match, otherwise the
     * picture index shown.
     */
    static int shown(MemoryActivity a, int[] t) throws Exception {
        return state(a).game.displayedBoard[t[0]][t[1]];
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Six matching turns clear only the 3x4 board of difficulty 0.
     */
    static MemoryActivity finishBoard(ActivityController<MemoryActivity> c) throws Exception {
        for (int p = 0; p < 6; p++) pairTurn(c.get(), p);
        return c.get();
    }

    @Test
    public void onePlayerTurnsPairsAndMisses() throws Exception {
        MemoryActivity a = start(0, 0, 1, false).get();
        MemoryHelper g = state(a).game;
        assertEquals(3, g.width);
        assertEquals(4, g.height);
        assertEquals("Level: 1/10", text(a, R.id.player_1_text));
        int[][] p0 = pair(g, 0), p1 = pair(g, 1), p2 = pair(g, 2);
        tap(a, p0[0]);
        assertEquals(0, shown(a, p0[0]));
        tap(a, p0[1]);
        // p0 matches, and the tap on p1[0] comes while that turn waits for its timeout, so it is
        // ignored and the cell stays face down.
        tap(a, p1[0]);
        assertEquals(-1, shown(a, p1[0]));
        // With one player the score counts turns, not pairs: after the miss below it reads 2 with
        // one pair found.
        assertEquals("1", text(a, R.id.player_1_score));
        flip(a);
        assertEquals(-2, shown(a, p0[0]));
        assertEquals(-2, shown(a, p0[1]));
        tapPx(a, 0, 0);
        turn(a, p1[0], p2[0]);
        assertEquals("2", text(a, R.id.player_1_score));
        assertEquals(-1, shown(a, p1[0]));
        assertEquals(-1, shown(a, p2[0]));
        // Twelve cells minus the two removed leaves ten face down, so the miss turned both cells
        // back.
        assertEquals(10, Arrays.stream(g.displayedBoard).flatMapToInt(Arrays::stream).filter(v -> v == -1).count());
    }

    @Test
    public void mediumAndHardBoardsHoldDistinctPictures() throws Exception {
        for (int d = 1; d <= 2; d++) {
            MemoryActivity a = start(d, d, 1, false).get();
            MemoryHelper g = state(a).game;
            assertEquals(d == 1 ? 4 : 6, g.width);
            assertEquals(d == 1 ? 5 : 8, g.height);
            // Distinct photos equal the pair count, 10 on 4x5 and 24 on 6x8, so no picture
            // repeats.
            assertEquals(g.width * g.height / 2, new HashSet<Object>(a.mMemView.photoResIds).size());
        }
    }

    @Test
    public void playersTakeTurnsAndWinnerIsNamed() throws Exception {
        MemoryActivity a = start(0, 0, 2, false).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.player_2).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.player_3).getVisibility());
        pairTurn(a, 0);
        // White marks the player to move: after player 1's match the turn passes to player 2, and
        // after player 2's miss it comes back.
        assertEquals(Color.WHITE, color(a, R.id.player_2_text));
        turn(a, pair(state(a).game, 1)[0], pair(state(a).game, 2)[0]);
        assertEquals(Color.WHITE, color(a, R.id.player_1_text));
        // Turns keep alternating, so player 1 takes pairs 0, 1, 3 and 5 and player 2 takes 2 and
        // 4, giving the 4 to 2 below; with several players the score counts pairs.
        for (int p = 1; p < 6; p++) pairTurn(a, p);
        assertEquals("4", text(a, R.id.player_1_score));
        assertEquals("2", text(a, R.id.player_2_score));
        assertEquals(View.VISIBLE, a.findViewById(R.id.win_layout).getVisibility());
        assertEquals(String.format(a.getString(R.string.gameWinner), 1), text(a, R.id.win_text));
        assertEquals(View.GONE, a.findViewById(R.id.saveHighscore).getVisibility());
        assertEquals(0xffaaaaaa, color(a, R.id.player_2_text));
        a.findViewById(R.id.next).performClick();
        // Unlike the one-player Next below, this sets the score back to 0.
        assertEquals("0", text(a, R.id.player_1_score));
    }

    @Test
    public void finishedBoardWinsAndNextStartsLevel2() throws Exception {
        ActivityController<MemoryActivity> c = start(0, 0, 1, false);
        MemoryActivity a = finishBoard(c);
        assertTrue(shadowOf(a.soundManager.soundPool).wasResourcePlayed(R.raw.win));
        // The finished board shows every tile, so row 1 of displayedBoard equals gameBoard.
        assertArrayEquals(state(a).game.gameBoard[1], state(a).game.displayedBoard[1]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.win_layout).getVisibility());
        assertEquals(a.getString(R.string.gamePairsTurned, 6), text(a, R.id.win_text));

        // The recreated activity shows the win screen again without replaying the win sound.
        a = c.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.win_layout).getVisibility());
        assertFalse(shadowOf(a.soundManager.soundPool).wasResourcePlayed(R.raw.win));
        List<Object> level1 = new ArrayList<Object>(a.mMemView.photoResIds);
        a.findViewById(R.id.next).performClick();
        assertEquals("Level: 2/10", text(a, R.id.player_1_text));
        // The turn count carries into level 2, which gets other photos and a face-down board.
        assertEquals("6", text(a, R.id.player_1_score));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.win_layout).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.level_nr).getVisibility());
        assertNotEquals(level1, a.mMemView.photoResIds);
        assertEquals(-1, state(a).game.displayedBoard[1][1]);
    }

    @Test
    public void savedHighscoreGoesToTableAndLeaderboard() throws Exception {
        SetPreScores.checkAndSetPreScores(RuntimeEnvironment.getApplication());
        SetPreScores.checkAndSetPreScores(RuntimeEnvironment.getApplication());
        MemoryActivity a = finishBoard(start(0, 0, 1, true));
        a.findViewById(R.id.saveHighscore).performClick();
        assertEquals(a.getString(R.string.gameScoreSaved), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.saveHighscore).getVisibility());
        // The list is ascending, so the new 6 comes first and shows as rank 1 in the dialog.
        assertEquals(Arrays.asList(6, 8, 10, 12, 14, 16), GameHelper.readScores(a, 0, 0));
        // With sign-in on, the score also goes to the easy leaderboard, read back from the Games
        // stub.
        assertEquals(6, Games.Leaderboards.getSubmittedScore(a.getString(R.string.EASY_LEADERBOARD_ID)));

        GameHelper.showGameHighscoreDialog(a, 0, 0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(a.getString(R.string.gameHighscoreItem, 1, 6), list.getAdapter().getItem(0));
        assertEquals(6, list.getAdapter().getCount());
    }

    @Test
    public void backReturnsResultAndResumeRestoresGameAndItsPhotos() throws Exception {
        ActivityController<MemoryActivity> c = start(0, 0, 2, true);
        MemoryActivity a = c.get();
        int[][] p0 = pair(state(a).game, 0);
        pairTurn(a, 0);
        // The last assertion expects the restored photos to be the animal names at shuffleList
        // positions 20 to 25, so the saved shufflePosition decides them.
        state(a).shufflePosition = 20;
        List<String> names = new ArrayList<String>();
        for (int i = 20; i < 26; i++) names.add(a.getResources().getStringArray(R.array.animals_files)[state(a).shuffleList.get(i)]);
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(0, shadowOf(a).getResultIntent().getIntExtra("talkSet", -1));
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("gAutoSignIn", false));
        c.pause().stop().destroy();

        // A new activity with sign-in off resumes the saved game: the pair stays removed, player 1
        // keeps its point and player 2's label stays white.
        MemoryActivity b = start(0, 0, 2, false).get();
        assertEquals(-2, shown(b, p0[1]));
        assertEquals("1", text(b, R.id.player_1_score));
        assertEquals(Color.WHITE, color(b, R.id.player_2_text));
        assertEquals(names, b.mMemView.photoNames);
    }
}
