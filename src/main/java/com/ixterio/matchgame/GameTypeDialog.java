/*
 * Shows one of three button sets in a single layout, chosen by dialogType, and hides the title
 * when the type has none. Each button's index becomes selection before the dialog closes, so the
 * caller reads selection once the dialog is dismissed.
 */
package com.ixterio.matchgame;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Type 1 picks the level (0 easy, 1 medium, 2 hard), type 2 resume (0) or new game (1), type 0 a
 * new game (0). A choice sets selection and dismisses; a cancel leaves 99.
 */
public class GameTypeDialog extends Dialog {

    /**
     * Rows are indexed by dialogType, and a button's place in its row is the value it sets: in row
     * 2, resume_game gives 0.
     */
    private static final int[][] BUTTONS = {{R.id.new_game},
            {R.id.level_easy, R.id.level_medium, R.id.level_hard}, {R.id.resume_game, R.id.new_game}};
    /**
     * 0 means no title, so the title view is hidden.
     */
    private static final int[] TITLES = {0, R.string.chooseLevel, R.string.unfinishedGame};

    /**
     * Stays 99 when the dialog closes without a button, for example through back.
     */
    public int selection = 99;
    public int dialogType;

    public GameTypeDialog(Context context, int theme, int dialogType, int gameType) {
        super(context, theme);
        this.dialogType = dialogType;
        setContentView(R.layout.game_type_dlg);

        TextView title = findViewById(R.id.gameTypeTitle);
        if (TITLES[dialogType] == 0) title.setVisibility(View.GONE);
        else title.setText(TITLES[dialogType]);

        for (int i = 0; i < BUTTONS[dialogType].length; i++) {
            final int choice = i;
            View b = findViewById(BUTTONS[dialogType][i]);
            // Only the buttons of the chosen row are made visible; the others keep the visibility
            // from the layout.
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selection = choice;
                    dismiss();
                }
            });
        }
    }
}
