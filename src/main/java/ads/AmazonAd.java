package ads;

/**
 * Abstract and never created; AdRotator.addAd uses its type name only to set
 * AdMobAd.useAmazonBids.
 */
public abstract class AmazonAd extends AdBase {

	public static String getTypeName() {
		return "AmazonBid";
	}

}
