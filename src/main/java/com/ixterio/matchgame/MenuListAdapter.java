/*
 * Feeds a list from a ListMenu's menuListArray instead of ArrayAdapter's own storage. getCount and
 * getItem read the ListMenu, and getView inflates or reuses a row, caching its image and name
 * views in a ViewHolder tag, then fills them from the matching menu item.
 */
package com.ixterio.matchgame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// MenuList adapter
public class MenuListAdapter extends ArrayAdapter<ListMenu.menuItem> {

    // declaration
    Context context;
    /**
     * The row layout must contain menuListItemImage and menuListItemName.
     */
    int layoutResource;
    /**
     * May be null, in which case getCount reports 0 rows.
     */
    ListMenu listMenu;

    // get menu item according to position
    @Override
    public ListMenu.menuItem getItem(int position) {
        // Positions past the end return null instead of throwing.
        if (listMenu!= null && position < listMenu.menuListArray.size()) {
            return listMenu.menuListArray.get(position);
        } else {
            return null;
        }
    }

    public MenuListAdapter(Context context, int layoutResource, ListMenu listMenu) {
        // No list is passed to the superclass; the overridden getCount and getItem make the
        // ListMenu the data source.
        super(context, layoutResource);
        this.layoutResource = layoutResource;
        this.context = context;
        this.listMenu = listMenu;
    }


    @Override
    public int getCount() {
        return (listMenu != null) ? listMenu.menuListArray.size() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder viewHolder;

        if (convertView == null) { // no recycled view
            // get the root LayoutInflater for the context
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // inflate the item layout into rowView
            rowView = inflater.inflate(layoutResource, null);

            // create ViewHolder
            viewHolder = new ViewHolder();
            viewHolder.imageView = rowView.findViewById(R.id.menuListItemImage);
            viewHolder.nameView = rowView.findViewById(R.id.menuListItemName);

            // The tag carries the holder, so recycled rows skip the findViewById lookups.
            rowView.setTag(viewHolder);
        } else  { // view is recycled
            rowView = convertView;
            viewHolder = (ViewHolder) rowView.getTag();
        }

        // Leaves the row's old contents when the position is past the end of the menu list.
        if (position < listMenu.menuListArray.size()) {
            // set each views values
            viewHolder.imageView.setImageResource(listMenu.menuListArray.get(position).listItemImage);
            viewHolder.nameView.setText(listMenu.menuListArray.get(position).listItemName);
        }

        return rowView;
    }

    // this class has fast access to the menu item views
    static class ViewHolder {
        ImageView imageView;
        TextView nameView;
    }
}
