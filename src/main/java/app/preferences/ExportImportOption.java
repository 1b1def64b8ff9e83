/*
 * Maps an integer option code from 0 to 7 to Spanish title text for the favorites export and
 * import actions. Codes 2 and 7 also have a subtitle.
 */
package app.preferences;

import app.settings.FavoritesTransfer;

public class ExportImportOption {
    public int value;

    public ExportImportOption(int value) {
        this.value = value;
    }

    public String getTitle() {
        switch (value) {
            case 0:
                return "Exportar mediante código QR";
            case 1:
                return "Exportar mediante archivo";
            case 2:
                return "Al realizar una nueva importación";
            case 3:
                return "Importar mediante código QR";
            case 4:
                return "Importar mediante archivo";
            case 5:
                return "Desbloquear límite de importación";
            case 6:
                return "Borrar todos los favoritos";
            case 7:
                return "Rellenar favoritos";
        }
        // Any code outside 0 to 7 gives a null title.
        return null;
    }

    public Object getSubtitle() {
        switch (value) {
            case 2:
                // The subtitle for code 2 is read from the FavoritesTransfer singleton on each
                // call, so it follows that object's current state. Codes other than 2 and 7 get
                // null.
                return FavoritesTransfer.getInstance().getRemoveOptionLabel();
            case 7:
                return "Se incluirán tus 10 emisoras más escuchadas";
        }
        return null;
    }
}
