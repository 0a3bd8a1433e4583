/*
 * Draws a grid of memory-game tiles and turns taps into moves on the game held in a GameState.
 * init picks the category's image lists, reuses or builds a shuffled index list in gameState, and
 * chooses one distinct photo per tile pair. init must run before layout, because onSizeChanged
 * uses gameState to compute the board geometry and decode every bitmap at the resulting cell size.
 * onDraw maps each displayed board value to a bitmap. onTouchEvent converts the tap to a cell,
 * calls game.click, and drives sounds and score through the hosting MemoryActivity. When the game
 * waits for a timeout, a Timer posts afterTimeout back to the UI thread 600 ms later, which either
 * passes the turn to the next player or ends the game.
 */
package com.ixterio.matchgame;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.medio.catchexception.CatchException;
import com.medio.myutilities.BitmapLoaderFromResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MemoryView extends View
{
    /**
     * Cast to Activity and to MemoryActivity throughout, so this view only works inside a
     * MemoryActivity.
     */
    private Context context;
    /**
     * Set by init; it supplies the game, the category, the level counter and the shuffle list that
     * addPhotos walks.
     */
    private GameState gameState;
    /**
     * One bitmap per chosen photo, indexed by the non-negative board values; init sizes it and
     * loadPhotos fills it.
     */
    private Bitmap[] photoBitmaps;
    private Bitmap questionBitmap;
    private BoardMetrics metrics;

    private Bitmap placeholderBitmap;
    private boolean sayNames = false;
    /**
     * Drawable ids read from the category's typed array; makeShuffle skips entries that are 0.
     */
    private ArrayList resourceIds = new ArrayList();
    /**
     * Names at the same positions as resourceIds; addPhotos resolves the drawable by name through
     * getIdentifier.
     */
    private ArrayList fileNames;
    /**
     * Created with true, so the timer runs on a daemon thread; a single timer schedules every
     * flip-back task.
     */
    final Timer timeoutTimer = new Timer(true);
    /**
     * Cursor into gameState.shuffleList; init copies it from gameState.shufflePosition and
     * addPhotos advances it.
     */
    private int shufflePosition = 0;
    /**
     * Parallel lists: entry i of photoResIds and photoNames are the drawable id and the file name
     * for board value i.
     */
    List photoResIds = new ArrayList();
    List photoNames = new ArrayList();

    private SoundManager soundManager = null;


    /**
     * Compute the best cell size and offsets to fit the board into current view size.
     */
    private BoardMetrics computeMetrics() {
        BoardMetrics m = new BoardMetrics();

        int cols = gameState.game.width;
        int rows = gameState.game.height;

        // Margin around the whole grid (in px).
        int gridMarginX = (cols + 1) * 2;
        // Two pixels are reserved per gap slot, so 4 columns reserve (4+1)*2 = 10 px across.
        int gridMarginY = (rows + 1) * 2;
        
        int height = getHeight(); // canvas height
        int width = getWidth();   // canvas width

        // ---- The view may not be laid out yet (layout timing) ----
        if ((height <= 0) || (width <= 0)) {
            // fall back to sane values so the first draw can proceed
            // NOTE: padding is ignored here; this is just to avoid zeros.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(
                    displayMetrics);
            // Portrait falls back to 4/5 of the display height and landscape to 5/6, so a 1920 px
            // tall portrait display gives 1536. Width uses the full display width in portrait and
            // 5/6 of it in landscape.
            if (height <= 0)
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT)
                    height = displayMetrics.heightPixels * 4 / 5;
                else
                    height = displayMetrics.heightPixels * 5 / 6;
            if (width <= 0)
                if (getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT)
                    width = displayMetrics.widthPixels;
                else
                    width = displayMetrics.widthPixels * 5 / 6;
            // Logs the real view size next to the substituted one.
            CatchException.log(String.format("computeMetrics height=%d width=%d --> %d %d",
                    getHeight(), getWidth(), height, width));
        }
        // ------------------------------------------------------------------------

        // Largest possible cell that can fit both width and height:
        int maxCellByHeight = (height - gridMarginY) / gameState.game.height;
        // Integer division; for example 1080 px wide with 4 columns gives (1080-10)/4 = 267, and
        // 1536 px high with 5 rows gives (1536-12)/5 = 304.
        int maxCellByWidth = (width - gridMarginX) / gameState.game.width;

        // The smaller of the two limits keeps cells square and the grid inside both dimensions, so
        // 267 in the example.
        m.cellSize = Math.min(maxCellByHeight, maxCellByWidth);


        // choose a gap that still fits
        int gap = Math.min((height- m.cellSize*gameState.game.height)/(rows+1), (width- m.cellSize*gameState.game.width)/(cols+1));
        // Leftover space is split over the rows+1 and cols+1 slots and the smaller share is kept:
        // width gives (1080-4*267)/5 = 2 and height gives (1536-5*267)/6 = 33, so gap = 2.
        m.gap = gap;

        // total grid size after cell size decided
        m.totalWidth = (gameState.game.width * m.cellSize) + ((gameState.game.width - 1) * m.gap);
        // In the example the grid is 4*267+3*2 = 1074 px wide and 5*267+4*2 = 1343 px high.
        m.totalHeight = (gameState.game.height * m.cellSize) + ((gameState.game.height - 1) * m.gap);

        // center it
        m.offsetX = (width - m.totalWidth) / 2;
        // Centering gives offsetX = (1080-1074)/2 = 3 and offsetY = (1536-1343)/2 = 96.
        m.offsetY = (height - m.totalHeight) / 2;

        return m;
    }


    // -1 is the hidden (question) tile, -2 the greyed placeholder, other values index the photos
    private Bitmap getTileBitmap(int value) {
        switch (value) {
            case -1: {
                return questionBitmap;
            }
            case -2: {
                return placeholderBitmap;
            }
            default: {
                // Any value other than -1 and -2 must be a valid index into photoBitmaps.
                return photoBitmaps[value];
            }
        }
    }


    private void incrementScore() {
        ((MemoryActivity) context).incScore();
    }


    /**
     * The fields keep pointing at the recycled bitmaps; onDraw's isRecycled check skips them until
     * onSizeChanged replaces them.
     */
    private void recycleOverlayBitmaps() {
        if (placeholderBitmap != null) {
            placeholderBitmap.recycle();
        }
        if (questionBitmap != null) {
            questionBitmap.recycle();
        }
    }


    private void showWinScreen() {
        ((MemoryActivity) context).showWin();
    }

    /**
     * Reveals every tile, marks the winner and shows the win screen through the activity, then
     * redraws so the revealed board appears.
     */
    void onGameFinished() {
        final long sec = gameState.game.getUsedTimeMs() / 1000;

        gameState.game.showAllTiles();

        ((MemoryActivity) context).markWinner();
        showWinScreen();

        invalidate();
    }

    /**
     * Only stores the context; init must be called before the view is sized or drawn.
     */
    public MemoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

    }


    /**
     * Paints an opaque rounded rectangle with corner radius 12 as a mask, then draws the source
     * with SRC_IN so its pixels survive only inside the mask, leaving the corners transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
                .getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Starts from a fully transparent canvas so the corners outside the mask stay empty.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);

        canvas.drawRoundRect(rectF, 12, 12, paint);

        // SRC_IN keeps the source only where the destination has alpha; the mask color only
        // matters through its full alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }



    /**
     * Fills photoResIds and photoNames with width*height/2 distinct photos, one per tile pair, so
     * a 4x5 board needs 10.
     */
    public void addPhotos() {
        String photoName;

        photoResIds.clear();
        photoNames.clear();
        
        for (int i = 0; i < gameState.game.width * gameState.game.height / 2; i++) {
            while (true) {
                // When the shuffle list runs out, every pick is discarded and the list is
                // reshuffled from position 0.
                if (shufflePosition >= gameState.shuffleList.size()) {
                    shufflePosition = 0;
                    photoResIds.clear();
                    photoNames.clear();

                    gameState.shufflePosition = 0;
                    Collections.shuffle(gameState.shuffleList);

                    // The loop's i++ turns -1 into 0, so picking restarts from the first pair.
                    i = -1;
                    break;
                }
                // shuffleList holds indexes into fileNames, as built by makeShuffle.
                photoName = (String) fileNames.get(gameState.shuffleList.get(shufflePosition));
                shufflePosition++;
                int photoResId = getResources().getIdentifier(photoName, "drawable", context.getPackageName());
                // getIdentifier returns 0 when no drawable has that name, and duplicates are
                // skipped, so each photo backs only one pair.
                if (!photoResIds.contains(photoResId) && photoResId != 0) {
                    photoResIds.add(photoResId);
                    photoNames.add(photoName);
                    break;
                }
            }
        }
    }


    /**
     * Returns the view's cursor, which addPhotos moves ahead of gameState.shufflePosition.
     */
    public int getShufflePosition() {
        return shufflePosition;
    }


    /**
     * Loads the category's resource lists, restores or builds the shuffle, picks this level's
     * photos and sizes photoBitmaps; the bitmaps stay null until onSizeChanged calls loadPhotos.
     */
    public void init(GameState gameState, SoundManager soundManager, boolean sayNames) {
        this.gameState = gameState;
        this.soundManager = soundManager;

        this.sayNames = sayNames;

        Resources resources = getResources();
        TypedArray allFotos;
        // Unknown categories fall back to the animal lists.
        switch (gameState.category) {
            case MainActivity.CATEGORY_ANIMALS: {
                allFotos = resources.obtainTypedArray(R.array.all_animals);
                fileNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.animals_files)));
                break;
            }
            case MainActivity.CATEGORY_FRUITS: {
                allFotos = resources.obtainTypedArray(R.array.all_fruits_vegetables);
                fileNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.fruits_vegetables_files)));
                break;
            }
            case MainActivity.CATEGORY_VEHICLES:  {
                allFotos = resources.obtainTypedArray(R.array.all_vehicles);
                fileNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.vehicles_files)));
                break;
            }
            default:
                allFotos = resources.obtainTypedArray(R.array.all_animals);
                fileNames = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.animals_files)));
        }

        resourceIds.clear();
        for (int i = 0; i < allFotos.length(); i++) {
            resourceIds.add( allFotos.getInt(i, 0) );
        }
        // The TypedArray is recycled once its ints are copied into resourceIds.
        allFotos.recycle();

        // Picking resumes at the saved position, and a new shuffle is built only when gameState
        // has none yet.
        shufflePosition = gameState.shufflePosition;
        if (gameState.shuffleList.size() == 0) {
            makeShuffle();
        }
        addPhotos();

        this.photoBitmaps = new Bitmap[photoResIds.size()];
    }


    /**
     * Chooses the face-down tile image by category and by levelCounter 2 to 6; any other level
     * uses variant 1. It needs metrics, so it runs only after computeMetrics, as in onSizeChanged.
     */
    public void loadNextUnknownBitmap(int levelCounter) {
        Resources res = getResources();
        int id;
        switch (gameState.category) {
            case MainActivity.CATEGORY_FRUITS: {
                switch (levelCounter) {
                    case 2: id = R.drawable.question_button_2_fruits; break;
                    case 3: id = R.drawable.question_button_3_fruits; break;
                    case 4: id = R.drawable.question_button_4_fruits; break;
                    case 5: id = R.drawable.question_button_5_fruits; break;
                    case 6: id = R.drawable.question_button_6_fruits; break;
                    default: id = R.drawable.question_button_1_fruits; break;
                }
                Bitmap src = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(context, res, id, metrics.cellSize, metrics.cellSize, Bitmap.Config.ARGB_8888);
                // The crop returns a new bitmap of exactly cellSize square, so the decoded source
                // can be recycled right after.
                questionBitmap = scaleCenterCrop(src, metrics.cellSize, metrics.cellSize);
                if (src != null && !src.isRecycled()) src.recycle();
                break;
            }
            case MainActivity.CATEGORY_VEHICLES:  {
                switch (levelCounter) {
                    case 2: id = R.drawable.question_button_2_vehicles; break;
                    case 3: id = R.drawable.question_button_3_vehicles; break;
                    case 4: id = R.drawable.question_button_4_vehicles; break;
                    case 5: id = R.drawable.question_button_5_vehicles; break;
                    case 6: id = R.drawable.question_button_6_vehicles; break;
                    default: id = R.drawable.question_button_1_vehicles; break;
                }
                Bitmap src = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(context, res, id, metrics.cellSize, metrics.cellSize, Bitmap.Config.ARGB_8888);
                questionBitmap = scaleCenterCrop(src, metrics.cellSize, metrics.cellSize);
                if (src != null && !src.isRecycled()) src.recycle();
                break;
            }
            // Covers animals and every other category.
            default: {
                switch (levelCounter) {
                    case 2: id = R.drawable.question_button_2_animals; break;
                    case 3: id = R.drawable.question_button_3_animals; break;
                    case 4: id = R.drawable.question_button_4_animals; break;
                    case 5: id = R.drawable.question_button_5_animals; break;
                    case 6: id = R.drawable.question_button_6_animals; break;
                    default: id = R.drawable.question_button_1_animals; break;
                }
                Bitmap src  = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(context, res, id, metrics.cellSize, metrics.cellSize, Bitmap.Config.ARGB_8888);
                questionBitmap = scaleCenterCrop(src, metrics.cellSize, metrics.cellSize);
                if (src != null && !src.isRecycled()) src.recycle();
            }
        }
    }


    /**
     * Decodes each chosen photo near cell size, then center-crops it to an exact cellSize square.
     */
    public void loadPhotos() {
        // load photo bitmaps for this level
        Resources res = getResources();
        for (int i = 0; i< photoBitmaps.length; i++) {
            Bitmap src = BitmapLoaderFromResource.decodeSampledBitmapFromResourceMemOpt(context, res, (int) photoResIds.get(i), metrics.cellSize, metrics.cellSize, Bitmap.Config.ARGB_8888);

            photoBitmaps[i] = scaleCenterCrop(src, metrics.cellSize, metrics.cellSize);
            if (src != null) src.recycle();
        }
    }


    /**
     * Rebuilds the shuffle list from the positions of non-zero resourceIds; addPhotos uses those
     * positions as fileNames indexes.
     */
    public void makeShuffle() {
        gameState.shuffleList.clear();
        for (int i = 0; i < resourceIds.size(); i++ ) {
            if ((int) resourceIds.get(i) != 0)
                gameState.shuffleList.add(i);
        }
        Collections.shuffle(gameState.shuffleList);
    }


    /**
     * Draws the board.
     */
    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);

        // With no density the bitmaps are drawn at their pixel size, since they are already
        // cellSize square.
        c.setDensity(Bitmap.DENSITY_NONE);

        // draw cards
        for (int x = 0; x < gameState.game.width; x++) {
            for (int y = 0; y < gameState.game.height; y++) {
                // Cell x starts at offsetX + x*(cellSize+gap); in the example column 2 starts at 3
                // + 2*269 = 541.
                int left = metrics.offsetX + x * (metrics.cellSize + metrics.gap);
                int top = metrics.offsetY + y * (metrics.cellSize + metrics.gap);

                // displayedBoard holds -1, -2 or a photo index for each cell.
                Bitmap bitmap = getTileBitmap(gameState.game.displayedBoard[x][y]);
                if (bitmap != null && !bitmap.isRecycled()) {
                    c.drawBitmap(bitmap, left, top, null);
                }
            }
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size change recomputes the geometry and reloads the question, placeholder and
        // photo bitmaps at the new cell size.
        super.onSizeChanged(w, h, oldw, oldh);

        // load bitmaps scaled to current cellSize
        metrics = computeMetrics();

        recycleOverlayBitmaps();
        loadNextUnknownBitmap(gameState.levelCounter);

        // The placeholder is a flat grey square with alpha 150.
        placeholderBitmap = Bitmap.createBitmap(metrics.cellSize, metrics.cellSize, Bitmap.Config.ARGB_8888);
        placeholderBitmap.eraseColor(Color.argb(150, 100, 100, 100));

        loadPhotos();
    }

    /**
     * Recycles the photos and both overlay bitmaps; the arrays and fields still hold them
     * afterwards.
     */
    public void recycleAllBitmaps() {
        for (int i = 0; i < photoBitmaps.length; i++) {
            if (photoBitmaps[i] != null) photoBitmaps[i].recycle();
        }
        recycleOverlayBitmaps();

    }

    /**
     * Recycles the photos and the question tile but keeps the placeholder.
     */
    public void recycleBitmapNextLevel() {
        for (int i = 0; i < photoBitmaps.length; i++) {
            if (photoBitmaps[i] != null) photoBitmaps[i].recycle();
        }

        if (questionBitmap != null) {
            questionBitmap.recycle();
        }
    }


    /**
     * Scales the source to cover the target and crops the overflow evenly from both sides. A
     * 400x300 source into 200x200 gives scale max(0.5, 0.667) = 0.667, a scaled size of 267x200
     * and left = -33, so about 33 px are cut from each side.
     */
    public Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) newWidth / sourceWidth;
        float yScale = (float) newHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        // A null source rect draws the whole bitmap; parts of targetRect outside dest are clipped
        // away.
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * On touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();

        // Only first-finger and extra-finger down events count; the touched pointer is read
        // through getActionIndex.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: break;
            case MotionEvent.ACTION_OUTSIDE: return false;
            default: return false;
        }
        // ignore input when we already requested a timeout (flip current face-down)
        if (gameState.game.isWaitingForTimeout()) {
            return false;
        }

        int touchedX = (int) event.getX(event.getActionIndex());
        // Adding the gap shifts each cell so it owns the gap on its left; in the example a tap at
        // x = 271, inside the gap after column 0, gives (271-3+2)/269 = 1.
        touchedX = touchedX - metrics.offsetX + metrics.gap;  //add gap for center space
        int touchedY = (int) event.getY(event.getActionIndex());
        touchedY = touchedY - metrics.offsetY + metrics.gap;

        // Negative values would truncate toward zero in the division and land on cell 0, so they
        // are rejected first.
        if ((touchedX < 0) || (touchedY < 0)) {
            return false;
        }

        // Determine touch position
        int x = touchedX / (metrics.cellSize  + metrics.gap);
        int y = touchedY / (metrics.cellSize  + metrics.gap);

        // Is it on the game board ?
        if ((x >= gameState.game.width)
                || (y >= gameState.game.height)) {
            // Taps past the last column or row fall outside the board.
            return false;
        }


        //handle first turn
        if (!gameState.game.isStarted()) {
            // start runs on the first tap that lands on the board.
            gameState.game.start();
        }

        // Try to discover the selected tile
        boolean result = gameState.game.click(x, y);
        // result is false when the game rejects the click; then nothing plays, but the view still
        // redraws.
        if (result) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

            // check how to proceed
            if (gameState.game.isWaitingForTimeout()) {
                // A pending timeout means the revealed tiles are flipped back or resolved after
                // the countdown.
                startTimeoutCountdown();
                // Here the score rises only in single-player games, and the name sound is played
                // with false.
                if (gameState.game.wasLastClickIncorrect()) {
                    ((MemoryActivity) context).stopSound();
                    if (sayNames  && gameState.category != MainActivity.CATEGORY_FRUITS) {
                        ((MemoryActivity) context).playSound((String) photoNames.get(gameState.game.gameBoard[x][y]), false);
                    } else if (gameState.category != MainActivity.CATEGORY_FRUITS) {
                        soundManager.playCorrect();
                    } else {
                        soundManager.playClick();
                    }
                    if (gameState.numberOfPlayers == 1) {
                        incrementScore();
                    }
                } else {
                    ((MemoryActivity) context).stopSound();
                    // In this branch the score always rises; outside the fruit category the name
                    // is played with true.
                    if (gameState.category != MainActivity.CATEGORY_FRUITS) {
                        ((MemoryActivity) context).playSound((String) photoNames.get(gameState.game.gameBoard[x][y]), true);
                    } else if (sayNames) {
                        ((MemoryActivity) context).playSound((String) photoNames.get(gameState.game.gameBoard[x][y]), false);
                    } else {
                        soundManager.playCorrect();
                    }

                    incrementScore();
                }
            } else {
                ((MemoryActivity) context).stopSound();
                // With no pending timeout, a name is spoken only when names are on and the
                // category is not fruits; otherwise a click sound plays.
                if (sayNames) {
                    if (gameState.category != MainActivity.CATEGORY_FRUITS) {
                        ((MemoryActivity) context).playSound((String) photoNames.get(gameState.game.gameBoard[x][y]), false);
                    } else {
                        soundManager.playClick();
                    }
                } else {
                    soundManager.playClick();
                }
            }
        }
        invalidate();
        return true;
    }

    public void setSayNames(boolean sayNames) {
        this.sayNames = sayNames;
    }


    /**
     * After 600 ms on the timer thread, the work is posted to the UI thread because it changes
     * game state and redraws the view.
     */
    public void startTimeoutCountdown() {
        timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // switch to UI-Thread
                MemoryView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // afterTimeout resolves the pending tiles; the game then either passes the
                        // turn and redraws or runs the finish sequence.
                        gameState.game.afterTimeout();

                        // redraw required
                        if (!gameState.game.isDone()) {
                            ((MemoryActivity) context).nextPlayer();
                            ((MemoryActivity) context).showActivePlayer();
                            invalidate();
                        } else {
                            onGameFinished();
                        }
                    }
                });
            }
        }, 600); // delay (ms) before the timeout is handled
    }

    /**
     * Pixel layout from computeMetrics, read by onDraw, onTouchEvent and the bitmap loaders.
     */
    static class BoardMetrics {
        int cellSize;
        int gap;
        int totalWidth;
        int totalHeight;
        int offsetX;
        int offsetY;
    }

}
