/*
 * Fills a popup list with the three display modes, each row showing the mode's label and a tinted
 * icon. Tapping a row dismisses the popup and then passes that mode to the OnModeSelectedListener
 * given at construction. The nested DisplayMode enum supplies the label, icon and tint for each
 * row. Its tint reads DisplayOptionManager.currentOption, so the mode already in use is drawn in a
 * different color.
 */
package com.jaldafen.radiofm;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;

public class DisplayModeAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Fixed row order of grid, list, expanded list; getItem, getCount and getView all index into
     * it by position, so position 0 is GRID.
     */
    private ArrayList displayModes = new ArrayList<DisplayMode>(Arrays.asList(DisplayMode.GRID, DisplayMode.LIST, DisplayMode.LIST_XL));
    private OnModeSelectedListener listener;
    private LayoutInflater inflater;
    private ListPopupWindow popup;

    /**
     * The popup is kept only so a row click can dismiss it before the listener is told; the
     * inflater comes from the activity.
     */
    DisplayModeAdapter(Activity context, ListPopupWindow popupWindow, OnModeSelectedListener theListener) {
        listener = theListener;
        activity = context;
        popup = popupWindow;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public String getItem(int index) {
        // Returns the mode's display label, not the enum constant.
        DisplayMode mode = (DisplayMode) displayModes.get(index);

        return mode.toString();
    }
    @Override
    public long getItemId(int index) {
        return 0;
    }

    public class ModeViewHolder {
        private TextView label;
        private ImageView icon;
    }

    @Override
    public int getCount() {
        return displayModes.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ModeViewHolder holder;

        // Rows are inflated once and their views cached in a ModeViewHolder stored as the tag;
        // recycled rows read the holder back from the tag.
        if(convertView==null){
            holder=new ModeViewHolder();

            convertView= inflater.inflate(R.layout.popup_menu_item, null);
            // Rows get a minimum height of 50 dp, converted to pixels for the current screen
            // density.
            float height = 50;
            int pixels = (int) Shared.convertDpToPixel(height);
            convertView.setMinimumHeight(pixels);

            holder.label=(TextView)convertView.findViewById(R.id.contextMenuItemTitle);
            holder.icon = (ImageView) convertView.findViewById(R.id.contextMenuItemImage);

            convertView.setTag(holder);
        } else {
            holder=(ModeViewHolder)convertView.getTag();
        }

        // Bound on every call so recycled rows report the mode of their current position
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                listener.onModeSelected((DisplayMode) displayModes.get(position));
            }
        });

        DisplayMode mode = (DisplayMode) displayModes.get(position);

        holder.label.setText(mode.toString());
        holder.icon.setImageDrawable(AppCompatResources.getDrawable(activity, mode.getIconRes()));

        // The tint comes from the color resource chosen by getTextColor, which is how the active
        // mode stands apart from the others.
        ColorStateList colors = ColorStateList.valueOf(ContextCompat.getColor(Shared.currentContext, mode.getTextColor()));
        holder.icon.setImageTintList(colors);

        return(convertView);
    }

    // MARK: Selection listener
    public interface OnModeSelectedListener {
        void onModeSelected(DisplayMode mode);
    }

    public enum DisplayMode {
        LIST, LIST_XL, GRID;

        public int getTextColor() {
            // Starts from the theme's menu text color and swaps in the inactive accent only when
            // this mode matches the current display option, e.g. LIST while
            // DisplayOptionManager.currentOption is LIST.
            int colorId = AppSettings.isNightTheme() ? R.color.menu_text_dark : R.color.menu_text;

            switch (this) {
                case LIST:
                    colorId = DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.LIST ? R.color.damaskus_inactive_dark : colorId;
                    break;
                case LIST_XL:
                    colorId = DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.LIST_XL ? R.color.damaskus_inactive_dark : colorId;
                    break;
                case GRID:
                    colorId = DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID ? R.color.damaskus_inactive_dark : colorId;
                    break;
            }

            return colorId;
        }
        public int getIconRes() {
            int res;

            // LIST has no case of its own and reaches the compact icon through default.
            switch (this) {
                case LIST_XL:
                    res = R.drawable.ic_view_list_xl;
                    break;
                case GRID:
                    res = R.drawable.ic_view_grid;
                    break;
                default:
                    res = R.drawable.ic_view_list_compact;
                    break;
            }

            return res;
        }

        @Override
        public String toString() {
            // These labels are the same strings that DisplayOption.getLabel returns for the
            // matching options.
            switch (this) {
                case LIST:
                    return "Lista";
                case LIST_XL:
                    return "Lista XL";
                case GRID:
                    return "Cuadrícula";
                default:
                    return "";
            }
        }
    }
}
