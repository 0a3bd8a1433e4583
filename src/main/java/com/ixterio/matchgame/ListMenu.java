/*
 * Builds the main menu's entries in a fixed order, each pairing a drawable id with a name read
 * from the resources. removeItem lets a caller drop an entry by its drawable id.
 */
package com.ixterio.matchgame;

import android.content.Context;

import java.util.ArrayList;

/**
 * The items of the main menu: a drawable, which MainActivity dispatches on, and a name.
 */
public class ListMenu {

    /**
     * The order of the add calls is the order of the menu.
     */
    public ArrayList<menuItem> menuListArray = new ArrayList<>();
    private final Context context;

    public ListMenu(Context context) {
        this.context = context;
        add(R.drawable.menu_buttons_flag, R.string.menuLanguage);
        add(R.drawable.menu_buttons_pronunciation, R.string.menuPronunciation);
        add(R.drawable.menu_buttons_share, R.string.menuShare);
        add(R.drawable.menu_buttons_removeads, R.string.menuRemoveAds);
        add(R.drawable.menu_buttons_more, R.string.menuMoreApps);
        add(R.drawable.menu_buttons_termofuse, R.string.menuTermsOfUse);
        add(R.drawable.menu_buttons_message, R.string.menuMessage);
        add(R.drawable.menu_buttons_hand, R.string.menuRate);
    }

    private void add(int image, int name) {
        menuItem item = new menuItem();
        item.listItemImage = image;
        // The name is resolved once, in the locale of the given context, so a change of language
        // needs a new ListMenu.
        item.listItemName = context.getString(name);
        menuListArray.add(item);
    }

    /**
     * Removes only the first entry with this drawable; without a match, the list is left
     * unchanged.
     */
    void removeItem(int drawableId) {
        for (int i = 0; i < menuListArray.size(); i++) {
            if (menuListArray.get(i).listItemImage == drawableId) {
                menuListArray.remove(i);
                return;
            }
        }
    }

    public static class menuItem {
        public int listItemImage;
        public String listItemName;
    }
}
