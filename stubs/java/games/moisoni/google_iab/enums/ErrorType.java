// Stand-in for BillingConnector (com.github.moisoni97:google-inapp-billing), not served by the registry.
package games.moisoni.google_iab.enums;

public enum ErrorType {
    CLIENT_NOT_READY, USER_CANCELED, ITEM_ALREADY_OWNED, BILLING_ERROR
}
