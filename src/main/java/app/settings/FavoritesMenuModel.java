/*
 * Builds the rows of the favourites menu as one mixed list: plain String section titles,
 * ExportImportOption rows and TextItem notes. rebuildItems recomputes the list from the purchase
 * state and RadioManager's favourites, and the adapter and fragment read it by position through
 * getItem and getCount, so positions shift on every rebuild.
 */
package app.settings;

import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.RadioManager;

import app.preferences.ExportImportOption;

import java.util.ArrayList;

public class FavoritesMenuModel {
    private static final FavoritesMenuModel INSTANCE = new FavoritesMenuModel();
    /**
     * Raw list; the class of each element decides how the adapter binds that row.
     */
    private ArrayList items =  new ArrayList<>();
    public FavoritesMenuModel(){
        rebuildItems();
    }
    public static FavoritesMenuModel getInstance(){return INSTANCE;}
    public class TextItem{
        String text;
        TextItem(String text){
            this.text = text;
        }
    }
    public void rebuildItems(){
        // CLEAR
        items.clear();
        //TITLE
        items.add("EXPORTAR / IMPORTAR FAVORITOS");
        items.add(new ExportImportOption(0));
        items.add(new ExportImportOption(1));
        items.add(new ExportImportOption(2));
        items.add(new ExportImportOption(3));
        items.add(new ExportImportOption(4));
        // Non-premium users get option 5 and the free-version notice. A premium user with no
        // favourites gets 6 rows: the title and options 0 to 4.
        if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM){
            items.add(new ExportImportOption(5));
            items.add(new TextItem("La versión gratuita permite importar un máximo de 10 emisoras"));
        }
        // QUICK OPTIONS
        boolean hasFavorites =  RadioManager.getInstance().favoriteIds != null &&
                RadioManager.getInstance().favoriteIds.size() > 0;

        // Frequent favourites count only from 10 upward, the same threshold
        // FavoritesTransfer.addFrequentFavorites checks before acting.
        boolean hasFrequent_favorites = RadioManager.getInstance().frequent_favorites != null && RadioManager.getInstance().frequent_favorites.size() >= 10;
        // The quick-actions title appears only when at least one quick option follows it.
        if (hasFavorites || hasFrequent_favorites){
            items.add("ACCIONES RÁPIDAS");
        }
        if (hasFavorites){
            items.add(new ExportImportOption(6));
        }
        if (hasFrequent_favorites){
            items.add(new ExportImportOption(7));
        }
    }
    public Object getItem(int i){
        return items.get(i);
    }
    public int getCount(){
        return items.size();
    }
}
