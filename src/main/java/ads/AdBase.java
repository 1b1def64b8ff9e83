/*
 * Base for ads the rotator shows: subclasses supply their own view and report load success or
 * failure through the listener set before attaching.
 */
package ads;

import android.view.View;
import android.view.ViewGroup;

public abstract class AdBase {
	protected Listener listener;
	private View view;

	public View getView() {
		return view;
	}

	public static String getTypeName() {
		return "";
	}

	protected void setListener(Listener listener) {
		this.listener = listener;
	}

	public void onAttach(ViewGroup parent) {

	}

	public void onHide() {

	}

	public void onShown() {

	}

	interface Listener {
		void onAdReady(AdBase ad);
		void onAdFailed(AdBase ad);
	}
}
