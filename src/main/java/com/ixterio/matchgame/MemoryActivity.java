/*
 * Runs a memory pair-matching game screen for one to four players, keeping all progress in a
 * shared GameState: scores, active player, level, the MemoryHelper grid and the sign-in flag.
 * onCreate takes that state from the saved instance bundle, from a file keyed by category, or
 * builds it fresh from the intent extras, then creates a grid sized by difficulty and orientation,
 * wires the buttons and initialises mMemView. Public methods such as incScore, nextPlayer,
 * setScore, markWinner and showWin change that state and refresh the four player panels. onPause
 * writes the state to file and onSaveInstanceState bundles it, while onStart and onStop connect
 * and disconnect the Google API client when signInClicked is set.
 */
package com.ixterio.matchgame;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.medio.audioplayer.AudioPlayer;
import com.medio.myutilities.BitmapLoaderFromResource;
import com.medio.myutilities.Utilities;

import java.util.ArrayList;
import java.util.Locale;

public class MemoryActivity extends BaseActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created in onCreate before mMemView.init, which receives it, so it is null until then.
     */
    SoundManager soundManager = null;
    private AudioPlayer audioPlayer = null;
    /**
     * Stays true until the level-number intro has been shown once; it is cleared when state comes
     * from the instance bundle, so that kind of recreation does not replay the intro.
     */
    private boolean levelIntroPending = true;

    private GameState gameState;
    private GameHelper gameHelper;

    /**
     * These three arrays run in parallel, indexed by player 0 to 3; the panel loops below always
     * walk all four entries, including hidden players.
     */
    private int []playerLayoutIds = {R.id.player_1, R.id.player_2, R.id.player_3, R.id.player_4};
    private int []playerTextIds = {R.id.player_1_text, R.id.player_2_text, R.id.player_3_text, R.id.player_4_text};
    private int []playerScoreIds = {R.id.player_1_score, R.id.player_2_score, R.id.player_3_score, R.id.player_4_score};

    /**
     * Pauses sounds, returns the talk set and sign-in flag as RESULT_OK extras to the caller, then
     * closes the screen; the home button and the back key both end here.
     */
    private void finishWithResult() {
        soundManager.pauseAllSounds();

        Bundle conData = new Bundle();
        conData.putInt("talkSet", mTalkSet);
        conData.putBoolean("gAutoSignIn", gameState.signInClicked);

        Intent intent = new Intent();
        intent.putExtras(conData);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * The first loop keeps the earliest index holding the top score, since only a strictly greater
     * score replaces it; the second collects every player equal to that score, so scores {3,5,5,0}
     * give [1,2].
     */
    private ArrayList getWinnerIndices() {
        ArrayList winnerIndices = new ArrayList();
        int max = gameState.playersScore[0];
        int numberOfWinner = 0;

        for(int i =0; i < 4; i++){
            if(gameState.playersScore[i] > max){
                max = gameState.playersScore[i];
                numberOfWinner = i;
            }
        }

        for(int i = 0; i < 4; i++){
            if(gameState.playersScore[numberOfWinner] == gameState.playersScore[i]){
                winnerIndices.add(i);
            }
        }

        return winnerIndices;
    }

    /**
     * With one player the text is just player 1's score; otherwise one winner fills the gameWinner
     * format and a tie fills gameTie with a 1-based list of player numbers.
     */
    private String getResultText() {
        String resultText = "";
        if (gameState.numberOfPlayers == 1) {
            resultText += gameState.playersScore[0];
        }
        else
        {

            ArrayList winnerIndices = getWinnerIndices();

            if(winnerIndices.size() == 1){
                int winnerPlayerNumber = (int)winnerIndices.get(0);
                resultText = String.format(Locale.ENGLISH ,getResources().getString(R.string.gameWinner), winnerPlayerNumber+1);
            }else{
                String numbersOfPlayers ="";
                for(int i = 0; i<winnerIndices.size(); i++){
                    // A comma goes before each entry after the first, so winners [0,2] build the
                    // string " 1, 3".
                    if(i != 0 && i < winnerIndices.size())numbersOfPlayers += ",";
                    numbersOfPlayers += " "+((int)winnerIndices.get(i)+1);
                }

                resultText = String.format(Locale.ENGLISH ,getResources().getString(R.string.gameTie), numbersOfPlayers);
            }

        }
        return resultText;
    }

    /**
     * Panels from numberOfPlayers onward get GONE, not INVISIBLE, so they take no layout space.
     */
    private void setVisiblePlayers(int numberOfPlayers) {
            for (int i = 0; i < 4; i++) {
                if(i < numberOfPlayers)findViewById(playerLayoutIds[i]).setVisibility(View.VISIBLE);
                else findViewById(playerLayoutIds[i]).setVisibility(View.GONE);
            }

    }

    /**
     * Shows the same window as showWin but without the win sound, for a board that was already
     * finished when the state was restored.
     */
    private void showRestoredWinWindow() {
        gameHelper.showWinWindow(gameState.playersScore[0],
                gameState.numberOfPlayers, getResultText(), gameState.levelCounter);
    }

    /**
     * One listener serves all five buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener buttonClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.button_say:
                            showTalkOptionDialog();
                            break;
                        case R.id.home:
                            // Marking the game over makes the next onCreate that reads this
                            // category's file start a new game, because a state with isGameOver
                            // set is replaced there.
                            gameState.isGameOver = true;
                            finishWithResult();
                            break;
                        case R.id.mute:
                            mVolumeControl.controlSysVolume(0, false, true);
                            break;

                        case R.id.saveHighscore:
                            // Stores the active player's score, then marks the game over so it
                            // will not be resumed from file.
                            gameHelper.storeScore(gameState.playersScore[gameState.activePlayer]);
                            gameState.isGameOver = true;
                            break;
                        case R.id.next:
                            // The next-level button does nothing until the current board is done.
                            if (!gameState.game.isDone())
                                return;

                            gameState.levelCounter++;

                            if (gameState.numberOfPlayers == 1)
                                ((TextView) findViewById(R.id.player_1_text)).setText("Level: " + gameState.levelCounter + "/10");

                            gameState.shufflePosition = mMemView.getShufflePosition();

                            // The active player is reset before the scores are zeroed and the
                            // highlight redrawn, so player 1 starts the new level.
                            gameState.activePlayer = 0;
                            stopSound();
                            // In single-player mode player 1's score is kept, so it adds up across
                            // levels.
                            zeroScorePlayers();

                            setVisiblePlayers(gameState.numberOfPlayers);
                            showActivePlayer();

                            // The view's bitmaps for the next level are replaced before the game
                            // restarts and the view is redrawn.
                            mMemView.recycleBitmapNextLevel();
                            mMemView.loadNextUnknownBitmap(gameState.levelCounter);
                            mMemView.addPhotos();
                            mMemView.loadPhotos();

                            gameState.game.restart();
                            mMemView.invalidate();
                            soundManager.pauseAllSounds();

                            // Hides the win window and plays the level intro, which only appears
                            // in single-player mode.
                            findViewById(R.id.win_layout).setVisibility(View.INVISIBLE);
                            showAndHidePictureWithLevelNumber(gameState.levelCounter);
                            break;
                    }
                }
            };

    /**
     * Adds one point to the active player and refreshes only that player's score text.
     */
    public void incScore() {
        gameState.playersScore[gameState.activePlayer]++;
        ((TextView) findViewById(playerScoreIds[gameState.activePlayer])).setText("" + gameState.playersScore[gameState.activePlayer]);
    }

    /**
     * First resets all four panels to the gray look, then gives every tied winner a green stroke
     * and white text.
     */
    public void markWinner() {
        ArrayList winnerIndices = getWinnerIndices();

        for(int i = 0; i<4; i++){
            findViewById(playerScoreIds[i]).setBackgroundResource(R.drawable.stroke_gray_window);
            ((TextView) findViewById(playerTextIds[i])).setTextColor(0xffaaaaaa);
            findViewById(playerTextIds[i]).setBackgroundResource(0);
        }
        for(int p=0; p<winnerIndices.size();p++) {
            findViewById(playerScoreIds[(int)winnerIndices.get(p)]).setBackgroundResource(R.drawable.stroke_green);
            ((TextView) findViewById(playerTextIds[(int)winnerIndices.get(p)])).setTextColor(Color.WHITE);
        }

    }

    /**
     * Cycles through players 0 to numberOfPlayers - 1; with three players, player 2 wraps to 0.
     */
    public void nextPlayer() {
        if (gameState.activePlayer < gameState.numberOfPlayers - 1)
            gameState.activePlayer++;
        else
            gameState.activePlayer = 0;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        gameState.signInClicked = true;
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (gameState.signInClicked) {
            gameState.signInClicked = false;
            mResolvingConnectionFailure = true;

            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient,
                    connectionResult, 9001, getString(R.string.signin_other_error))) {
                // The resolution could not be started, so the busy flag is released and a later
                // failure can try again.
                mResolvingConnectionFailure = false;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects right away when the connection is suspended.
        mGoogleApiClient.connect();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keep screen on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Utilities.setScreenOrientation(getWindowManager(), this);
        mLanguages.selectedItem = mLanguages.checkLanguagePosition(mLang, mCountry);
        boolean restore = false;

        // The state comes from one of three places: the instance bundle after recreation, the
        // category file, or the intent extras for a new game.
        if (savedInstanceState == null) {

            Bundle bundle = getIntent().getExtras();
            // The launching intent is expected to carry extras here; the file is looked up by the
            // category id.
            gameState = GameState.readFromFile(mContext, bundle.getInt("category", 0));

            // A missing or finished saved game is replaced with a new state built from the extras;
            // a resumed one keeps its progress but still takes the current sign-in flag.
            if (gameState == null || (gameState != null && gameState.isGameOver)) {

                gameState = new GameState();
                gameState.gameType = MainActivity.GAME_TYPE_MEMORY;
                gameState.category = bundle.getInt("category");
                gameState.gameDifficulty = bundle.getInt("gameDifficulty");
                gameState.numberOfPlayers = bundle.getInt("numberOfPlayers");
                gameState.signInClicked = bundle.getBoolean("gAutoSignIn", false);

                restore = false;
            } else {
                gameState.signInClicked = bundle.getBoolean("gAutoSignIn", false);
                restore = true;
            }

        } else {
            gameState = (GameState) savedInstanceState.getSerializable("game");
            restore = true;
            levelIntroPending = false;
        }

        // Builds a grid only when none was restored, so a resumed game keeps its original
        // dimensions even after rotation; landscape swaps the arguments, giving 12, 20 or 48 cells
        // in either orientation.
        if (gameState.game == null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                switch (gameState.gameDifficulty) {
                    case 0:
                        gameState.game = new MemoryHelper(3, 4);
                        break;
                    case 1:
                        gameState.game = new MemoryHelper(4, 5);
                        break;
                    case 2:
                        gameState.game = new MemoryHelper(6, 8);
                        break;
                }
            } else {
                switch (gameState.gameDifficulty) {
                    case 0:
                        gameState.game = new MemoryHelper(4, 3);
                        break;
                    case 1:
                        gameState.game = new MemoryHelper(5, 4);
                        break;
                    case 2:
                        gameState.game = new MemoryHelper(8, 6);
                        break;
                }
            }
        }

        // Every findViewById call depends on this layout, so the state has to be ready before the
        // views are filled.
        setContentView(R.layout.activity_memory);

        mMemView = findViewById(R.id.memoryview);

        soundManager = new SoundManager(mContext);
        soundManager.initMemorySounds();
        audioPlayer = new AudioPlayer(mContext);

        setVisiblePlayers(gameState.numberOfPlayers);
        showActivePlayer();

        // A restored game shows the stored scores of all four players; a new one clears them.
        if (restore)
            restoreScorePlayers();
        else
            zeroScorePlayers();

        findViewById(R.id.next).setOnClickListener(buttonClickListener);
        findViewById(R.id.button_say).setOnClickListener(buttonClickListener);
        findViewById(R.id.home).setOnClickListener(buttonClickListener);
        findViewById(R.id.saveHighscore).setOnClickListener(buttonClickListener);
        findViewById(R.id.mute).setOnClickListener(buttonClickListener);
        setMuteButton();

        // In single-player mode the first panel's label shows the level out of ten.
        if (gameState.numberOfPlayers == 1)
            ((TextView) findViewById(R.id.player_1_text)).setText("Level: " + gameState.levelCounter + "/10");

        // The client is only built here; onStart, which runs after onCreate, connects it only when
        // signInClicked is set.
        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        gameHelper = new GameHelper();
        gameHelper.init(this, gameState.gameType, gameState.gameDifficulty, mGoogleApiClient);

        // The listener's callbacks are all empty; it is attached to the game so the game has a
        // listener set.
        MemoryHelper.GameListener gameListener = new MemoryHelper.GameListener() {
            @Override
            public void gameStarted(MemoryHelper game) {

            }

            @Override
            public void gamePaused(MemoryHelper game) {

            }

            @Override
            public void gameResumed(MemoryHelper game) {

            }

            @Override
            public void gameOver(MemoryHelper game) {

            }
        };
        gameState.game.setListener(gameListener);
        mMemView.init(gameState, soundManager, mTalkSet==1);

        // On restore, setScore writes the active player's stored score back and refreshes its
        // text. A finished board shows the win window again, and a board waiting for a timeout
        // restarts the countdown.
        if (restore) {
            setScore(gameState.playersScore[gameState.activePlayer]);

            if (gameState.game.isDone()) {
                showRestoredWinWindow();
            }
            else if (gameState.game.isWaitingForTimeout()) {
                mMemView.startTimeoutCountdown();
            }
        }
        else {
            // A new game starts the active player at zero but still resumes a pending timeout
            // countdown.
            setScore(0);

            if (gameState.game.isWaitingForTimeout()) {
                mMemView.startTimeoutCountdown();
            }
        }

        createAds(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMemView != null)
            mMemView.recycleAllBitmaps();

        releaseSound();
        soundManager.releaseAllSounds();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finishWithResult();
                return true;
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_CAMERA:
                soundManager.pauseAllSounds();
                break;
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_CALL: // PhoneStartCall
                soundManager.pauseAllSounds();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        gameState.game.pause();
        soundManager.pauseAllSounds();
        stopSound();

        gameState.writeToFile(mContext, gameState.category);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (gameState.game.isStarted()) {
            gameState.game.resume();
        }
        if (levelIntroPending && !gameState.game.isDone()) {
            levelIntroPending = false;
            showAndHidePictureWithLevelNumber(gameState.levelCounter);
        }
        updateSayButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("game", gameState);
    }

    @Override
    public void onStart() {
        super.onStart();
        CustomImageViewAnimals bkg = findViewById(R.id.bkg);

        int drawableId = getResources().getIdentifier("blackboard", "drawable", getPackageName());
        bkg.setScaleType(ImageView.ScaleType.CENTER_CROP);

        bkg.setImageDrawable(new RecyclingBitmapDrawable(getResources(), BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(mContext, getResources(),
                drawableId, metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)));

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (gameState.signInClicked) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        CustomImageViewAnimals bkg = findViewById(R.id.bkg);
        bkg.setImageDrawable(null);

        if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Stops any current clip first. Premium names play as given; others get an "l_" prefix, so
     * "cat" becomes "l_cat", and may use external pronunciation in the current language. Any
     * exception is swallowed, so a missing sound does not stop the game.
     */
    public void playSound(String photoName, boolean premium) {
        stopSound();

        try {
            if (premium)
                audioPlayer.playByName(photoName, null);
            else {
                photoName = "l_" + photoName;
                if (mIsExternalPronunciation)
                    audioPlayer.playByName(photoName, null, mIsExternalPronunciation,
                            mIsExternalPronunciationDownloaded, mLang);
                else
                    audioPlayer.playByName(photoName, null);
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Clearing the field makes later stopSound calls skip the player.
     */
    public void releaseSound() {
        if (audioPlayer != null) {
            audioPlayer.release();
            audioPlayer = null;
        }
    }

    /**
     * Writes all four stored scores, including those of hidden players, into their text views.
     */
    public void restoreScorePlayers() {
        for (int i = 0; i < 4; i++)
            ((TextView) findViewById(playerScoreIds[i])).setText(gameState.playersScore[i] + "");
    }

    /**
     * Overwrites the active player's score and refreshes only that player's text.
     */
    public void setScore(int newScore) {
        gameState.playersScore[gameState.activePlayer] = newScore;
        ((TextView) findViewById(playerScoreIds[gameState.activePlayer])).setText("" + gameState.playersScore[gameState.activePlayer]);
     }

    /**
     * The active player gets a red stroke and white text; all the other panels get the gray look.
     */
    public void showActivePlayer() {
        for (int i = 0; i < 4; i++) {
            if (i == gameState.activePlayer) {
                findViewById(playerScoreIds[i]).setBackgroundResource(R.drawable.stroke_red_window);
                ((TextView) findViewById(playerTextIds[i])).setTextColor(Color.WHITE);
            } else {
                findViewById(playerScoreIds[i]).setBackgroundResource(R.drawable.stroke_gray_window);
                ((TextView) findViewById(playerTextIds[i])).setTextColor(0xffaaaaaa);
            }
        }
    }

    /**
     * Single-player only. The drawable is looked up by name, so level 3 uses "level3"; when the
     * zoom animation ends the image is cleared and the view hidden again.
     */
    public void showAndHidePictureWithLevelNumber(int levelCounter) {
        if (gameState.numberOfPlayers != 1) return;
        final RecyclingImageView iv = findViewById(R.id.level_nr);
        iv.setBackgroundResource(getResources().getIdentifier("level" + levelCounter, "drawable", getPackageName()));
        iv.setVisibility(View.VISIBLE);

        AnimatorSet hideMySelf = (AnimatorSet) AnimatorInflater.loadAnimator(mContext,
                R.animator.zoom_level);

        hideMySelf.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                iv.setBackgroundResource(0);
                iv.setVisibility(View.GONE);
            }
        });
        hideMySelf.setTarget(iv);
        hideMySelf.start();
    }

    /**
     * Stops any pronunciation before the win sound, then shows the window with player 1's score,
     * the player count, the result text and the level.
     */
    public void showWin() {
        stopSound();

        soundManager.playWinSound();
        gameHelper.showWinWindow(gameState.playersScore[0],
                gameState.numberOfPlayers, getResultText(), gameState.levelCounter);
    }

    public void stopSound() {
        if (audioPlayer != null) {
            audioPlayer.stop();
        }
    }

    /**
     * Clears every score except player 1's in single-player mode, so a score of 7 stays 7 on the
     * next level; all four texts are then refreshed.
     */
    public void zeroScorePlayers() {
        for (int i = 0; i < 4; i++) {
            if(i != 0 || gameState.numberOfPlayers != 1)
                gameState.playersScore[i] = 0;
            ((TextView) findViewById(playerScoreIds[i])).setText(gameState.playersScore[i]+"");
        }
    }

}
