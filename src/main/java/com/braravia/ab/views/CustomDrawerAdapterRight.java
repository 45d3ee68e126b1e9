/*
 * Fills list rows from DrawerItem objects. Each row shows the item's name and is hidden with GONE
 * when the item is not visible. getView inflates the row layout only for a new view and keeps the
 * child views in a holder stored as the view's tag, which later reuse reads back.
 */
package com.braravia.ab.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braravia.obsidian.R;

import java.util.List;

public class CustomDrawerAdapterRight extends ArrayAdapter<DrawerItem> {

    private FragmentActivity context;
    private int layoutResID;
    private List<DrawerItem> drawerItemList;

    public CustomDrawerAdapterRight(FragmentActivity context, int layoutResourceID,
                               List<DrawerItem> listItems) {
        super(context, layoutResourceID, listItems);
        this.context = context;
        this.drawerItemList = listItems;
        this.layoutResID = layoutResourceID;

    }

    /**
     * Changes only the list that getView reads items from; the item count the list asks for still
     * comes from the list given to the superclass constructor.
     */
    public void setList(List<DrawerItem> list){
        this.drawerItemList = list;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        DrawerItemHolder drawerHolder;
        View view = convertView;

        // With a null context, the passed-in view is returned unfilled.
        if(null != context){
            if (view == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                drawerHolder = new DrawerItemHolder();

                view = inflater.inflate(layoutResID, parent, false);
                drawerHolder.itemLayout = view.findViewById(R.id.itemLayout);
                drawerHolder.ItemName = view.findViewById(R.id.drawer_itemName);

                view.setTag(drawerHolder);

            } else {
                // A recycled row already carries its holder, so findViewById runs only when a row
                // is first inflated.
                drawerHolder = (DrawerItemHolder) view.getTag();
            }

            DrawerItem dItem = this.drawerItemList.get(position);

            drawerHolder.ItemName.setText(dItem.getItemName());
            // GONE rather than INVISIBLE, so a hidden item takes no space in the list.
            drawerHolder.itemLayout.setVisibility(dItem.isVisible() ? View.VISIBLE : View.GONE);
        }
        return view;
    }

    private static class DrawerItemHolder {
        LinearLayout itemLayout;
        TextView ItemName;
        ImageView icon;
    }

}
