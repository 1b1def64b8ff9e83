/*
 * Serves an in-house upgrade promotion as an ad. The constructor inflates its layout and wires
 * both the box and its button to send Shared.kShowPremium as a local broadcast. onAttach reports
 * ready at once, so the rotator shows it with no network load.
 */
package ads;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

public class PremiumAd extends AdBase {
	private View premiumView = null;
	private LinearLayout premiumContainer = null;

	public PremiumAd() {
		super();
		initViews();
	}

	/**
	 * Needs Shared.currentContext and Shared.currentActivity to be set, since both are read here.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) Shared.currentContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		premiumView = inflater.inflate(R.layout.premium_version_layout, null);

		premiumContainer = premiumView.findViewById(R.id.viewPremiunBox);

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
			}
		};

		premiumContainer.setOnClickListener(clickListener);
		Button btUpgrade = premiumView.findViewById(R.id.buUpgrate);
		btUpgrade.setOnClickListener(clickListener);

		// The display width in dp is computed only for the debug log.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		Shared.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
		Log.d("ANUNCIO", "Adview:" + dpWidth);

	}

	@Override
	public View getView() {
		return premiumView;
	}

	@Override
	public void onAttach(final ViewGroup parent) {
		super.onAttach(parent);
		// The listener must be set before attaching, or this call fails with a null reference.
		listener.onAdReady(this);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		premiumView = null;
	}
}
