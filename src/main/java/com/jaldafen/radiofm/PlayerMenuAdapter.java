/*
 * Feeds the player's overflow popup with menu options. rebuildItems appends MenuOption entries
 * based on flags set beforehand and the premium state, and getView renders each one with its
 * label, icon, enabled state and tint. Clicking a row dismisses the popup and passes the option to
 * the OptionListener. MenuOption itself supplies the labels, icons and tint colours from current
 * player and feature state.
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

import radio.equalizer.EqualizerManager;

import java.util.ArrayList;

public class PlayerMenuAdapter extends BaseAdapter
{
	/**
	 * When true, rebuildItems leaves out the delay option; set through setHideDelay before
	 * building.
	 */
	private boolean hideDelay = false;
    private ArrayList items = new ArrayList();
    private OptionListener listener;
    private Activity activity;
	private ListPopupWindow popup;
    /**
     * Starts false in the constructor; it gates both the import/export and edit-favorites options.
     */
    private boolean showImportExport;
    private LayoutInflater inflater;
	private boolean showEditFavorites = false;

    /**
     * Only stores its arguments; the list stays empty until rebuildItems is called, after the flag
     * setters.
     */
    PlayerMenuAdapter(Activity activity, ListPopupWindow popup, OptionListener itemSelectedListener)
    {
    	this.listener = itemSelectedListener;
	    this.activity = activity;
	    this.popup = popup;
        this.showImportExport = false;
	    this.inflater = activity.getLayoutInflater();
    }

	@Override
	public String getItem(int position) {
        // Returns the option's label, not the option; clicks pass the option itself to the
        // listener.
        return ((MenuOption) items.get(position)).toString();
	}

	/**
	 * Appends without clearing, so each call adds another full set of rows. Order: equalizer,
	 * delay unless hidden, reconnect, favorite toggle, Chromecast only for non-premium users,
	 * styles, anti-cut protection, import/export and then edit favorites when enabled, timer last.
	 * Example: a premium user with default flags gets 7 rows.
	 */
	public void rebuildItems()
	{
		StationLogo station = RadioPlayer.getActiveInstance().currentRadio;
		PurchaseManager purchase = PurchaseManager.getInstance();
		boolean isPremium = purchase.getState() == PurchaseManager.PremiumState.PREMIUM;
		this.items.add(MenuOption.EQUALIZER);
		if (!this.hideDelay) {
			this.items.add(MenuOption.DELAY);
		}
		this.items.add(MenuOption.RECONNECT);
		this.items.add(MenuOption.CHANGE_FAVORITE);
		if (!isPremium) {
			this.items.add(MenuOption.CHROMECAST);
		}
		this.items.add(MenuOption.STYLES);
		this.items.add(MenuOption.ANTICUTS);
		if (this.showImportExport) {
			this.items.add(MenuOption.IMPORT_EXPORT_FAVORITES);
			// Edit favorites is added only when import/export is also shown.
			if (this.showEditFavorites){
				this.items.add(MenuOption.EDIT_FAVORITES);
			}
		}
		this.items.add(MenuOption.TIMER);
	}

	public void setShowEditFavorites(boolean show){
		this.showEditFavorites = show;
	}
	
	public void setShowImportExport(boolean show){
		this.showImportExport = show;
	}
	
	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	/**
	 * Inflates a row only when there is no recycled view and caches its title and icon in a
	 * ViewHolder tag. Because rows are recycled, every visual property changed for one option is
	 * reset here for the others.
	 */
	@Override
	public View getView(
        final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();

            convertView = this.inflater.inflate(R.layout.player_popup_item, null);

            // Rows are at least 50dp tall, converted to pixels for the current display.
            int height = (int)Shared.convertDpToPixel(50f);

            convertView.setMinimumHeight(height);
	        holder.title = (TextView) convertView.findViewById(R.id.title);
	        holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	        convertView.setTag(holder);
        }
	    else
	    {
            holder = (ViewHolder)convertView.getTag();
        }
        // Bound on every call so recycled rows report their current position
        convertView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                PlayerMenuAdapter.this.popup.dismiss();
                PlayerMenuAdapter.this.listener.onItemSelected( (MenuOption) items.get(position));
            }
        });
	    MenuOption item = (MenuOption) this.items.get(position);
	    holder.title.setText(item.toString());
	    holder.icon.setImageDrawable(AppCompatResources.getDrawable(this.activity, ((MenuOption) this.items.get(position)).getIconRes()));
        // Resets the scale since a recycled row may still carry the 0.9 scale of a timer row.
        holder.icon.setScaleX(1);
        holder.icon.setScaleY(1);
	    switch (item)
	    {
		    case TIMER:
                holder.icon.setScaleX(0.9f);
                holder.icon.setScaleY(0.9f);
			    break;

		    case DELAY:
		    case RECONNECT:
		    case CHANGE_FAVORITE:
		    	// Options that act on the current station are disabled while none is selected.
		    	boolean enabled = RadioPlayer.getActiveInstance().currentRadio != null;
                holder.title.setEnabled(enabled);
                holder.icon.setEnabled(enabled);
			    break;
			case EDIT_FAVORITES:
					// Edit favorites is enabled only when at least one favorite id exists.
					boolean enabledFavs = RadioManager.getInstance().favoriteIds.isEmpty() ? false : true;
                    holder.title.setEnabled(enabledFavs);
                    holder.icon.setEnabled(enabledFavs);
			break;
		    default:
		    	// Re-enables the row because a recycled view may come from a disabled option.
		    	holder.title.setEnabled(true);
                holder.icon.setEnabled(true);
			    break;
	    }

	    // Runs after the enabled state is set, because the tint depends on whether the icon is
	    // enabled.
	    ColorStateList tintList = ColorStateList.valueOf(ContextCompat.getColor(Shared.currentContext, ((MenuOption)this.items.get(position)).getTintColorRes(holder.icon.isEnabled())));
	    holder.icon.setImageTintList(tintList);
        return convertView;
    }

  public void setHideDelay(boolean hide) {
    this.hideDelay = hide;
  }

    public interface OptionListener
    {
        void onItemSelected(MenuOption option);
    }

    public class ViewHolder
    {
        private TextView title;
        private ImageView icon;
    }

    public enum MenuOption
    {
        EQUALIZER, DELAY, RECONNECT, CHROMECAST, CHANGE_FAVORITE, STYLES, ANTICUTS, IMPORT_EXPORT_FAVORITES, EDIT_FAVORITES, TIMER;

        /**
         * Disabled rows get the disabled colour. Timer, delay and equalizer turn the active colour
         * while a sleep timer runs, the delay is above zero or any equalizer band is active; all
         * other cases use the primary dark colour, switched to its night variant in night theme.
         */
        public int getTintColorRes(boolean enabled){

            if (!enabled){
	            return R.color.button_color_disabled;
            }

	        int baseColor = R.color.common_primary_dark_color;
	        if (AppSettings.isNightTheme())
	        {
		        baseColor = R.color.common_primary_dark_color_night;
            }

            switch (this) {
                case TIMER:
                    if (SleepTimer.getInstance().running) {
	                    return R.color.button_color_active;
                    }
	                break;
                case DELAY:
                    if (RadioPlayer.getActiveInstance().getDelaySeconds() > 0) {
	                    return R.color.button_color_active;
                    }
	                break;
                case EQUALIZER:
                    if (EqualizerManager.getInstance().hasActiveBands()) {
	                    return R.color.button_color_active;
                    }
	                break;
            }
            return baseColor;
        }

        /**
         * The favorite toggle shows a selected icon only when the current station is a favorite;
         * the equalizer has no case of its own and uses the default icon.
         */
        public int getIconRes() {
            switch (this) {
                case TIMER:
                    return R.drawable.ic_timer3_white;
                case RECONNECT:
                    return R.drawable.ic_reconnect_white;
                case CHANGE_FAVORITE:
                    if (RadioPlayer.getActiveInstance().currentRadio != null && RadioPlayer.getActiveInstance().currentRadio.favorite){
                        return R.drawable.ic_fav_selected_white;
                    }
                    return R.drawable.ic_fav_unselected_white;
                case STYLES:
                    return R.drawable.ic_menu_styles;
                case ANTICUTS:
	                return R.drawable.icon_anticuts;
                case IMPORT_EXPORT_FAVORITES:
	                return R.drawable.ic_backup_white;
	            case EDIT_FAVORITES:
		            return R.drawable.ic_edit_fav_white;
                case CHROMECAST:
                    return R.drawable.ic_cast_off;
                case DELAY:
                    return R.drawable.ic_tv_white;
                default:
	                return R.drawable.ic_equalizer_white_24dp;
            }
        }

        @Override
        public String toString() {
            switch (this) {
                case TIMER:
                    return "Temporizador apagado";
                case RECONNECT:
                    return "Reconectar";
                case CHANGE_FAVORITE:
                    if (RadioPlayer.getActiveInstance().currentRadio != null && RadioPlayer.getActiveInstance().currentRadio.favorite){
                	    return "Eliminar de favoritas";
                    }
                    return "Añadir a favoritas";
                case STYLES:
                    return "Apariencia";
                case ANTICUTS:
	                return "Protección anti-cortes";
	            case EDIT_FAVORITES:
		            return "Editar favoritas";
                case IMPORT_EXPORT_FAVORITES:
	                return "Importar / Exportar";
                case CHROMECAST:
                    return "Chromecast";
                case DELAY:
                    return "Retardo TV";
                case EQUALIZER:
	                return "Ecualizador";
                default:
	                return "Desconocida";
            }
        }
    }
}
