/*
 * Maps a sort code to its Spanish label. Code 0 gets a different label when favorites is true, and
 * codes other than 0 to 2 return null.
 */
package app.preferences;

public class SortOption {

    public int value;

    public SortOption(int value) {
        this.value = value;
    }

    public String getSortName(boolean favorites) {
        switch (value) {
            case 0:
                if (favorites) {
                    return "Personalizado";
                } else {
                    return "Por defecto";
                }
            case 1:
                return "Alfabético";
            case 2:
                return "Alfabético invertido";
        }
        return null;
    }
}
