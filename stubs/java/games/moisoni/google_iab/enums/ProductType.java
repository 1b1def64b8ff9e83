// Stand-in for BillingConnector (com.github.moisoni97:google-inapp-billing), not served by the registry.
package games.moisoni.google_iab.enums;

public enum ProductType {
    INAPP, SUBS, COMBINED
}
