/*
 * Runs the app's main screen: five bottom-navigation tabs (national, local, favorites,
 * international, settings), each backed by a FragmentStack held in Shared, where the selected
 * tab's stack decides what fills R.id.main_content, the title, the up arrow and the banner. Hosted
 * fragments call back through the many listener interfaces, and those callbacks push fragments
 * with addFragmentAndSelect or remove them with popFragments. Local broadcasts from elsewhere in
 * the app (player active, station list loaded, theme, premium state, timers) reach registered
 * receivers that adjust the UI. onCreate binds the shared RadioPlayer to this layout, starts
 * loading the station list and, depending on PurchaseManager state, sets up ads, the rating prompt
 * and Cast; onDestroy unregisters the receivers and observer that onCreate registers. The static
 * flags isXmlLoaded, isInitialRadioPlayed and isSessionChecked outlive a single instance, so a
 * theme-driven recreate does not repeat start-up work.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.UiModeManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.tapadoo.alerter.Alerter;

import com.jaldafen.radiofm.ads.AppOpenManager;
import com.jaldafen.radiofm.forms.CMFormActivity;
import com.jaldafen.radiofm.help.HelpActivity;
import com.jaldafen.radiofm.player.PlayerService;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationBarItemView;

import ads.AdManager;
import alerts.AlertBuilder;
import dialogs.MessageDialog;
import callbacks.DialogCallback;
import app.preferences.ExportImportOption;
import app.preferences.FontOption;
import app.preferences.PreferenceItem;
import app.preferences.SortOption;
import app.preferences.ThemeOption;
import app.settings.ItemListFragment;
import app.settings.AutoResumeFragment;
import app.settings.AutoSettings;
import app.settings.ChoiceListFragment;
import app.settings.BufferSettingsFragment;
import app.settings.BannerFragment;
import app.settings.CategoryFragment;
import app.settings.CustomStationFragment;
import app.settings.EqualizerFragment;
import app.settings.FavoritesFragment2;
import app.settings.FavoritesTransfer;
import app.settings.FileImporter;
import app.settings.LayoutFragment;
import app.settings.OptionsFragment;
import app.settings.PauseSettings;
import app.settings.PauseTypeFragment;
import app.settings.RadioListFragment;
import app.settings.RadioPickerFragment;
import app.settings.RadioStartAdapter;
import app.settings.SettingsFragment;
import app.settings.SettingsFragment2;
import app.settings.SettingsItem;
import app.settings.SettingsMenuFragment;
import app.settings.SettingsRepository;
import app.settings.TimerFragment;
import app.settings.TimerMenuAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementing every fragment's listener interface lets each hosted fragment call straight back
 * into this activity, which then decides which tab's FragmentStack receives the next screen.
 */
public class MainActivity extends ScaledFontActivity implements RemoteStationFragment.StationListListener, StationListFragment.StationListListener, SettingsFragment.OnSettingClickListener, RadioPickerFragment.OnRadioPickListener, RadioListFragment.OnRadioActionListener, UpdateListener, StationListFragment3.OnStationSelectedListener, GenreManager.GenreListener, FavoritesFragment.FragmentListener, SettingsFragment2.OnSettingSelectedListener, SettingsMenuFragment.MenuListener, CategoryFragment.CategoryListener, OptionsFragment.OnOptionSelectedListener, BannerFragment.OnModeSelectedListener, TimerFragment.OnOptionSelectedListener, app.settings.FavoritesFragment.OnFragmentInteractionListener, CountryListFragment.ListSelectionListener, InternationalFragment.InternationalListener, FavoritesFragment2.OnFavoriteSelectedListener, AutoResumeFragment.PauseChangeListener, PauseTypeFragment.PauseTypeListener, app.settings.StationListFragment2.StationListCallbacks, app.settings.StationListFragment.OnItemSelectedListener, LayoutFragment.LayoutListener
{

	private SearchView searchView;
	private boolean isSearchActive = false;
	private RemoteControlReceiver remoteControlReceiver;
	private ComponentName mediaButtonComponent;
	private AudioManager audioManager;
	private RelativeLayout bannerLayout;
	/**
	 * Pauses local playback in two cases: a Bluetooth connection change whose new state is
	 * STATE_DISCONNECTED while audio is playing, or the system's ACTION_AUDIO_BECOMING_NOISY
	 * event. The receiver is registered in registerMediaReceivers and unregistered in onDestroy.
	 */
	private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED))
			{
				int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);
				if (state == BluetoothAdapter.STATE_DISCONNECTED) {
					// The audioPlayer null check covers a disconnect that arrives while the shared
					// player has no audio player yet, so pauseLocal is only asked to pause
					// something that is actually playing.
					if (RadioPlayer.getActiveInstance().audioPlayer != null && RadioPlayer.getActiveInstance().audioPlayer.isPlaying())
					{
						RadioPlayer.getActiveInstance().pauseLocal();
					}
				}
			}
			// The noisy-audio event pauses without the isPlaying check used for Bluetooth, so
			// pauseLocal is called even when nothing is playing.
			if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
				RadioPlayer.getActiveInstance().pauseLocal();
			}
		}
	};
	RadioLoadThread loadThread = null;
	private boolean isSwitchingTab = false;
	private RelativeLayout adLayout;
	String pageTitle = "";
	private XmlUpdater updateTask;
	private boolean shouldRefreshInternational = false;
	private RelativeLayout loadingLayout;
	private LinearLayout contentLayout;
	private CastContext castContext;
	private SessionManager sessionManager;
	private TipPurchaseManager tipManager = new TipPurchaseManager();
	private CastSession castSession;
	/**
	 * Handles every bottom-tab tap. It records the previous item so a refused selection can be
	 * undone, refreshes the options menu (which reads lastSelectedItemId), and shows the banner to
	 * non-premium users before the chosen category is displayed.
	 */
	private BottomNavigationView.OnNavigationItemSelectedListener bottomNavListener = new BottomNavigationView.OnNavigationItemSelectedListener()
	{
		@Override
		public boolean onNavigationItemSelected(MenuItem item)
		{
			// The previous id is kept only for the FREE branch of the international tab, which
			// puts the selection back where it was.
			int lastId = lastSelectedItemId;
			lastSelectedItemId = item.getItemId();
			// onPrepareOptionsMenu bases its visibility rules on lastSelectedItemId, so the menu
			// is invalidated only after that field has the new value.
			supportInvalidateOptionsMenu();
			if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
			{
				bannerLayout.setVisibility(View.VISIBLE);
			}
			switch (item.getItemId())
			{
				case R.id.bottombar_item_national:
					selectCategoryTab(RadioManager.RadioCategory.NATIONAL, true);
					return true;
				case R.id.bottombar_item_settings:
					// Settings hides the banner again right after the non-premium check above made
					// it visible.
					bannerLayout.setVisibility(View.GONE);
					selectCategoryTab(RadioManager.RadioCategory.SETTINGS, true);
					return true;
				case R.id.bottombar_item_local:
					selectCategoryTab(RadioManager.RadioCategory.LOCAL, true);
					return true;
				case R.id.bottombar_item_favorites:
					// isSelectingFavorites is passed as forceLoad, so a switch started by
					// selectFavoritesTab commits with commitAllowingStateLoss while a normal tap
					// uses commitNow.
					showCategory(RadioManager.RadioCategory.FAVORITE, true, isSelectingFavorites);
					return true;
				case R.id.bottombar_item_other:
					// Access to the international tab depends on the premium state: PREMIUM_FREE
					// sees an interstitial and then the tab, FREE is sent to the premium screen
					// and kept on its old tab, and PREMIUM goes straight to the tab.
					if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM_FREE)
					{
						showInterstitial();
					}
					else if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.FREE)
					{
						openPremium();
						BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
						// Reselecting lastId runs this listener again for that item, which
						// restores lastSelectedItemId and shows that tab; returning false leaves
						// the international item unchecked.
						bottomBar.setSelectedItemId(lastId);
						return false;
					}
					selectCategoryTab(RadioManager.RadioCategory.INTERNATIONAL, true);
					return true;
				default:
					return false;
			}
		}
	};

	/**
	 * Holds the title of the local station list shown on the local tab, or null. It is written by
	 * addFragment and showCategory.
	 */
	public String currentFragmentTag;
	/**
	 * True only during the synchronous setSelectedItemId call inside selectFavoritesTab, so
	 * bottomNavListener can tell that switch apart from a user tap.
	 */
	private boolean isSelectingFavorites = false;

	private BroadcastReceiver mediaStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			"media_connected".equals(intent.getStringExtra("media_connection_status"));
		}
	};

	/**
	 * Static so the selected tab survives a recreate. It is also saved and restored through the
	 * instance-state bundle under "itemIdSelected".
	 */
	private static int lastSelectedItemId;
	/**
	 * Delay in seconds chosen in the delay panel, kept between 0 and 240 by the up and down
	 * buttons and applied to the player by the apply button.
	 */
	private int delaySeconds = 0;
	/**
	 * Becomes true when the first kXMLLoaded broadcast arrives outside a reload, and is cleared in
	 * onDestroy unless a theme change is recreating the activity. While false, onCreate loads and
	 * downloads the station list.
	 */
	private static boolean isXmlLoaded;
	/**
	 * Makes restoreInitialRadio act once; it is reset in onDestroy outside theme changes and
	 * restored from saved state.
	 */
	private static boolean isInitialRadioPlayed;
	/**
	 * Static and never cleared in this class, so countOpenAndShowAds counts one app open per
	 * process.
	 */
	private static boolean isSessionChecked;
	private CarModeReceiver carModeReceiver;
	private BroadcastReceiver timerStartReceiver, timerStopReceiver;
	private InterruptionFilterReceiver interruptionReceiver;
	private VolumeObserver volumeObserver;

	/**
	 * Added to the Cast SessionManager by initCast and removed in onPause.
	 */
	private final SessionManagerListener<Session> castListener = new CastSessionListener();

	/**
	 * Single receiver for all the local broadcasts registered in registerAppReceivers; it branches
	 * on the intent action.
	 */
	private BroadcastReceiver appEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Shared.kPlayerActive)) {
				setPlayerVisible(true);
				// A player becoming active also closes an open search.
				if(isSearchActive) closeSearch();
			} else if (intent.getAction().equals(Shared.kXMLLoaded)) {
				// Once the station list is loaded, the ad rotator is attached to the radio banner
				// container and refreshed. The rest depends on Shared.isReloading: a user-started
				// reload shows a notice and returns to the national tab, while a first load only
				// marks isXmlLoaded.
				RadioManager.getInstance().adRotator.setContainer(adLayout);
				RadioManager.getInstance().adRotator.refresh();
				if (Shared.isReloading)
				{
					Alerter.create(Shared.currentActivity)
							.setTitle("Lista de emisoras actualizada")
							.setIcon(R.drawable.ic_info_outline_white_24px)
							.show();
					BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);

					bottomBar.setSelectedItemId(menuIdForCategory(RadioManager.RadioCategory.NATIONAL));
					selectCategory(RadioManager.RadioCategory.NATIONAL);
					// isReloading is cleared here, which lets onStart resume restoring the initial
					// radio on later starts.
					Shared.isReloading = false;
				} else
				{
					isXmlLoaded = true;
				}
				// restoreInitialRadio acts only when isXmlLoaded is true and no initial radio has
				// played yet, so after a reload this call does nothing.
				restoreInitialRadio();
			} else if (intent.getAction().equals(Shared.kChangedTheme))
			{
				// Theme change: Shared.themeInt is recomputed from the night-theme preference and
				// isChangingTheme is set before recreate(). The next instance reads that flag,
				// skips billing, ads and open counting, and opens on the settings tab.
				boolean useNightTheme = Shared.preferences().getBoolean("night-theme", false);
				if (useNightTheme)
				{
					Shared.themeInt = AppSettings.getInstance().getDarkTheme().getStyleResId();
				}
				else
				{
					Shared.themeInt = R.style.AppTheme;
				}
				Shared.isChangingTheme = true;
				recreate();
			} else if (intent.getAction().equals(Shared.kShowPremium)) {
				openPremium(intent.getExtras());
			} else if (intent.getAction().equals(Shared.kPremiumChanged)) {
				// Premium gains start Cast and hide the banner. Any other state drops the Cast
				// references and shows the banner again. The menu is rebuilt either way because
				// several items depend on the premium state.
				if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
				{
					hideBannerIfPremium();
					initCast();
				}
				else
				{
					releaseCast();
					showBannerIfNotPremium();
				}
				invalidateOptionsMenu();
			} else if (intent.getAction().equals(Shared.kRadioStop)) {
				// The top fragment of the current tab is cast to BaseListFragment, and its adapter
				// is told the data changed so the rows redraw after playback stops.
				BaseListFragment fragment = (BaseListFragment) currentFragments().peek();
				if (fragment != null)
				{
					if (fragment.getAdapter() != null)
					{
						fragment.getAdapter().notifyDataSetChanged();
						Log.d("ADAPTER", "RESUME-APP");
					}
				}
			} else if (intent.getAction().equals(Shared.kShowInterstitial)) {
				showInterstitial();
			} else if (intent.getAction().equals(Shared.kUpdateStyles))
			{
				RadioPlayer.getActiveInstance().applyTextSizes();
				invalidateOptionsMenu();
			} else if (intent.getAction().equals(Shared.kShowBannerEmptyFavoritesChanged))
			{
				// A missing "show" extra counts as true, so the banner is shown.
				boolean shouldShow = intent.getBooleanExtra("show", true);
				if (shouldShow)
				{
					showBanner();
				} else
				{
					hideBanner();
				}
			} else if (intent.getAction().equals("display_option_changed") && !Shared.isSearching)
			{
				invalidateOptionsMenu();
			}
		}
	};

	/**
	 * Unlike showBannerIfNotPremium, this ignores the premium state.
	 */
	private void showBanner()
	{
		bannerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Bridges Cast session callbacks to RadioPlayer's cast-connected flag. Started and resumed set
	 * it true; ending, ended, suspended and both failures set it false; starting and resuming only
	 * show a status or log.
	 */
	private class CastSessionListener implements SessionManagerListener<Session>
	{
		private String logTag = "SESSION";
		@Override
		public void onSessionEnding(Session sessionAnterior) {
			// The cast to CastSession selects the typed overload below. Without it the call would
			// resolve to this same method and recurse.
			onSessionEnding((CastSession)sessionAnterior);
		}

		@Override
		public void onSessionResumeFailed(Session sessionAnterior, int error) {
			onSessionResumeFailed((CastSession)sessionAnterior, error);
		}

		@Override
		public void onSessionEnded(Session sessionAnterior, int error) {
			onSessionEnded((CastSession)sessionAnterior, error);
		}

		@Override
		public void onSessionResumed(Session session, boolean wasSuspended) {
			onSessionResumed((CastSession)session, wasSuspended);
		}

		@Override
		public void onSessionSuspended(Session session, int reason) {
			onSessionSuspended((CastSession)session, reason);
		}

		@Override
		public void onSessionStarted(Session session, String sessionId) {
			onSessionStarted((CastSession)session, sessionId);
		}

		@Override
		public void onSessionStartFailed(Session session, int error) {
			onSessionStartFailed((CastSession)session, error);
		}

		@Override
		public void onSessionStarting(Session session) {
			onSessionStarting((CastSession)session);
		}

		@Override
		public void onSessionResuming(Session session, String sessionId) {
			onSessionResuming((CastSession)session, sessionId);
		}

		public void onSessionEnded(CastSession session, int error) {
			Log.d(logTag, "Ended");
			RadioPlayer.getActiveInstance().setCastConnected(false);
		}

		public void onSessionResumed(CastSession session, boolean wasSuspended) {
			Log.d(logTag, "Resumed");
			RadioPlayer.getActiveInstance().setCastConnected(true);
		}

		public void onSessionEnding(CastSession session) {
			Log.d(logTag, "Ending");
			RadioPlayer.getActiveInstance().setCastConnected(false);
		}

		public void onSessionResuming(CastSession session, String sessionId) {
			Log.d(logTag, "Resuming " + sessionId);
		}

		public void onSessionStarted(CastSession session, String sessionId) {
			Log.d(logTag, "Started " + sessionId);
			RadioPlayer.getActiveInstance().setCastConnected(true);
		}

		public void onSessionStartFailed(CastSession session, int error) {
			Log.d(logTag, "Failed");
			RadioPlayer.getActiveInstance().showStatusText("Error al conectar", 5L);
			RadioPlayer.getActiveInstance().setCastConnected(false);
		}

		public void onSessionStarting(CastSession session) {
			RadioPlayer.getActiveInstance().showStatusText("Conectando con el dispositivo remoto...");
			Log.d(logTag, "Starting");
		}

		public void onSessionSuspended(CastSession session, int reason) {
			Log.d(logTag, "Suspended");
			RadioPlayer.getActiveInstance().setCastConnected(false);
		}

		public void onSessionResumeFailed(CastSession session, int error) {
			Log.d(logTag, "Failed " + error);
			RadioPlayer.getActiveInstance().showStatusText("Error al conectar", 5L);
			RadioPlayer.getActiveInstance().setCastConnected(false);
		}
	}

	/**
	 * Used when the user taps the tab that is already shown and its stack has one entry: a
	 * BaseListFragment on top reloads its data through onRefresh, and a null stack is ignored.
	 */
	private void resumeFragment(FragmentStack fragments)
	{
		if (fragments == null) return;
		if (fragments.peek() instanceof BaseListFragment)
		{
			BaseListFragment list = (BaseListFragment) fragments.peek();
			list.onRefresh();
		}
	}

	/**
	 * The form type is sent to CMFormActivity by its enum name under EXTRA_FORM_TYPE.
	 */
	private void openForm(CMFormActivity.FormType type)
	{
		Intent intent = new Intent(this, CMFormActivity.class);
		intent.putExtra(CMFormActivity.EXTRA_FORM_TYPE, type.name());
		this.startActivity(intent);
	}

	private void openProblemForm()
	{
		openForm(CMFormActivity.FormType.PROBLEM);
	}

	private void openNotFoundForm()
	{
		openForm(CMFormActivity.FormType.CANTFIND);
	}

	private void openNotWorkingForm()
	{
		openForm(CMFormActivity.FormType.STATIONNOTWORKING);
	}


	/**
	 * Used when the current tab is tapped again with pages pushed on it. The content view is
	 * replaced by the stack's root fragment but the stack entries are not popped here; a
	 * RefreshTask receives the same stack after 200 ms.
	 */
	private void showPreviousFragment()
	{
		closeSearch();
		final FragmentStack fragments = currentFragments();
		if (fragments.count() > 1)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.animator.fade_out, R.animator.fade_in);
			transaction.replace(R.id.main_content, fragments.getRoot());
			transaction.disallowAddToBackStack();
			transaction.commit();

			Timer timer = new Timer();
			timer.schedule(new RefreshTask(this, fragments), 200);
		}
	}

	private void showConnectionProblemsDialog()
	{
		MessageDialog dialog = new MessageDialog(this, "Problemas de conexi\u00f3n", "Si no escuchas ninguna emisora puede ser un problema de tu conexi\u00f3n (puedes cambiar entre WiFi y 4G/5G para descartarlo) o bien podr\u00eda estar causado por un conflicto causado por sistema operativo. Este \u00faltimo es el caso m\u00e1s habitual, y la forma de solucionarlo es muy simple: apaga por completo el dispositivo, enci\u00e9ndelo, abre la app y prueba de nuevo a conectar con las emisoras.\n\nSi el problema persiste tras el reinicio, cont\u00e1ctanos, por favor.");
		// The contact button opens the form of type STATIONSNOTWORKING; the close callback does
		// nothing.
		dialog.setButtons("Contacto", new DialogCallback()
				{
					@Override
					public void onClick()
					{
						openForm(CMFormActivity.FormType.STATIONSNOTWORKING);
					}
				},
				"Cerrar", new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				},
				null, null);
	}

	private void openSuggestionsForm()
	{
		openForm(CMFormActivity.FormType.SUGGESTIONS);
	}

	/**
	 * The banner is hidden on the settings stack and on the national stack once a page sits above
	 * its root; every other case goes through the premium check. Example: national stack with 2
	 * entries gives hidden; after a pop back to 1 entry, a free user sees it again.
	 */
	private void updateBannerVisibility(FragmentStack fragments)
	{
		if(fragments == Shared.settingsFragmentsController || (fragments == Shared.nationalFragmentsController && fragments.count() > 1))
		{
			hideBanner();
		}
		else
		{
			showBannerIfNotPremium();
		}
	}

	private void shareApp()
	{
		Intent intent = new Intent(Shared.currentContext, ShareActivity.class);
		startActivity(intent);
	}

	private void hideBannerIfPremium()
	{
		// The null check allows calls before setContentView has bound bannerLayout.
		if(bannerLayout != null && PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			bannerLayout.setVisibility(View.GONE);
		}
	}

	private void openAbout()
	{
		Intent intent = new Intent(Shared.currentContext, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Hides each menu item in the list. Entries can be null because Menu.findItem returns null for
	 * ids the inflated menu lacks.
	 */
	private void hideMenuItems(ArrayList items)
	{
		for (Object obj : items)
		{
			MenuItem item = (MenuItem) obj;
			if(item != null)
				item.setVisible(false);
		}
	}

	private void showBannerIfNotPremium()
	{
		if(bannerLayout != null && PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			bannerLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Runs when genres arrive. It updates the genre list only when the international tab's top
	 * fragment is a StationListFragment3, but always clears shouldRefreshInternational so a later
	 * genre callback does not refresh again.
	 */
	private void resetInternationalFragment()
	{
		Fragment fragment = Shared.internationalFragmentsController.peek();
		if (fragment instanceof StationListFragment3)
		{
			StationListFragment3 list = (StationListFragment3) fragment;
			list.updateVisibility();
			list.setProgressVisible(false);
		}
		shouldRefreshInternational = false;
	}

	private void showAndroid11Alert()
	{
		// Shown at most once: the flag is written right after the dialog is set up, so it counts
		// as shown whether or not the user taps a button.
		boolean shown = Shared.preferences().getBoolean("android11_alert_showed", false);
		if (shown) return;
		// Title and message come from the Android 13 strings on TIRAMISU and newer, otherwise from
		// the Android 11 strings.
		int titleId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? R.string.android13_alert_title : R.string.android11_alert_title;
		int messageId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? R.string.android13_alert_message : R.string.android11_alert_message;
		MessageDialog dialog = new MessageDialog(this, getString(titleId), getString(messageId));
		dialog.setButtons(getString(R.string.android11_alert_more_info), new DialogCallback()
				{
					@Override
					public void onClick()
					{
						String url = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "https://vendor.example/android-13-bateria/" : "https://www.vendor.example/android-segundo-plano/";
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(url));
						startActivity(browserIntent);
					}
				}, null, null, getString(R.string.android11_alert_close), new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				});

		// commit() writes synchronously, so the flag is on disk before onCreate goes on.
		SharedPreferences.Editor editor = Shared.preferencesEditor();
		editor.putBoolean("android11_alert_showed", true);
		editor.commit();
	}

	/**
	 * Fetches the shared CastContext and attaches castListener. It runs from onCreate and onResume
	 * for premium users and when premium is gained; onPause removes the listener.
	 */
	private void initCast()
	{
		castContext = CastContext.getSharedInstance(this);
		sessionManager = CastContext.getSharedInstance(this).getSessionManager();
		if (sessionManager != null) {
			sessionManager.addSessionManagerListener(castListener);
		}
	}

	private void showAudioAdsDialog()
	{
		// Offers the contact form or a close button that does nothing.
		new MessageDialog(this, getString(R.string.audio_ads_title), getString(R.string.audio_ads_message)).setButtons(getString(R.string.contact_button), new DialogCallback()
				{
					@Override
					public void onClick()
					{
						openContactForm();
					}
				},
				"Cerrar", new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				},
				null, null);
	}

	private void showAudioCutsDialog()
	{
		new MessageDialog(this, getString(R.string.audio_cuts_title), getString(R.string.audio_cuts_message)).setButtons("OK", new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				},
				getString(R.string.contact_button), new DialogCallback()
				{
					@Override
					public void onClick()
					{
						openProblemForm();
					}
				},
				null, null);
	}

	/**
	 * One receiver instance is registered for entering and for leaving car mode.
	 * Context.unregisterReceiver removes all of its filters, so the single call in onDestroy
	 * undoes both registrations.
	 */
	private void registerCarModeReceiver()
	{
		carModeReceiver = new CarModeReceiver();
		registerReceiver(carModeReceiver, new IntentFilter(UiModeManager.ACTION_ENTER_CAR_MODE));
		registerReceiver(carModeReceiver, new IntentFilter(UiModeManager.ACTION_EXIT_CAR_MODE));
	}

	private void showBackgroundCutsDialog()
	{
		MessageDialog dialog = new MessageDialog(this, getString(R.string.background_cuts_title), getString(R.string.background_cuts_message));
		dialog.setButtons(getString(R.string.background_cuts_configure), new DialogCallback()
				{
					@Override
					public void onClick()
					{
						Shared.showConfigurationWebpage();
					}
				},
				getString(R.string.background_cuts_close), new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				}, null, null);
	}

	private void registerMediaReceivers()
	{
		// Headset plug events go to a RemoteControlReceiver; Bluetooth connection changes and
		// noisy-audio events go to bluetoothReceiver.
		remoteControlReceiver = new RemoteControlReceiver();
		IntentFilter remoteFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(remoteControlReceiver, remoteFilter);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(this.bluetoothReceiver, intentFilter);
	}

	private void showDontHearDialog()
	{
		new MessageDialog(this, getString(R.string.dont_hear_title), getString(R.string.dont_hear_message)).setButtons("OK", new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				},
				getString(R.string.contact_button), new DialogCallback()
				{
					@Override
					public void onClick()
					{
						openProblemForm();
					}
				}, null, null);
	}

	private void loadAds()
	{
		AdManager.getInstance();
	}

	private void showBatteryAlert()
	{
		Shared.showAlertOptimizedBattery(false);
	}

	/**
	 * Chooses the first tab in three cases. After a theme change: system-bar contrast and the
	 * settings tab. On a first load: the stored start category, unless a widget asked for another
	 * one. On a recreate with saved state and the list already loaded: Shared.currentCategory is
	 * shown again and the loading screen is hidden.
	 */
	private void setupInitialScreen(final Bundle savedInstanceState)
	{
		final BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
		if (Shared.isChangingTheme)
		{
			View rootView = getWindow().getDecorView();
			if(!AppSettings.isNightTheme())
			{
				// A light theme needs dark status-bar icons; a value of 0 clears that flag for the
				// night theme.
				rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
			else
			{
				rootView.setSystemUiVisibility(0);
			}
			// Selecting the item runs bottomNavListener, which is what actually shows the
			// category.
			bottomBar.setSelectedItemId(menuIdForCategory(RadioManager.RadioCategory.SETTINGS));
			Shared.isChangingTheme = false;

		} else if (!isXmlLoaded)
		{
			SharedPreferences pref = Shared.preferences();
			// The start category defaults to NATIONAL when nothing is stored. Example: a stored
			// LOCAL code with Shared.openCategory set to FAVORITE from a widget opens favorites,
			// and openCategory is then cleared so it is used only once.
			int firstCategoryStored = pref.getInt(Shared.preferencesInitialScreen, RadioManager.RadioCategory.NATIONAL.getCode());
			RadioManager.RadioCategory category = RadioManager.RadioCategory.fromCode(firstCategoryStored);

			RadioManager.RadioCategory openCategory = Shared.openCategory;
			if (openCategory != null)
			{
				category = openCategory;
				Shared.openCategory = null;
			}
			bottomBar.setSelectedItemId(menuIdForCategory(category));

			if (Shared.isReloading)
			{
				Shared.isReloading = false;
			}
			// The sleep timer starts only on this first-load path, not after theme changes or
			// restores.
			SleepTimer.getInstance().startTimer();
		} else
		{
			if (savedInstanceState != null)
			{
				Log.d("SAVEDINSTANCE", "Pasa");
				if (Shared.currentCategory != null)
				{
					selectCategory(Shared.currentCategory);
				}
				loadingLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showRadioLostDialog()
	{
		new MessageDialog(this, getString(R.string.radio_lost_title), getString(R.string.radio_lost_message)).setButtons(getString(R.string.radio_lost_button), new DialogCallback()
				{
					@Override
					public void onClick()
					{

					}
				},
				null, null, null, null);
	}

	/**
	 * Called before super.onCreate and setContentView so setTheme affects the inflated layout.
	 * AppCompat's own night mode is forced off, so the choice comes only from the night-theme
	 * preference, and the system UiModeManager is set to match.
	 */
	private void applyTheme()
	{
		UiModeManager uiModeManager = (UiModeManager) this.getSystemService(Context.UI_MODE_SERVICE);
		AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

		boolean useNightTheme = Shared.preferences().getBoolean("night-theme", false);
		if (useNightTheme)
		{
			Shared.themeInt = AppSettings.getInstance().getDarkTheme().getStyleResId();
			uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_YES);
		}
		else
		{
			Shared.themeInt = R.style.AppTheme;
			uiModeManager.setNightMode(UiModeManager.MODE_NIGHT_NO);
		}
		setTheme(Shared.themeInt);
	}

	private void showScreenOffDialog()
	{
		new MessageDialog(this, "Pantalla apagada", "Si la se\u00f1al se corta nada m\u00e1s apagar la pantalla, ocurre por una limitaci\u00f3n err\u00f3nea del sistema operativo sobre la app. Para solucionarlo, reinicia tu m\u00f3vil apag\u00e1ndolo y encendi\u00e9ndolo. Si el problema contin\u00faa, prueba desinstalando y reinstalando la app. Si esto no lo resuelve, no dudes en contactarnos para asistencia adicional.").setButtons("Ok", new DialogCallback()
				{
					@Override
					public void onClick()
					{

					}
				}, null, null, null, null);
	}

	HandlerThread xmlHandlerThread;
	/**
	 * Loads the bundled station list on a background HandlerThread while the action bar is hidden.
	 * An existing worker is first asked to quit safely; when HandlerThread.quitSafely returns
	 * false the method returns without starting a new load.
	 */
	private void loadLocalXml()
	{
		MainActivity activity = this;
		if (xmlHandlerThread != null)
		{
			if (!xmlHandlerThread.quitSafely())
			{
				return;
			}
		}

		// THREAD_PRIORITY_BACKGROUND keeps the parsing from competing with the UI thread.
		xmlHandlerThread = new HandlerThread("load-local-xml", Process.THREAD_PRIORITY_BACKGROUND);
		xmlHandlerThread.start();
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				getSupportActionBar().hide();
			}
		});

		// Handler.post accepts any Runnable. The Thread object is used only as that Runnable and
		// is never started, so the work runs on xmlHandlerThread's looper.
		new Handler(xmlHandlerThread.getLooper()).post(new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				RadioManager manager = RadioManager.getInstance();
				manager.loadLocalXML();

				// When loadLocalXML returns, the action bar comes back and the loading layout
				// gives way to the content layout, on the UI thread.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						getSupportActionBar().show();
						loadingLayout.setVisibility(View.GONE);
						contentLayout.setVisibility(View.VISIBLE);
					}
				});
			}
		}));
	}

	private void showId3Warning()
	{
		new MessageDialog(this, "Advertencia", "La informaci\u00f3n ID3 (artista y canci\u00f3n, nombre del programa, informaci\u00f3n\u2026) la proporcionan las emisoras y en algunas ocasiones puede no coincidir con lo que est\u00e1s escuchando. Si hubiera alg\u00fan error al mostrar esta informaci\u00f3n, es completamente ajeno a la aplicaci\u00f3n, nosotros te mostramos la informaci\u00f3n que la emisora transmite.\n\nPor otra parte, hay un porcentaje bajo de emisoras que no env\u00edan de forma estandarizada sus datos y en ese caso, tampoco podemos mostrarlos.").setButtons("Ok", new DialogCallback()
				{
					@Override
					public void onClick()
					{

					}
				}, null, null, null, null);
	}

	/**
	 * Returns the MD5 digest of the input's default-charset bytes as lower-case hex, two digits
	 * per byte. Each byte is masked with 0xFF to undo sign extension and padded to two digits.
	 * Example: byte 0x0A gives "a", padded to "0a"; byte -1 becomes 255 and gives "ff". If MD5 is
	 * not available it logs and returns an empty string.
	 */
	public final static String md5Hex(String input)
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(input.getBytes());
			byte messageDigest[] = digest.digest();
			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e)
		{
			Log.d("HOLA", e.getMessage());
			return "";
		}
	}

	private void openAndroidAutoSettings()
	{
		// ANDROID_AUTO settings are pushed onto whichever tab is shown, unlike the screens below
		// that target the settings stack directly.
		app.settings.StationListFragment fragment = app.settings.StationListFragment.newInstance();
		addFragmentAndSelect(currentFragments(), fragment, (new SettingsItem(SettingsItem.SettingsOption.ANDROID_AUTO)).getTitle());
		invalidateOptionsMenu();
	}

	/**
	 * Maps a category to its bottom-bar item. Categories without a tab, such as LANGUAGES,
	 * COUNTRIES or SHOUTCAST, fall back to the national item.
	 */
	private int menuIdForCategory(RadioManager.RadioCategory category)
	{
		switch (category)
		{
			case NATIONAL:
				return R.id.bottombar_item_national;
			case INTERNATIONAL:
				return R.id.bottombar_item_other;
			case LOCAL:
				return R.id.bottombar_item_local;
			case FAVORITE:
				return R.id.bottombar_item_favorites;
			case SETTINGS:
				return R.id.bottombar_item_settings;
		}
		return R.id.bottombar_item_national;
	}

	private void showAppOpenAd()
	{
		// Nothing happens when the application holds no AppOpenManager.
		AppOpenManager manager = MyApplication.appOpenManager;
		if (manager != null)
		{
			manager.loadAd();
		}
	}

	/**
	 * Opens the Play Store subscriptions page filtered to this package. If no activity can handle
	 * the view intent, the ActivityNotFoundException is swallowed and nothing is shown.
	 */
	private void openSubscriptions()
	{
		try {
			String packageName = getApplicationContext().getPackageName();
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/account/subscriptions?package=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
		}
	}

	private void openBufferTest()
	{
		Fragment fragment = BufferSettingsFragment.newInstance();
		addFragmentAndSelect(currentFragments(), fragment, (new SettingsItem(SettingsItem.SettingsOption.BUFFER_OPTIONS)).getTitle());
		invalidateOptionsMenu();
	}

	/**
	 * Plays the start-up station chosen in settings, once and only after the station list has
	 * loaded. LAST reads the id of the last played radio, RADIO reads the id the user picked, and
	 * any other option leaves the id null.
	 */
	private void restoreInitialRadio()
	{
		String radioId = null;
		if (!isInitialRadioPlayed && isXmlLoaded)
		{
			SharedPreferences pref = Shared.preferences();
			int storedType = pref.getInt(Shared.preferencesInitialRadioType, RadioStartAdapter.StartOption.NONE.getValue());
			RadioStartAdapter.StartOption startType = RadioStartAdapter.StartOption.fromValue(storedType);
			if (startType == RadioStartAdapter.StartOption.LAST)
			{
				radioId = pref.getString(Shared.preferencesInitialLastRadioId, null);
				Log.d("INITIAL", "Last: " + radioId);
			}
			else if (startType == RadioStartAdapter.StartOption.RADIO)
			{
				radioId = pref.getString(Shared.preferencesInitialRadioId, null);
				Log.d("INITIAL", "Id: " + radioId);
			}
			// An id that no longer matches a station plays nothing, but isInitialRadioPlayed is
			// still set below, so there is no retry until onDestroy clears the flag.
			if (radioId != null)
			{
				StationLogo radio = RadioManager.getInstance().getRadioWithId(radioId);
				if (radio != null)
					RadioPlayer.getActiveInstance().selectRadio(radio);
			}
			isInitialRadioPlayed = true;
		}
	}

	private void showConsent()
	{
		// Shows the ads consent form again from the settings entry.
		ConsentManager manager = ConsentManager.getInstance();
		manager.showConsentFormForActivity(this);

		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		md5Hex(androidId).toUpperCase();
	}

	/**
	 * Pops one entry and shows the new top with a fade. If the stack is empty afterwards, the
	 * content view is left as it was. The FragmentManager back stack is not used; the
	 * FragmentStack is the only navigation history.
	 */
	private void popFragment(FragmentStack fragments)
	{
		if (fragments == null) return;
		fragments.pop();
		Fragment toLoad = fragments.peek();
		if (toLoad != null)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.animator.fade_out, R.animator.fade_in);
			transaction.replace(R.id.main_content, toLoad);
			transaction.disallowAddToBackStack();
			transaction.commit();
		}
	}

	/**
	 * Offers list, large list and grid display modes in a 250 dp popup anchored to the options
	 * action view. The choice goes to DisplayOptionManager.
	 */
	private void showViewOptionsPopup()
	{
		ListPopupWindow popup = new ListPopupWindow(this);
		popup.setWidth((int) Shared.convertDpToPixel(250));
		popup.setModal(true);
		popup.setAnchorView(findViewById(R.id.action_options));

		DisplayModeAdapter adapter = new DisplayModeAdapter(this, popup, new DisplayModeAdapter.OnModeSelectedListener()
		{
			@Override
			public void onModeSelected(DisplayModeAdapter.DisplayMode mode)
			{
				switch (mode)
				{
					case LIST:
						DisplayOptionManager.setDisplayOption(DisplayOptionManager.DisplayOption.LIST);
						break;
					case LIST_XL:
						DisplayOptionManager.setDisplayOption(DisplayOptionManager.DisplayOption.LIST_XL);
						break;
					case GRID:
						DisplayOptionManager.setDisplayOption(DisplayOptionManager.DisplayOption.GRID);
						break;
					default:
						break;
				}
			}
		});

		popup.setAdapter(adapter);
		popup.show();
	}

	/**
	 * Switches to favorites through the bottom bar with isSelectingFavorites raised only for that
	 * synchronous listener call. The favorites root is then told to show the user's own favorites.
	 * The root is assumed to be a FavoritesFragment.
	 */
	public void selectFavoritesTab()
	{
		isSelectingFavorites = true;
		BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
		bottomBar.setSelectedItemId(menuIdForCategory(RadioManager.RadioCategory.FAVORITE));
		isSelectingFavorites = false;

		if (Shared.favoritesFragmentsController == null || Shared.favoritesFragmentsController.isEmpty()) return;
		FavoritesFragment fragment = (FavoritesFragment) Shared.favoritesFragmentsController.getRoot();
		fragment.selectType(RadioManager.RadioCategory.FAVORITE);
	}

	private void openBufferOptions()
	{
		BannerFragment fragment = BannerFragment.newInstance();
		addFragmentAndSelect(currentFragments(), fragment, (new SettingsItem(SettingsItem.SettingsOption.BUFFER_OPTIONS)).getTitle());
		invalidateOptionsMenu();
	}

	/**
	 * Runs once per process and only for non-premium users, and persists an open counter. The
	 * counter modulo 3 picks the action: 1 shows an app-open ad, 2 shows the first-screen premium
	 * offer when allowed (else an ad), 0 shows nothing. Example: stored 4 becomes 5, 5 % 3 = 2, so
	 * the premium screen appears if canShowFirstScreenPremium allows it.
	 */
	private void countOpenAndShowAds()
	{
		if (isSessionChecked)
		{
			return;
		}
		isSessionChecked = true;

		if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			long timesOpened = Shared.preferences().getLong(Shared.kTimesOpened, 0) + 1;
			long moment = timesOpened % 3;
			if (moment == 2)
			{
				if (Shared.canShowFirstScreenPremium())
				{
					openFirstScreenPremium();
				}
				else
				{
					showAppOpenAd();
				}
			}
			else if (moment == 1)
			{
				showAppOpenAd();
			}
			SharedPreferences.Editor editor = Shared.preferencesEditor();
			editor.putLong(Shared.kTimesOpened, timesOpened);
			editor.commit();
		}
	}

	private void openCustomRadios()
	{
		Fragment fragment = app.settings.StationListFragment2.newInstance();
		addFragmentAndSelect(currentFragments(), fragment, "Mis emisoras");
		invalidateOptionsMenu();
	}

	private void showFullscreenAdsDialog()
	{
		new MessageDialog(this, getString(R.string.fullscreen_ads_title), getString(R.string.fullscreen_ads_message)).setButtons(getString(R.string.fullscreen_ads_premium), new DialogCallback()
				{
					@Override
					public void onClick()
					{
						openPremium();
					}
				},
				null, null, getString(R.string.fullscreen_ads_close), new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				});
	}

	/**
	 * Uses currentFragments(), so opened from the player menu it stacks on the shown tab and
	 * opened from settings it stacks on settings.
	 */
	private void openEqualizer()
	{
		EqualizerFragment fragment = EqualizerFragment.newInstance();
		addFragmentAndSelect(currentFragments(), fragment, (new SettingsItem(SettingsItem.SettingsOption.EQUALIZER)).getTitle());
		invalidateOptionsMenu();
	}

	private void openHelp(boolean init)
	{
		Intent intent = new Intent(Shared.currentContext, HelpActivity.class);
		// The init extra is false when help is opened from settings.
		intent.putExtra("init", init);
		startActivity(intent);
	}

	private void openLocalFavoriteSettings()
	{
		// favoriteLocalMode makes the locals list pick a favorite locality; the result comes back
		// through onFavoriteLocalPicked.
		StationListFragment fragment = StationListFragment.newInstance();
		fragment.favoriteLocalMode = true;
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, Shared.currentContext.getString(R.string.local_favorite_title));
		invalidateOptionsMenu();
	}

	/**
	 * Only PREMIUM users skip interstitials; FREE and PREMIUM_FREE both request one.
	 */
	private void showInterstitial()
	{
		if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			AdManager.getInstance().showInterstitial();
		}
	}

	private void openFavoritesManager()
	{
		Fragment fragment = FavoritesFragment2.newInstance();
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Gesti\u00f3n de favoritos");
		invalidateOptionsMenu();
	}

	/**
	 * Passes addToBackStack false, so showing the category that is already current neither returns
	 * to its root nor refreshes it.
	 */
	private void selectCategory(RadioManager.RadioCategory category)
	{
		selectCategoryTab(category, false);
	}

	private void selectCategoryTab(RadioManager.RadioCategory category, boolean addToBackStack)
	{
		showCategory(category, addToBackStack, false);
	}

	/**
	 * Pushes a page onto the given tab's stack and shows it at once. Its title becomes the window
	 * title; the up arrow and banner visibility are updated for that stack.
	 */
	private void addFragment(FragmentStack fragments, Fragment fragment, String title, boolean addToBackStack)
	{
		// The push must come first, because the transaction and the title both read peek().
		fragments.push(fragment, title);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Log.d("FRAGMENTTRANSACTION", "FT: " + transaction);
		transaction.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left, R.animator.fade_out, R.animator.fade_in);
		transaction.replace(R.id.main_content, fragments.peek());
		transaction.disallowAddToBackStack();
		transaction.commit();
		ActionBar bar = getSupportActionBar();
		// requireNonNull fails fast with a NullPointerException if the theme provides no action
		// bar.
		Objects.requireNonNull(bar).setDisplayHomeAsUpEnabled(true);
		updateTitle(fragments);
		// addFragmentAndSelect always passes false. Only the play_radio path in onStationPlay
		// stores a tag.
		if (addToBackStack)
		{
			currentFragmentTag = title; // Store the tag
		}
		else
		{
			currentFragmentTag = null;
		}

		// Banner visibility is computed from the stack that received the fragment. That matters
		// because some callers push onto a stack other than the visible tab's, such as the
		// national stack from onLocalHeaderSelected.
		updateBannerVisibility(fragments);
	}

	/**
	 * Shows a tab's stack, creating its root fragment the first time. A repeated tap with
	 * addToBackStack set returns to the root or refreshes the list. The top of the stack then
	 * replaces the content, except during a theme change, and the title follows the stack.
	 */
	private void showCategory(RadioManager.RadioCategory category, boolean addToBackStack, boolean forceLoad)
	{
		if (category == null) return;
		closeSearch();

		// repeated must be computed before Shared.currentCategory is overwritten; it tells a
		// re-tap of the same tab from a switch.
		boolean repeated = Shared.currentCategory == category;
		Shared.currentCategory = category;

		FragmentStack fragments = null;

		switch (category)
		{
			case LOCAL:
				fragments = Shared.localsFragmentsController;
				if (fragments.isEmpty()) // Not created, first time we show it
				{
					StationListFragment fragment = StationListFragment.newInstance();
					// The local root list opens a locality's stations through onStationPlay with
					// action "play_radio" and shows a header row.
					fragment.action = "play_radio";
					fragment.headerEnabled = true;
					fragments.push(fragment, getString(R.string.locals_title));
				} else if (repeated && addToBackStack && !Shared.isChangingTheme)
				{
					if (Shared.localsFragmentsController.count() > 1)
					{
						showPreviousFragment();
					} else
					{
						resumeFragment(Shared.localsFragmentsController);
					}
				}
				break;
			case FAVORITE:
				fragments = Shared.favoritesFragmentsController;
				if (fragments.isEmpty())
				{
					FavoritesFragment fragment = FavoritesFragment.newInstance();
					fragments.push(fragment, getString(R.string.favorites_title));
				} else if (repeated && addToBackStack && !Shared.isChangingTheme)
				{
					if (Shared.favoritesFragmentsController.count() > 1)
					{
						showPreviousFragment();
					} else
					{
						resumeFragment(Shared.favoritesFragmentsController);
					}
				}
				break;
			case SETTINGS:
				fragments = Shared.settingsFragmentsController;
				if (fragments.isEmpty())
				{
					SettingsFragment fragment = SettingsFragment.newInstance();
					fragments.push(fragment, getString(R.string.settings_title));
				} else if (repeated && addToBackStack && !Shared.isChangingTheme)
				{
					if (Shared.settingsFragmentsController.count() > 1)
					{
						showPreviousFragment();
					} else
					{
						resumeFragment(Shared.settingsFragmentsController);
					}
				}
				break;
			case NATIONAL:
				fragments = Shared.nationalFragmentsController;
				if (fragments.isEmpty())
				{
					RemoteStationFragment fragment = RemoteStationFragment.newInstance(category, null);
					fragments.push(fragment, getString(R.string.national_title));
				} else if (repeated && addToBackStack && !Shared.isChangingTheme)
				{
					if (Shared.nationalFragmentsController.count() > 1)
					{
						showPreviousFragment();
					} else
					{
						resumeFragment(Shared.nationalFragmentsController);
					}
				}

				// A page open above the national root hides the banner, the same rule
				// updateBannerVisibility applies.
				if (fragments.count() > 1)
				{
					hideBanner();
				}
				break;
			case INTERNATIONAL:
				fragments = Shared.internationalFragmentsController;
				if (fragments.isEmpty())
				{
					InternationalFragment fragment = InternationalFragment.newInstance(this);
					fragments.push(fragment, getString(R.string.international_title));
				} else if (repeated && addToBackStack && !Shared.isChangingTheme)
				{
					if (Shared.internationalFragmentsController.count() > 1)
					{
						showPreviousFragment();
					} else
					{
						resumeFragment(Shared.internationalFragmentsController);
					}
				}
				break;
			default:
				break;
		}

		// The up arrow appears only when the stack holds more than one entry.
		getSupportActionBar().setDisplayHomeAsUpEnabled(!fragments.hasSingleEntry());
		// Only the local tab keeps a tag: the title of the locality list pushed above its root, or
		// null at the root.
		if (category == RadioManager.RadioCategory.LOCAL)
		{
			if (Shared.localsFragmentsController.count() <= 1)
			{
				currentFragmentTag = null;
			} else
			{
				currentFragmentTag = Shared.localsFragmentsController.getCurrentTitle();
			}
		} else
		{
			currentFragmentTag = null;
		}

		// No transaction is made while a theme change is in progress.
		if (!Shared.isChangingTheme)
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			transaction.replace(R.id.main_content, fragments.peek());
			// forceLoad commits with commitAllowingStateLoss; otherwise commitNow applies the
			// replace synchronously. executePendingTransactions then flushes any commits still
			// queued, such as those from addFragment.
			if (forceLoad)
			{
				transaction.commitAllowingStateLoss();
			} else
			{
				transaction.commitNow();
			}
			getSupportFragmentManager().executePendingTransactions();
		}

		updateTitle(fragments);
	}

	private void openInitialFavoriteScreen()
	{
		app.settings.FavoritesFragment fragment = app.settings.FavoritesFragment.newInstance();
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Escoge pantalla");
		invalidateOptionsMenu();
	}

	private void openId3Info()
	{
		AutoResumeFragment fragment = AutoResumeFragment.newInstance();
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Informaci\u00f3n ID3");
		invalidateOptionsMenu();
	}

	/**
	 * Builds the player's overflow popup from the current screen state. Import/export and edit
	 * entries appear only when the favorites tab shows the FAVORITE list, edit only when not
	 * already editing, and the delay entry is hidden while the delay panel is open. rebuildItems
	 * must run after the three setters so the list reflects them.
	 */
	private void showOptionsMenu()
	{
		final ListPopupWindow popup = new ListPopupWindow(this);
		popup.setWidth((int) Shared.convertDpToPixel(250));
		popup.setModal(true);
		popup.setAnchorView(findViewById(R.id.action_options));

		PlayerMenuAdapter adapter = new PlayerMenuAdapter(this, popup, new PlayerMenuAdapter.OptionListener()
		{
			@Override
			public void onItemSelected(PlayerMenuAdapter.MenuOption option)
			{
				switch (option)
				{
					case EQUALIZER:
						openEqualizer();
						break;
					case TIMER:
						openTimer();
						break;
					case DELAY:
						toggleDelayPanel();
						break;
					case RECONNECT:
						RadioPlayer.getActiveInstance().restartCurrentRadio();
						break;
					case CHROMECAST:
						openPremium();
						break;
					case CHANGE_FAVORITE:
						if (RadioPlayer.getActiveInstance().currentRadio != null)
							RadioManager.getInstance().toggleFavorite(RadioPlayer.getActiveInstance().currentRadio);
						break;
					case EDIT_FAVORITES:
					{
						// Editing mode is started by a local broadcast with isEditing true.
						Intent intent = new Intent(Shared.kEditFavoritesChanged);
						intent.putExtra("isEditing", true);
						LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
						break;
					}
					case STYLES:
					{
						SettingsFragment2 fragment = SettingsFragment2.newInstance();
						// Styles opened from this menu go onto the shown tab's stack, not the
						// settings stack.
						addFragmentAndSelect(currentFragments(), fragment, "Apariencia");
						invalidateOptionsMenu();
						break;
					}
					case ANTICUTS:
						openBufferOptions();
						break;
					case IMPORT_EXPORT_FAVORITES:
					{
						// The bottom bar is switched to settings first, so the favorites manager
						// that openFavoritesManager pushes onto the settings stack is the screen
						// actually shown.
						BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
						bottomBar.setSelectedItemId(menuIdForCategory(RadioManager.RadioCategory.SETTINGS));
						openFavoritesManager();
						break;
					}
					default:
						break;
				}
			}
		});

		boolean showImportExport = false;
		boolean showEdit = false;
		boolean hideDelay = false;
		FragmentStack fragments = currentFragments();
		// The favorites options depend on which list the favorites fragment currently shows.
		if (fragments.peek() instanceof FavoritesFragment)
		{
			showImportExport = ((FavoritesFragment) fragments.peek()).getCurrentType() == RadioManager.RadioCategory.FAVORITE;
			showEdit = showImportExport && !FavoritesFragment.isEditing;
		}
		if(findViewById(R.id.delay_layout).getVisibility() == View.VISIBLE)
		{
			hideDelay = true;
		}
		adapter.setShowImportExport(showImportExport);
		adapter.setShowEditFavorites(showEdit);
		adapter.setHideDelay(hideDelay);
		adapter.rebuildItems();
		popup.setAdapter(adapter);
		popup.show();
	}

	/**
	 * runOnUiThread lets the player bar be shown or hidden from any thread; on the UI thread it
	 * runs at once. Showing it also refreshes the player's UI.
	 */
	private void setPlayerVisible(final boolean visible)
	{
		runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				if (visible)
				{
					RadioPlayer.getActiveInstance().views.playerLayout.setVisibility(View.VISIBLE);
					RadioPlayer.getActiveInstance().refreshUi();
				}
				else
				{
					RadioPlayer.getActiveInstance().views.playerLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	private void openInitialStation()
	{
		Fragment fragment = RadioListFragment.newInstance();
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Escoge emisora");
		invalidateOptionsMenu();
	}

	private void openPrivacy()
	{
		Intent browserIntent = new Intent(Intent.ACTION_VIEW);
		browserIntent.setData(Uri.parse("https://www.vendor.example/privacidad-apps/"));
		startActivity(browserIntent);
	}

	private void onNationalNotFound()
	{
		openNotFoundForm();
	}

	private void openInitialRadioScreen()
	{
		// The false constructor argument and highlightSelection = false configure the picker used
		// for choosing a specific start-up station.
		RadioPickerFragment fragment = new RadioPickerFragment(false);
		fragment.highlightSelection = false;
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, Shared.currentContext.getString(R.string.initial_station_title));
		invalidateOptionsMenu();
	}

	private void openAutoInitialRadioScreen()
	{
		RadioPickerFragment fragment = new RadioPickerFragment(false);
		fragment.highlightSelection = false;
		// Same picker as above, flagged for the ANDROID_AUTO start station.
		fragment.androidAutoMode = true;
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, Shared.currentContext.getString(R.string.initial_station_title));
		invalidateOptionsMenu();
	}

	/**
	 * Warns before opening a station browser list of the given type (inserted into the title)
	 * unless the user opted out. The checkbox writes the preference on every toggle, so unticking
	 * it before closing turns the warning back on.
	 */
	private void showBrowserWarning(String type)
	{
		if (Shared.preferences().getBoolean("RadioBrowserDontShowWarning", false))
		{
			return;
		}

		View checkBoxView = View.inflate(Shared.currentContext, R.layout.dont_ask_again, null);
		CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.dontaskagain);
		checkBox.setText(getString(R.string.browser_warning_dont_show));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
			{
				SharedPreferences.Editor editor = Shared.preferencesEditor();
				editor.putBoolean("RadioBrowserDontShowWarning", isChecked);
				editor.commit();
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(Shared.currentActivity);
		builder.setView(checkBoxView).setTitle(getString(R.string.browser_warning_title, type)).setMessage(getString(R.string.browser_warning_message)).setPositiveButton(getString(R.string.browser_warning_button), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
					}
				}).show();
	}

	/**
	 * Tints the item's icon drawable with a color resource; items without an icon are left alone.
	 */
	private void tintIcon(MenuItem item, int colorResId) {
		Drawable icon = item.getIcon();
		if (icon != null) {
			int color = getResources().getColor(colorResId);
			icon.setTint(color);
		}
	}

	private void openInitialScreenSettings()
	{
		Fragment fragment = RadioPickerFragment.newInstance();
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Escoge pantalla");
		invalidateOptionsMenu();
	}

	private final void showRatingDialog()
	{
		// Offered after the user declines the rating prompt: "yes" opens the contact form, "no"
		// does nothing.
		MessageDialog dialog = new MessageDialog(this, getString(R.string.rate_negative), "\u00bfPuedes explicarnos por qu\u00e9 no te ha gustado? Ay\u00fadanos a mejorar.");
		dialog.setButtons("S\u00ed", new DialogCallback()
				{
					@Override
					public void onClick()
					{
						openContactForm();
					}
				},
				null, null,
				"No", new DialogCallback()
				{
					@Override
					public void onClick()
					{
					}
				});
	}

	/**
	 * A null stack title clears the window title to an empty string.
	 */
	final void updateTitle(FragmentStack fragments)
	{
		String title = fragments.getCurrentTitle();
		if (title != null)
		{
			setTitle(title);
		} else
		{
			this.setTitle("");
		}
	}

	private void openPauseOptions()
	{
		PauseTypeFragment fragment = PauseTypeFragment.newInstance();
		addFragmentAndSelect(currentFragments(), fragment, "Pausa");
		invalidateOptionsMenu();
	}

	/**
	 * FREE users get the premium screen with the from-timer extra instead of the timer.
	 * PREMIUM_FREE users get the timer followed by an interstitial. PREMIUM users get the timer
	 * only.
	 */
	private void openTimer()
	{
		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.FREE)
		{
			Intent intent = new Intent(this, PremiumActivity.class);
			intent.putExtra("from-timer", true);
			startActivity(intent);
			return;
		}

		Intent intent = new Intent(Shared.currentContext, TimerActivity.class);
		startActivity(intent);
		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM_FREE)
		{
			showInterstitial();
		}
	}

	/**
	 * Consent information is requested for everyone; the ad SDK is initialized only when the user
	 * is not PREMIUM.
	 */
	private void initAds()
	{
		ConsentManager.getInstance().requestConsentInfo();
		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			return;
		}

		ConsentManager.getInstance().initializeAds();
	}

	private void openPremium()
	{
		openPremium(null);
	}

	/**
	 * Shows the tip sheet with five amounts. Billing is started with callbacks that fill each
	 * price label by product id, and each option row starts a purchase of its product and closes
	 * the sheet.
	 */
	private void showTipsSheet()
	{
		final BottomSheetDialog sheet = new BottomSheetDialog(this, R.style.TipsBottomSheetTheme);

		LayoutInflater inflater = getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.bottom_sheet_tips, null, false);
		sheet.setContentView(dialogView);

		final TextView smallTipView = dialogView.findViewById(R.id.price_small);
		final TextView mediumTipView = dialogView.findViewById(R.id.price_medium);
		final TextView largeTipView = dialogView.findViewById(R.id.price_large);
		final TextView xlTipView = dialogView.findViewById(R.id.price_xl);
		final TextView xxlTipView = dialogView.findViewById(R.id.price_xxl);

		tipManager.startBilling(new TipPurchaseManager.TipCallback() {
			@Override
			public void onPurchaseComplete(String productId) {
				new AlertBuilder(Shared.currentActivity)
						.setTitle("Gracias por tu ayuda")
						.setMessage("Estamos inmensamente agradecidos. Tu apoyo hace posible que este proyecto sea viable a largo plazo y nos motiva a mejorar cada d\u00eda.")
						.setButtonText("Cerrar")
						.setCallback(new DialogCallback() {
							@Override
							public void onClick()
							{

							}
						})
						.show();
			}

			@Override
			public void onProductsLoaded(HashMap prices) {
				// The prices map is untyped; keys are product ids and values are the labels shown.
				// Ids outside the five known ones are ignored.
				for (String productId : (Set<String>) prices.keySet())
				{
					switch (productId)
					{
						case "propina_s":
							smallTipView.setText((CharSequence) prices.get(productId));
							break;

						case "propina_m":
							mediumTipView.setText((CharSequence) prices.get(productId));
							break;

						case "propina_l":
							largeTipView.setText((CharSequence) prices.get(productId));
							break;

						case "propina_xl":
							xlTipView.setText((CharSequence) prices.get(productId));
							break;

						case "propina_xxl":
							xxlTipView.setText((CharSequence) prices.get(productId));
							break;

						default:
							break;
					}
				}
			}

			@Override
			public void onPurchaseError(String error) {
			}
		});

		// productIds and options are matched by index, so both lists must keep the same order:
		// small, medium, large, xl, xxl.
		final ArrayList<String> productIds = new ArrayList<String>() {
			{
				add("propina_s");
				add("propina_m");
				add("propina_l");
				add("propina_xl");
				add("propina_xxl");
			}
		};

		final ArrayList<LinearLayout> options = new ArrayList<LinearLayout>() {
			{
				add((LinearLayout) dialogView.findViewById(R.id.option_small));
				add((LinearLayout) dialogView.findViewById(R.id.option_medium));
				add((LinearLayout) dialogView.findViewById(R.id.option_large));
				add((LinearLayout) dialogView.findViewById(R.id.option_xl));
				add((LinearLayout) dialogView.findViewById(R.id.option_xxl));
			}
		};

		for (int i=0; i<productIds.size(); i++)
		{
			// A new local per iteration gives each click listener its own product id.
			String productId = productIds.get(i);
			options.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view)
				{
					tipManager.launchPurchase(productId);
					sheet.cancel();
				}
			});
		}
		sheet.show();
	}

	/**
	 * Clears the search only while Shared.isSearching is true; searchView comes from
	 * onCreateOptionsMenu. clearFocus fires the focus listener, which sets isSearching false and
	 * calls closeSearch again; that nested call then returns at once.
	 */
	private void closeSearch()
	{
		if (Shared.isSearching)
		{
			searchView.setQuery("", false);
			searchView.clearFocus();
			searchView.setIconified(true);
			RelativeLayout searchContainer = findViewById(R.id.searchbar_container);
			searchContainer.setVisibility(View.GONE);
		}
	}

	private void openPremium(Bundle extras)
	{
		Intent intent = new Intent(this, PremiumActivity.class);
		if(extras != null)
		{
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	// Offers a retry button when the station list is still not loaded after 15 seconds
	private void scheduleLoadButton()
	{
		new Timer().schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// This check runs on the Timer's thread, so the button changes are posted to the
				// UI thread.
				if (!isXmlLoaded)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							final Button retryButton = findViewById(R.id.retry_button);
							retryButton.setVisibility(View.VISIBLE);
							retryButton.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view)
								{
									// Retrying reloads the local list, hides the button and arms
									// another 15-second check, so the button returns if the list
									// is still not loaded.
									loadLocalXml();
									retryButton.setVisibility(View.INVISIBLE);
									scheduleLoadButton();
								}
							});
						}
					});
				}
			}
		}, 15000);
	}

	private void hideBanner()
	{
		bannerLayout.setVisibility(View.GONE);
	}

	/**
	 * Wires the delay panel. Up and down use a repeating touch listener and keep delaySeconds
	 * within 0..240, so pressing up at 240 does nothing. Apply sends FREE users to premium;
	 * otherwise it sets the chosen delay, or 0 when the player is already in the DELAYING state.
	 */
	private void setupDelayButtons()
	{
		Button delayUpButton = findViewById(R.id.delayup_button);
		delayUpButton.setOnTouchListener(new RepeatingTouchListener(400, 100, new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (delaySeconds < 240)
				{
					delaySeconds++;
					updateDelayText();
				}
			}
		}));

		Button delayDownButton = findViewById(R.id.delaydown_button);
		delayDownButton.setOnTouchListener(new RepeatingTouchListener(400, 100, new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				if (delaySeconds > 0)
				{
					delaySeconds--;
					updateDelayText();
				}
			}
		}));

		RadioPlayer.getActiveInstance().views.delayButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				toggleDelayPanel();
			}
		});

		RadioPlayer.getActiveInstance().views.delayApplyButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.FREE)
				{
					openPremium();
				} else {
					// A second press of apply while delaying turns the delay off instead of
					// changing it.
					if (RadioPlayer.getActiveInstance().state == RadioPlayer.PlaybackState.DELAYING) {
						RadioPlayer.getActiveInstance().setDelay(0);
					} else {
						RadioPlayer.getActiveInstance().setDelay(delaySeconds);
					}
				}
			}
		});
	}

	private void openFirstScreenPremium()
	{
		Intent intent = new Intent(this, PremiumActivity.class);
		intent.putExtra("FIRST_SCREEN", true);
		startActivity(intent);
	}

	/**
	 * The delay panel and the player panel swap visibility, so exactly one of them shows. The
	 * decision is based on the delay panel's visibility before the change.
	 */
	private void toggleDelayPanel()
	{
		RelativeLayout delayPanel = findViewById(R.id.delay_layout);
		LinearLayout playerPanel = findViewById(R.id.player_panel);

		int panelVisibility = delayPanel.getVisibility();
		delayPanel.setVisibility(panelVisibility == View.VISIBLE ? View.GONE : View.VISIBLE);
		playerPanel.setVisibility(panelVisibility == View.VISIBLE ? View.VISIBLE : View.GONE);
	}

	/**
	 * Routes media button events to RemoteControlReceiver in this package through the AudioManager
	 * registration API; onDestroy unregisters the same component.
	 */
	private void registerMediaButton()
	{
		audioManager = (AudioManager) Shared.currentContext.getSystemService(Context.AUDIO_SERVICE);
		mediaButtonComponent = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
		audioManager.registerMediaButtonEventReceiver(mediaButtonComponent);
	}

	private void openStylesSettings()
	{
		SettingsFragment2 fragment = SettingsFragment2.newInstance();
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Apariencia");
		invalidateOptionsMenu();
	}

	private void updateDelayText()
	{
		TextView delayText = findViewById(R.id.delay_text);
		delayText.setText(Integer.toString(delaySeconds));
	}

	private void registerInterruptionFilter()
	{
		interruptionReceiver = new InterruptionFilterReceiver(this);
		IntentFilter intentFilter = new IntentFilter(NotificationManager.ACTION_INTERRUPTION_FILTER_CHANGED);
		registerReceiver(interruptionReceiver, intentFilter);
	}

	private void openTimerOptions()
	{
		Fragment fragment = TimerFragment.newInstance();
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, (new SettingsItem(SettingsItem.SettingsOption.TIMER_OPTIONS)).getTitle());
		invalidateOptionsMenu();
	}

	/**
	 * On API 26 and newer, light themes set the light status bar and light navigation bar flags
	 * and night themes clear them, keeping all other system UI bits. The O check exists because
	 * the light navigation bar flag was added in that release.
	 */
	private void setSystemUiFlags()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			View rootView = getWindow().getDecorView();
			int flags = rootView.getSystemUiVisibility();
			if(!AppSettings.isNightTheme())
			{
				flags |= (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				rootView.setSystemUiVisibility(flags);
			}
			else
			{
				flags &= ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
				rootView.setSystemUiVisibility(flags);
			}
		}
	}

	private void setupBottomNavigation()
	{
		BottomNavigationView bottomNav = findViewById(R.id.bottombar_container);
		bottomNav.setOnNavigationItemSelectedListener(bottomNavListener);
		// Shift mode is turned off through reflection in disableShiftMode.
		disableShiftMode(bottomNav);
	}

	/**
	 * Registers appEventReceiver for ten local actions from a new thread. Each call adds one
	 * filter to the same receiver, and the single unregisterReceiver in onDestroy removes all of
	 * them.
	 */
	private void registerAppReceivers()
	{
		MainActivity activity = this;
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kPlayerActive));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kChangedTheme));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kPremiumChanged));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kShowPremium));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kXMLLoaded));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kRadioStop));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kShowInterstitial));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kUpdateStyles));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter(Shared.kShowBannerEmptyFavoritesChanged));
				LocalBroadcastManager.getInstance(activity).registerReceiver(appEventReceiver, new IntentFilter("display_option_changed"));
			}
		}).start();
	}

	/**
	 * RadioPlayer's shared instance outlives this activity, so each onCreate points its views and
	 * stateCallback at this layout. The player bar is shown only when a radio is already current.
	 */
	private void bindPlayerViews()
	{
		RadioPlayer.getActiveInstance().stateCallback = this;
		RadioPlayer.getActiveInstance().views.playerLayout = findViewById(R.id.player_layout);
		RadioPlayer.getActiveInstance().views.titleText = findViewById(R.id.station_title);
		RadioPlayer.getActiveInstance().views.timeText = findViewById(R.id.now_playing_title);
		RadioPlayer.getActiveInstance().views.playButton = findViewById(R.id.button_play);
		RadioPlayer.getActiveInstance().views.statusText = findViewById(R.id.status_text);
		RadioPlayer.getActiveInstance().views.infoLayout = findViewById(R.id.info_layout);
		RadioPlayer.getActiveInstance().views.delayApplyButton = findViewById(R.id.delay_apply_button);
		RadioPlayer.getActiveInstance().views.delayButton = findViewById(R.id.button_delay);
		RadioPlayer.getActiveInstance().views.delayPanel = findViewById(R.id.delay_layout);
		RadioPlayer.getActiveInstance().views.playerPanel = findViewById(R.id.player_panel);
		RadioPlayer.getActiveInstance().views.coverImage = findViewById(R.id.station_logo);
		RadioPlayer.getActiveInstance().views.progressBar = findViewById(R.id.player_progress);
		RadioPlayer.getActiveInstance().views.sleepTimerIndicator = findViewById(R.id.favorite_layout);
		RadioPlayer.getActiveInstance().views.delayIndicator = findViewById(R.id.extra_features_layout);


		// A TextView scrolls in marquee style only while selected, in case the layout enables
		// marquee ellipsizing.
		RadioPlayer.getActiveInstance().views.timeText.setSelected(true);

		setPlayerVisible(RadioPlayer.getActiveInstance().currentRadio != null);
	}

	/**
	 * Configures the rating prompt and shows it if its conditions are met. Of the listener
	 * callbacks, only the decline does anything: on the UI thread, and only if the activity is not
	 * finishing, it asks why through showRatingDialog. The RATE setting also calls this before
	 * showRateDialog, so the configuration exists first.
	 */
	private void initRating()
	{
		CategorySettingsFragment.init(this);
		CategorySettingsFragment.Config config = new CategorySettingsFragment.Config(10, PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM ? 25 : 15);
		config.setTitle(R.string.rate_title);
		config.setMessage(R.string.rate_message);
		config.setNeutralButton(R.string.rate_neutral);
		config.setNegativeButton(R.string.rate_negative);
		config.setPositiveButton(R.string.rate_positive);
		CategorySettingsFragment.setConfig(config);
		CategorySettingsFragment.setListener(new CategorySettingsFragment.Listener()
		{
			@Override
			public void onRemindLater()
			{
			}

			@Override
			public void onRateRequested()
			{
			}

			@Override
			public void onDeclined()
			{
				Shared.currentActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (!isFinishing())
						{
							showRatingDialog();
						}
					}
				});
			}
		});
		CategorySettingsFragment.showIfNeeded(this);
	}

	/**
	 * Drops the Cast references so later onPause and onDestroy calls skip the session manager.
	 */
	private void releaseCast()
	{
		castContext = null;
		sessionManager = null;
	}

	/**
	 * Both receivers are released in onDestroy.
	 */
	private void registerTimerReceivers()
	{
		// Timer start and stop both refresh the player's indicators and the menu, where the timer
		// icon's tint depends on SleepTimer.running.
		LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(timerStartReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				RadioPlayer.getActiveInstance().updateIndicators();
				MainActivity.this.invalidateOptionsMenu();
			}
		}, new IntentFilter(Shared.kTimerStart));
		LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(timerStopReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				RadioPlayer.getActiveInstance().updateIndicators();
				MainActivity.this.invalidateOptionsMenu();
			}
		}, new IntentFilter(Shared.kTimerStop));
	}

	/**
	 * Sets isReloading so the next kXMLLoaded broadcast shows the updated-list notice and returns
	 * to the national tab instead of counting as a first load.
	 */
	private void reloadXml()
	{
		Shared.isReloading = true;
		SettingsRepository.getInstance().scheduleReload();
		startUpdateTask();
	}

	/**
	 * Uses reflection to turn off shifting on the bottom bar. It clears the private
	 * "mShiftingMode" field of the menu view, restores the field's accessibility, then sets
	 * shifting off on every item and reapplies each item's checked state. If the field does not
	 * exist in the Material library in use, the exception is logged and the item loop is skipped.
	 */
	public static void disableShiftMode(BottomNavigationView view)
	{
		ViewGroup menuView = (BottomNavigationMenuView) view.getChildAt(0);
		try
		{
			Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
			shiftingMode.setAccessible(true);
			shiftingMode.setBoolean(menuView, false);
			shiftingMode.setAccessible(false);
			for (int i = 0; i < menuView.getChildCount(); i++)
			{
				NavigationBarItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
				item.setShifting(false);
				item.setChecked(item.getItemData().isChecked());
			}
		} catch (NoSuchFieldException e)
		{
			Log.e("ERROR NO SUCH FIELD", "Unable to get shift mode field");
		} catch (IllegalAccessException e)
		{
			Log.e("ERROR ILLEGAL ALG", "Unable to change value of shift mode");
		}
	}
	/**
	 * Asks for confirmation before removing all user preferences.
	 */
	private void showDeleteDataDialog()
	{
		DialogCallback removeCallback = new DialogCallback()
		{
			@Override
			public void onClick()
			{
				Shared.removeUserPreferences();
				Timer timer = new Timer();
				// The message is shown 300 ms later, built on the UI thread.
				timer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						Shared.currentActivity.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								Alerter.create(Shared.currentActivity)
										.setTitle("Datos de usuario eliminados")
										.setIcon(R.drawable.ic_info_outline_white_24px)
										.show();
							}
						});
					}
				}, 300);
			}
		};

		DialogCallback unusedCallback = new DialogCallback()
		{
			@Override
			public void onClick()
			{

			}
		};

		MessageDialog dialog = new MessageDialog(this, "Borrar datos de usuario", "\u00bfEst\u00e1 seguro de borrar los datos de usuario?");
		dialog.setButtons("S\u00ed", removeCallback, null, null, "No", unusedCallback);
	}

	private void clearSelectedRadio()
	{
		// InitialStationSetting is an inner class, so it is created on the AutoSettings singleton;
		// a null station clears the stored choice.
		AutoSettings.getInstance().new InitialStationSetting().setStation(null);
	}

	/**
	 * Runs one search query against a list fragment's adapter and then the callback, both on this
	 * thread. running is checked once when run starts, so setting it false afterwards does not
	 * stop a query already begun.
	 */
	class RadioLoadThread extends Thread
	{
		private String query;
		public boolean running = true;
		private BaseListFragment fragment;
		private Runnable callback;
		public RadioLoadThread(BaseListFragment fragment, String query, Runnable callback)
		{
			this.fragment = fragment;
			this.query = query;
			this.callback = callback;
		}

		@Override
		public void interrupt()
		{
			super.interrupt();
		}

		@Override
		public void run()
		{
			if(running)
			{
				fragment.getAdapter().onQueryChanged(query);
				callback.run();
			}
		}
	}
	/**
	 * Each call creates a new XmlUpdater and starts its reload.
	 */
	private void startUpdateTask()
	{
		updateTask = new XmlUpdater();
		updateTask.reload();
	}
	private void saveFavoriteLocal(String title)
	{
		RadioManager.getInstance().saveFavorteLocal(title);
	}

	/**
	 * Stores the start-up option. Only RADIO stores a station id, and it requires a non-null
	 * station. Other options write null, which SharedPreferences treats as removing the key. The
	 * last-played id used by LAST is not touched here.
	 */
	private void saveInitialRadio(RadioStartAdapter.StartOption type, StationLogo station)
	{
		int typeInt = type.getValue();
		SharedPreferences.Editor editor = Shared.preferencesEditor();
		editor.putInt(Shared.preferencesInitialRadioType, typeInt);
		if (type == RadioStartAdapter.StartOption.RADIO)
		{
			editor.putString(Shared.preferencesInitialRadioId, station.stationId);
		}
		else
		{
			editor.putString(Shared.preferencesInitialRadioId, null);
		}
		editor.commit();
	}

	/**
	 * Opens the genre list on the international stack. Non-premium users also see an interstitial
	 * first. When no genres are cached, the fetch is started with this activity as listener;
	 * otherwise the fragment is set up without a pending load. A browser warning follows the push.
	 */
	public void openInternationalGenres()
	{
		StationListFragment3 fragment = StationListFragment3.newInstance();

		if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			// Non-premium users see an interstitial first. The flag lets onGenresReady reset
			// the list once the genres arrive.
			fragment.pendingLoading = true;
			showInterstitial();
			shouldRefreshInternational = true;

			// Empty genre cache: onGenresReady will call resetInternationalFragment once the fetch
			// completes.
			if (GenreManager.getInstance().getVisibleGenres().size() == 0)
			{
				GenreManager.getInstance().listener = this;
				GenreManager.getInstance().fetchGenresIfEmpty();
			}
			else
			{
				fragment.recyclerHidden = true;
				fragment.pendingLoading = false;
			}
		}
		else
		{
			if (GenreManager.getInstance().getVisibleGenres().size() == 0)
			{
				GenreManager.getInstance().listener = this;
				GenreManager.getInstance().fetchGenresIfEmpty();
			}
			else
			{
				fragment.recyclerHidden = true;
				fragment.pendingLoading = false;
			}
		}

		closeSearch();
		addFragmentAndSelect(Shared.internationalFragmentsController, fragment, getString(R.string.genres_title));
		showBrowserWarning("géneros");
	}

	/**
	 * Maps the checked bottom-bar item to its tab's FragmentStack; an unknown id returns null.
	 */
	public FragmentStack currentFragments()
	{
		BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
		int selected = bottomBar.getSelectedItemId();
		switch (selected)
		{
			case R.id.bottombar_item_national:
				return Shared.nationalFragmentsController;
			case R.id.bottombar_item_settings:
				return Shared.settingsFragmentsController;
			case R.id.bottombar_item_local:
				return Shared.localsFragmentsController;
			case R.id.bottombar_item_other:
				return Shared.internationalFragmentsController;
			case R.id.bottombar_item_favorites:
				return Shared.favoritesFragmentsController;
			default:
				return null;
		}
	}

	public void openContactForm()
	{
		openForm(CMFormActivity.FormType.CONTACT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Elapsed times for each start-up phase are logged under the PERFORMANCE tag, with time
		// reset after each log.
		long time = System.currentTimeMillis();
		Log.d("PERFORMANCE", "ONCREATE - " + isXmlLoaded);
		if (Shared.currentContext == null)
		{
			// The application context is stored only once per process.
			Shared.currentContext = getApplicationContext();
		}
		Shared.currentActivity = this;

		// Must run before super.onCreate so setTheme applies to this activity.
		applyTheme();

		Log.d("PERFORMANCE", "THEME LOADED - " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		super.onCreate(savedInstanceState);

		try
		{
			// Any exception from starting PlayerService is logged and start-up carries on.
			Intent intent = new Intent(Shared.currentContext, PlayerService.class);
			Shared.currentContext.startService(intent);
		} catch (Exception e)
		{
			Log.d("SERVICE", e.getLocalizedMessage());
		}

		this.setContentView(R.layout.activity_main);

		bannerLayout = findViewById(R.id.banner_layout);
		adLayout = findViewById(R.id.radio_banner_layout);

		registerAppReceivers();

		Log.d("PERFORMANCE", "RECEIVERS REGISTERED - " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		// Only the first instance in a process loads the bundled list and arms the retry button;
		// recreates after loading skip both.
		if (!isXmlLoaded)
		{
			loadLocalXml();
			scheduleLoadButton();
			Log.d("PERFORMANCE", "XML LOADED - " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
		}

		Intent intent = getIntent();

		registerMediaButton();

		Log.d("PERFORMANCE", "EVENT RECEIVER CONFIGURED - " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		// Shared.isLoaded decides whether the stop and play buttons get these listeners here; stop
		// also hides the player bar.
		if (!Shared.isLoaded)
		{
			PlayerPreloader.preload();
			ImageButton closeButton = findViewById(R.id.button_stop);
			closeButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					RadioPlayer.getActiveInstance().stopPlayback();
					setPlayerVisible(false);
				}
			});
			ImageButton pauseButton = findViewById(R.id.button_play);
			pauseButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					RadioPlayer.getActiveInstance().togglePlayPause();
				}
			});
		}

		// The player views must be bound before setupDelayButtons, which reads RadioPlayer's delay
		// buttons.
		bindPlayerViews();

		loadingLayout = findViewById(R.id.loading_layout);
		contentLayout = findViewById(R.id.content_layout);
		Log.d("PERFORMANCE", "PLAYER CONFIGURED - " + (System.currentTimeMillis() - time));

		time = System.currentTimeMillis();
		setupBottomNavigation();

		Log.d("PERFORMANCE", "NAVIGATION VIEW CONFIGURED - " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		setupDelayButtons();

		Log.d("PERFORMANCE", "DELAY CONFIGURED - " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		// A theme recreate skips billing, ads, the rating prompt and open counting; it shows the
		// content immediately and refreshes the player indicators.
		if (!Shared.isChangingTheme)
		{
			PurchaseManager.getInstance().reinitBilling();
			initAds();

			if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
			{
				initRating();
			}

			countOpenAndShowAds();
			RadioManager.getInstance().countFavoriteLocalNotSelected();
			Log.d("PERFORMANCE", "MULTIPLE FUNCTIONS - " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
		}
		else
		{
			contentLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			RadioPlayer.getActiveInstance().updateIndicators();
		}

		FavoritesMessageResponder.getInstance();
		if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			loadAds();
			Log.d("PERFORMANCE", "LOADED ADS - " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
		}

		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM_FREE)
		{
			// PREMIUM_FREE users see an interstitial after a theme change.
			if(Shared.isChangingTheme) {
				showInterstitial();
			}
		}

		hideBannerIfPremium();

		// onCreate already runs on the UI thread, so runOnUiThread executes setupInitialScreen
		// immediately rather than later.
		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				setupInitialScreen(savedInstanceState);
			}
		});

		registerTimerReceivers();
		registerMediaReceivers();
		registerCarModeReceiver();

		Log.d("PERFORMANCE", "LISTENERS CONFIGURED - " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		int buildVersion = Build.VERSION.SDK_INT;
		registerInterruptionFilter();
		volumeObserver = new VolumeObserver(new Handler());
		// Observes Settings.System and its descendants, which covers system volume changes;
		// onDestroy unregisters it.
		getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
		BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
		if (intent != null)
		{
			String action = intent.getAction();
			// A widget launch uses an action starting with "openFromWidget" and an "open" extra
			// holding a category code, NATIONAL by default. With no extras at all, the last
			// selected tab is reselected.
			if (action != null && action.startsWith("openFromWidget"))
			{
				Bundle extras = intent.getExtras();
				if (extras != null)
				{
					int categoryCode = extras.getInt("open", RadioManager.RadioCategory.NATIONAL.getCode());
					RadioManager.RadioCategory category = RadioManager.RadioCategory.fromCode(categoryCode);
					Shared.openCategory = category;
					bottomBar.setSelectedItemId(menuIdForCategory(category));
				}
				else
				{
					bottomBar.setSelectedItemId(lastSelectedItemId);
				}
			}
		}

		// The first instance also downloads the remote station list and starts the updater.
		if (!isXmlLoaded) {
			(new XmlDownloadTask()).execute();
			startUpdateTask();
			Log.d("PERFORMANCE", "DOWNLOAD START - " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
		}

		Shared.updateWidgets(Shared.currentContext, null);

		// The background-limits alert is considered only on API 30 exactly.
		if (buildVersion == Build.VERSION_CODES.R)
		{
			showAndroid11Alert();
		}

		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			initCast();

			if (sessionManager != null)
			{
				// Premium start-up ends any Cast session left from before; true also stops
				// playback on the receiver.
				sessionManager.endCurrentSession(true);
			}
			Log.d("PERFORMANCE", "INITIALIZED CAST - " + (System.currentTimeMillis() - time));
			time = System.currentTimeMillis();
		}

		RadioBrowserClient.getInstance();
		Log.d("PERFORMANCE", "BROWSER MANAGER INITIALIZED - " + (System.currentTimeMillis() - time));
		time = System.currentTimeMillis();

		if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			// Non-premium users start each launch with low-vision mode off.
			AppSettings.getInstance().setBadVisionMode(false);
		}

		setSystemUiFlags();
	}

	/**
	 * Inflates the action bar menu and wires its items. The Cast button is set up only for premium
	 * users. Each click listener returns false so the framework still delivers the item to
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_main, menu);

		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		}

		MenuItem lowVisionItem = menu.findItem(R.id.action_low_vision);
		lowVisionItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// For non-premium users the low-vision item switches the preview off when the mode
				// is on; when it is off, a dialog offers a free preview, premium or cancel.
				// Premium users toggle the mode directly.
				if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
				{
					if(AppSettings.getInstance().isBadVisionMode())
					{
						AppSettings.getInstance().togglePreview();
					}
					else
					{
						MessageDialog dialog = new MessageDialog(Shared.currentActivity, "Modo Baja Visi\u00f3n", "El modo de Baja Visi\u00f3n facilita el uso de la app al ampliar el tama\u00f1o de las letras al m\u00e1ximo.\n\nEst\u00e1 disponible solo para usuarios PREMIUM, pero puedes activar una vista previa de un minuto para probarlo en toda la app sin coste alguno.\n\nAl finalizar la prueba, tendr\u00e1s la opci\u00f3n de pasarte a PREMIUM o continuar usando la versi\u00f3n gratuita.");
						dialog.setButtons("Vista previa gratuita", new DialogCallback()
								{
									@Override
									public void onClick()
									{
										AppSettings.getInstance().togglePreview();
									}
								},
								"Activar PREMIUM", new DialogCallback()
								{
									@Override
									public void onClick()
									{
										openPremium();
									}
								},
								"Cancelar", new DialogCallback()
								{
									@Override
									public void onClick()
									{

									}
								});
					}
				}
				else
				{
					AppSettings.getInstance().setBadVisionMode(!AppSettings.getInstance().isBadVisionMode());
				}
				return false;
			}
		});

		MenuItem themeItem = menu.findItem(R.id.action_change_theme);
		themeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				// Changing the theme from the menu stops following the system night mode, then
				// flips the night theme.
				AppSettings.getInstance().setDarkModeSync(false);
				AppSettings.getInstance().setNightTheme(!AppSettings.isNightTheme());
				return false;
			}
		});

		MenuItem premiumItem = menu.findItem(R.id.action_go_premium);
		premiumItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener(){
			@Override
			public boolean onMenuItemClick(MenuItem item)
			{
				openPremium();
				return false;
			}
		});

		RelativeLayout searchQueryViewContainer = findViewById(R.id.searchbar_container);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(getString(R.string.search_hint));
		searchView.setFocusable(true);
		searchView.setIconifiedByDefault(true);

		ImageView icon = (ImageView) searchView.findViewById(R.id.search_close_btn);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				closeSearch();
			}
		});

		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{

				// On focus the bottom bar and the favorites radio group are hidden and station
				// dragging on the favorites list is disabled. On blur the bar returns, the radio
				// group follows the hide-last-frequents setting, and the search is closed.
				BottomNavigationView bottomNav = findViewById(R.id.bottombar_container);
				Shared.isSearching = hasFocus;

				boolean radioGroupVisible = true;
				FavoritesFragment favoritesFragment = null;
				if (Shared.favoritesFragmentsController != null && !Shared.favoritesFragmentsController.isEmpty() && Shared.favoritesFragmentsController.getRoot().getClass() == FavoritesFragment.class)
					favoritesFragment = (FavoritesFragment) Shared.favoritesFragmentsController.getRoot();
				int visibilityNav = View.VISIBLE;
				if (hasFocus)
				{
					visibilityNav = View.GONE;
					bottomNav.setVisibility(visibilityNav);
					radioGroupVisible = false;
				}
				else
				{
					radioGroupVisible = !AppSettings.getInstance().isHideLastFrequents();
					bottomNav.setVisibility(visibilityNav);
					closeSearch();
				}

				if (favoritesFragment != null && Shared.currentCategory == RadioManager.RadioCategory.FAVORITE && favoritesFragment.getCurrentFragment() != null && favoritesFragment.getCurrentFragment() instanceof RemoteStationFragment)
				{
					RemoteStationFragment stationFragment = (RemoteStationFragment) favoritesFragment.getCurrentFragment();
					stationFragment.setDragEnabled(!hasFocus);
				}

				if(favoritesFragment != null)
				{
					favoritesFragment.setRadioGroupVisible(radioGroupVisible);
				}

				// The up arrow is kept while searching even at a tab's root, so the home press can
				// close the search.
				getSupportActionBar().setDisplayHomeAsUpEnabled((hasFocus || !currentFragments().hasSingleEntry()));
				if (Shared.isSearching)
				{
					// A search start is broadcast as a display option change; appEventReceiver
					// ignores that action while isSearching is true.
					Intent intent = new Intent("display_option_changed");
					LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
				}
				isSearchActive = hasFocus;
				searchQueryViewContainer.setVisibility(Shared.isSearching ? View.VISIBLE : View.GONE);

			}
		});

		searchView.setOnQueryTextListener(new SearchQueryListener(this, this, searchQueryViewContainer));

		// The premium item gets its own color; the others use the night or day icon color.
		for (int i = 0; i < menu.size(); i++)
		{
			if (menu.getItem(i) == premiumItem)
			{
				tintIcon(menu.getItem(i), R.color.menu_icon_premium);
			}
			else
			{
				boolean useNightTheme = AppSettings.isNightTheme();

				if (useNightTheme)
				{
					tintIcon(menu.getItem(i), R.color.menu_icon_night);
				}
				else
				{
					tintIcon(menu.getItem(i), R.color.menu_icon_day);
				}
			}
		}

		return true;
	}

	@Override
	protected void onDestroy()
	{
		// A theme recreate keeps playback and the load flags. A real destroy stops playback and
		// clears the flags, so the next instance loads the list again and may restore the start-up
		// radio.
		if (!Shared.isChangingTheme)
		{
			RadioPlayer.getActiveInstance().stopPlayback();
			isInitialRadioPlayed = false;
			isXmlLoaded = false;
			Log.d("DESTROY", "Se ha destruido");
		}

		if(sessionManager != null)
			sessionManager.endCurrentSession(true);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(appEventReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timerStartReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timerStopReceiver);
		// Null checks skip receivers that were never created.
		if (remoteControlReceiver != null) unregisterReceiver(remoteControlReceiver);
		if (bluetoothReceiver != null) unregisterReceiver(bluetoothReceiver);
		if (interruptionReceiver != null) unregisterReceiver(interruptionReceiver);
		if (carModeReceiver != null) unregisterReceiver(carModeReceiver);
		if (volumeObserver != null) getContentResolver().unregisterContentObserver(volumeObserver);
		if (audioManager != null) {
			audioManager.unregisterMediaButtonEventReceiver(mediaButtonComponent);
		}
		Shared.updateWidgets(Shared.currentContext, null);
		super.onDestroy();
	}

	/**
	 * Handles widget launches while the activity already exists, reading the category code
	 * straight from the intent extras with NATIONAL as default.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
		if (intent != null)
		{
			String action = intent.getAction();
			if (action != null && action.startsWith("openFromWidget"))
			{
				int categoryCode = intent.getIntExtra("open", RadioManager.RadioCategory.NATIONAL.getCode());
				RadioManager.RadioCategory category = RadioManager.RadioCategory.fromCode(categoryCode);
				Shared.openCategory = category;
				bottomBar.setSelectedItemId(menuIdForCategory(category));
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_options:
				showOptionsMenu();
				return true;
			case android.R.id.home:
				// Home pops a page when the stack holds more than one entry; at the root it closes
				// the search.
				if(!currentFragments().hasSingleEntry())
				{
					popFragments();
				}
				else
				{
					closeSearch();
				}
				return true;
			case R.id.action_viewoptions:
				showViewOptionsPopup();
				return true;
			case R.id.action_timer:
				openTimer();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * castSession is cleared along with the listener; initCast attaches the listener again in
	 * onResume.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (sessionManager != null)
		{
			sessionManager.removeSessionManagerListener(castListener);
		}
		castSession = null;
	}

	/**
	 * Sets item visibility per tab before the menu shows. The national tab with a page pushed
	 * hides all eight items at the end, overriding the rules above.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		MenuItem menuItemSearch = menu.findItem(R.id.action_search);
		MenuItem timerItem = menu.findItem(R.id.action_timer);
		MenuItem castItem = menu.findItem(R.id.media_route_menu_item);
		MenuItem premiumItem = menu.findItem(R.id.action_go_premium);
		MenuItem lowVisionItem = menu.findItem(R.id.action_low_vision);
		MenuItem themeItem = menu.findItem(R.id.action_change_theme);
		MenuItem moreOptionsItem = menu.findItem(R.id.action_options);
		MenuItem optionsItem = menu.findItem(R.id.action_viewoptions);
		List<MenuItem> items = Arrays.asList(menuItemSearch, timerItem, castItem, premiumItem, lowVisionItem, themeItem, moreOptionsItem, optionsItem);
		ArrayList<MenuItem> toEdit = new ArrayList<>(items);
		// On the settings tab, search, cast, timer and the options items are hidden. The low-vision
		// and theme toggles are shown only at the settings root.
		if(lastSelectedItemId == R.id.bottombar_item_settings)
		{
			if (menuItemSearch != null)
			{
				menuItemSearch.setVisible(false);
			}
			if (castItem != null)
			{
				castItem.setVisible(false);
			}
			if (timerItem != null)
			{
				timerItem.setVisible(false);
			}
			if (lowVisionItem != null)
			{
				lowVisionItem.setVisible(Shared.settingsFragmentsController.count() == 1);
				if (AppSettings.getInstance().isBadVisionMode())
				{
					tintIcon(lowVisionItem, R.color.damaskus_inactive_dark);
				}
				else if (AppSettings.isNightTheme())
				{
					tintIcon(lowVisionItem, R.color.menu_icon_night);
				}
				else
				{
					tintIcon(lowVisionItem, R.color.menu_icon_day);
				}
			}
			if (themeItem != null)
			{
				tintIcon(themeItem, AppSettings.isNightTheme() ? R.color.damaskus_inactive_dark : R.color.menu_icon_day);
				themeItem.setVisible(Shared.settingsFragmentsController.count() == 1);
			}
			if (moreOptionsItem != null)
			{
				moreOptionsItem.setVisible(false);
			}
			if (optionsItem != null)
			{
				optionsItem.setVisible(false);
			}
		}
		else
		{
			if (lowVisionItem != null)
			{
				lowVisionItem.setVisible(false);
			}
			if (menuItemSearch != null)
			{
				menuItemSearch.setVisible(true);
			}
			if (castItem != null)
			{
				if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM || AppSettings.getInstance().isHideChromecast())
				{
					castItem.setVisible(false);
				}
				else
				{
					castItem.setVisible(true);
				}
			}
			if (timerItem != null)
			{
				// The timer item appears outside settings only for PREMIUM users who have not
				// hidden it.
				timerItem.setVisible(!AppSettings.getInstance().isHideTimer() && PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM);
			}
			if (themeItem != null)
			{
				themeItem.setVisible(false);
			}
			if (optionsItem != null)
			{
				optionsItem.setVisible(true);
			}
		}

		if (premiumItem != null) {
			// The premium item shows for anyone not PREMIUM, except on the settings tab.
			boolean shouldShow = PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM && lastSelectedItemId != R.id.bottombar_item_settings;
			premiumItem.setVisible(shouldShow);
		}

		if (timerItem != null)
		{
			// Free users get the timer only if there is room; premium users always get it in the
			// bar.
			timerItem.setShowAsAction(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM ? MenuItem.SHOW_AS_ACTION_IF_ROOM : MenuItem.SHOW_AS_ACTION_ALWAYS);

			// A running sleep timer is shown by the alternate tint.
			if(SleepTimer.getInstance().running)
			{
				tintIcon(timerItem, R.color.damaskus_inactive_dark);
			}
			else
			{
				boolean useNightTheme = AppSettings.isNightTheme();

				if (useNightTheme)
				{
					tintIcon(timerItem, R.color.menu_icon_night);
				}
				else
				{
					tintIcon(timerItem, R.color.menu_icon_day);
				}
			}

			// This visibility rule sits inside the timer block, so it applies only when the menu
			// has a timer item.
			if (moreOptionsItem != null)
			{
				moreOptionsItem.setVisible(lastSelectedItemId != R.id.bottombar_item_settings);
			}
		}

		if (castItem != null)
		{
			View view = castItem.getActionView();
			if (view != null)
			{
				if (view instanceof MediaRouteButton)
				{
					// The Cast button is drawn at 90% size.
					view.setScaleX(0.90f);
					view.setScaleY(0.90f);
				}
			}
		}

		if (optionsItem != null) {
			// The options icon shows the grid glyph in grid mode and the compact list glyph
			// otherwise.
			int iconResId = DisplayOptionManager.currentOption == DisplayOptionManager.DisplayOption.GRID ?
					R.drawable.ic_view_grid :
					R.drawable.ic_view_list_compact;

			optionsItem.setIcon(iconResId);
			if (AppSettings.isNightTheme()) {
				tintIcon(optionsItem, R.color.menu_icon_night);
			} else {
				tintIcon(optionsItem, R.color.menu_icon_day);
			}
		}

		if(lastSelectedItemId == R.id.bottombar_item_national)
		{
			if(Shared.nationalFragmentsController.count() > 1)
			{
				hideMenuItems(toEdit);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The notification permission result is handled only on API 33 and newer, then settings
		// items are rebuilt to reflect it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			if (requestCode == NotificationPermissionManager.permissionRequestCode)
			{
				NotificationPermissionManager.getInstance().notifyPermissionState();
				SettingsRepository.getInstance().buildItems();
			}
		}

		// The same request code is also handled in onActivityResult.
		if (requestCode == Shared.MY_BATTERY_OPTIMIZATION_PERMISSION)
		{
			// The battery request also clears the pending flag and sends "resume-app".
			Shared.isGettingPermissionBattery = false;
			LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent("resume-app"));
		}
	}

	/**
	 * Copies the saved flags into the statics. The framework calls this after onCreate and
	 * onStart, so those methods saw the values from before this restore.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.d("INSTANCE", "RESTORING");
		isXmlLoaded = savedInstanceState.getBoolean("isXMLLoaded");
		isInitialRadioPlayed = savedInstanceState.getBoolean("isInitialRadioPlayed");
		lastSelectedItemId = savedInstanceState.getInt("itemIdSelected");
	}

	@Override
	protected void onResume()
	{
		// Cast is set up again before resuming, after onPause removed the listener.
		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			initCast();
		}

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		Log.d("INSTANCE", "SAVING");
		outState.putBoolean("isXMLLoaded", isXmlLoaded);
		outState.putBoolean("isInitialRadioPlayed", isInitialRadioPlayed);
		outState.putInt("itemIdSelected", lastSelectedItemId);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each start restores the start-up radio and starts the renewal timer, but only once the
		// list is loaded and no reload is running.
		if (isXmlLoaded && !Shared.isReloading)
		{
			restoreInitialRadio();
			PurchaseManager.getInstance().startRenewalTimer();
		}
	}

	/**
	 * Only PREMIUM users can change ID3 display. Enabling it shows a warning about data sent by
	 * stations, then the page is popped. Others are sent to the premium screen with the from-id3
	 * extra.
	 */
	@Override
	public void onId3InfoChanged(boolean showId3)
	{
		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			RadioPlayer.getActiveInstance().setShowId3Enabled(showId3);
			if(showId3)
			{
				showId3Warning();
			}
			popFragments();
		}
		else
		{
			Intent intent = new Intent(this, PremiumActivity.class);
			intent.putExtra("from-id3", true);
			startActivity(intent);
		}
	}

	@Override
	public void onPauseTypeSelected()
	{
		Log.d("PAUSE", "Pausa: " + PauseSettings.getInstance().pauseType.getLabel());
		popFragments();
	}

	/**
	 * After an import the favorites tab shows the user's own list again.
	 */
	public void refreshFavorites()
	{
		if (Shared.favoritesFragmentsController == null || Shared.favoritesFragmentsController.isEmpty()) return;
		FavoritesFragment fragment = (FavoritesFragment) Shared.favoritesFragmentsController.getRoot();
		fragment.selectType(RadioManager.RadioCategory.FAVORITE);
	}

	@Override
	public void onOptionSelected(TimerMenuAdapter.TimerOption option)
	{
		// Non-premium users get the premium screen through a kShowPremium broadcast to
		// appEventReceiver.
		if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
			return;
		}
		switch (option)
		{
			case DEFAULT_HOUR:
				SleepTimer.getInstance().showDefaultTimePicker();
				break;
			case DEFAULT_COUNTDOWN:
				SleepTimer.getInstance().showDefaultDurationPicker();
				break;
			case DEFAULT_TIMER:
				SleepTimer.getInstance().showDefaultModePicker();
				break;
			case RESTORE_DEFAULTS:
				SleepTimer.getInstance().resetDefaults();
				break;
			case HIDE_ACTIVITY:
				SleepTimer.getInstance().showHideActivityPicker();
				break;
			default:
				break;
		}
	}

	@Override
	public void onSettingClicked(SettingsItem item)
	{
		switch (item.option)
		{
			case PREMIUM_VERSION:
				// The premium screen opens for anyone not PREMIUM, and for PREMIUM users whose
				// purchase is a subscription.
				if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM || (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM && PurchaseManager.getInstance().purchaseSubscription))
				{
					openPremium();
				}

				break;
			case TIPS:
				showTipsSheet();
				break;
			case RATE:
				// initRating sets the configuration that showRateDialog uses.
				initRating();
				CategorySettingsFragment.showRateDialog(this);
				break;
			case SHARE:
				shareApp();
				break;
			case CONSENT:
				showConsent();
				break;
			case HELP:
				openHelp(false);
				break;
			case TIMER_OPTIONS:
				openTimerOptions();
				break;
			case ABOUT:
				openAbout();
				break;
			case PRIVACY:
				openPrivacy();
				break;
			case RELOAD_XML:
				reloadXml();
				break;
			case HAVE_A_PROBLEM:
				openProblemForm();
				break;
			case HAVE_A_SUGESTION:
				openSuggestionsForm();
				break;
			case STATIONSNOTWORKING:
				showConnectionProblemsDialog();
				break;
			case DONT_FOUND_STATION:
				openNotFoundForm();
				break;
			case STATIONNOTWORKING:
				openNotWorkingForm();
				break;
			case LOCAL_FAVORITE:
				openLocalFavoriteSettings();
				break;
			case INITIAL_SCREEN:
				openInitialScreenSettings();
				break;
			case INITIAL_STATION:
				openInitialStation();
				break;
			case RADIO_LOST:
				showRadioLostDialog();
				break;
			case AUDIO_CUTS:
				showAudioCutsDialog();
				break;
			case BACKGROUND_CUTS:
				showBackgroundCutsDialog();
				break;
			case DELETE_DATA:
				showDeleteDataDialog();
				break;
			case STYLES_OPTIONS:
				openStylesSettings();
				break;
			case OPTIMIZED_BATERY:
				showBatteryAlert();
				break;
			case PAUSE_OPTIONS:
				openPauseOptions();
				break;
			case BUFFER_OPTIONS:
				openBufferOptions();
				break;
			case AUDIO_ADS:
				showAudioAdsDialog();
				break;
			case DONT_HEAR_RADIO:
				showDontHearDialog();
				break;
			case SCREEN_OFF:
				showScreenOffDialog();
				break;
			case BUFFER_TEST:
				openBufferTest();
				break;
			case CUSTOM_RADIOS:
				openCustomRadios();
				break;
			case EQUALIZER:
				openEqualizer();
				break;
			case FULLSCREEN_ADS:
				showFullscreenAdsDialog();
				break;
			case FAVORITES_MANAGER:
				openFavoritesManager();
				break;
			case INITIAL_FAVORITE_SCREEN:
				openInitialFavoriteScreen();
				break;
			case CHROMECAST:
				openPremium();
				break;
			case ANDROID_AUTO:
				openAndroidAutoSettings();
				break;
			case NOTIFICATION_PERMISSION:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
				{
					NotificationPermissionManager.getInstance().resetAndRequestPermission();
				}
				break;
			case WATCH:
				if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
				{
					openPremium();
				}
				break;
			case MANAGESUBSCRIPTION:
				openSubscriptions();
				break;
			case CONTACT:
				openContactForm();
				break;
			case ID3INFO:
				openId3Info();
				break;
			default:
				break;
		}
	}

	/**
	 * For non-local categories the choice is broadcast and this picker is popped. For LOCAL, a
	 * compact locals list is pushed first; its "select_category_custom_radio" action leads to
	 * onStationPlay, which broadcasts the locality and pops two pages.
	 */
	@Override
	public void onRadioChosenById(RadioManager.RadioCategory category, String stationName)
	{
		if (category != RadioManager.RadioCategory.LOCAL)
		{
			Intent intent = new Intent("category_selected_custom_radio");
			intent.putExtra("category", category.getCode());
			LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);

			popFragments();
		}
		else
		{
			StationListFragment fragment = StationListFragment.newInstance();
			fragment.favoriteLocalMode = false;
			fragment.headerEnabled = false;
			fragment.action = "select_category_custom_radio";
			fragment.compactMode = true;
			fragment.selectedLocal = stationName;
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, Shared.currentContext.getString(R.string.locals_title));
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onNoStation()
	{
		closeSearch();
		openNotFoundForm();
	}

	/**
	 * The stations list is pushed with its progress showing. When the language's stations arrive,
	 * the adapter refreshes only if the international tab still shows a LANGUAGES list, while
	 * progress is hidden on any station list on top.
	 */
	@Override
	public void onLanguageSelected(RadioBrowserClient.Language language)
	{
		closeSearch();
		RemoteStationFragment fragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.LANGUAGES, language.name);
		fragment.progressVisible = true;
		addFragmentAndSelect(Shared.internationalFragmentsController, fragment, language.displayName);
		RadioBrowserClient client = RadioBrowserClient.getInstance();
		client.loadLanguageStations(language, new RadioBrowserClient.ResultCallback()
		{
			@Override
			public void run()
			{
				Fragment fragment = Shared.internationalFragmentsController.peek();
				if (fragment instanceof RemoteStationFragment)
				{
					RemoteStationFragment list = (RemoteStationFragment) fragment;
					if (list.getCategory() == RadioManager.RadioCategory.LANGUAGES)
					{
						list.getAdapter().notifyDataSetChanged();
					}
					list.setProgressVisible(false);
				}
			}
		});

	}

	/**
	 * Same pattern as onLanguageSelected, for COUNTRIES lists.
	 */
	@Override
	public void onCountrySelected(RadioBrowserClient.Country country)
	{
		closeSearch();
		RemoteStationFragment fragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.COUNTRIES, country.name);
		fragment.progressVisible = true;
		addFragmentAndSelect(Shared.internationalFragmentsController, fragment, country.displayName);
		RadioBrowserClient.getInstance().loadCountryStations(country, new RadioBrowserClient.ResultCallback()
		{
			@Override
			public void run()
			{
				Fragment fragment = Shared.internationalFragmentsController.peek();
				if (fragment instanceof RemoteStationFragment)
				{
					RemoteStationFragment list = (RemoteStationFragment) fragment;
					if (list.getCategory() == RadioManager.RadioCategory.COUNTRIES)
					{
						list.getAdapter().notifyDataSetChanged();
					}
					list.setProgressVisible(false);
				}
			}
		});
	}

	/**
	 * Non-premium users get the premium screen. The countries load starts before the fragment is
	 * pushed; its callback marks the created fragment as loaded, then refreshes the list on top
	 * only if it is still a countries list.
	 */
	public void openCountriesList()
	{
		if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			openPremium();
			return;
		}
		CountryListFragment fragment = CountryListFragment.newInstance(CountryLanguageAdapter.ListType.COUNTRIES_LIST);
		fragment.pendingLoading = true;
		RadioBrowserClient client = RadioBrowserClient.getInstance();
		client.loadCountries(new RadioBrowserClient.ResultCallback()
		{
			@Override
			public void run()
			{
				fragment.dataLoaded = true;
				fragment.pendingLoading = false;

				Fragment current = Shared.internationalFragmentsController.peek();
				if (current instanceof CountryListFragment)
				{
					CountryListFragment list = (CountryListFragment) current;
					if (list.listType == CountryLanguageAdapter.ListType.COUNTRIES_LIST)
					{
						list.updateCountries();
						list.setLoadingVisible(false);
					}
				}
			}
		});
		closeSearch();
		addFragmentAndSelect(Shared.internationalFragmentsController, fragment, getString(R.string.countries_title));
	}

	/**
	 * Mirror of openCountriesList for the languages list.
	 */
	public void openLanguagesList()
	{
		if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			openPremium();
			return;
		}
		CountryListFragment fragment = CountryListFragment.newInstance(CountryLanguageAdapter.ListType.LANGUAGES_LIST);
		fragment.pendingLoading = true;
		RadioBrowserClient client = RadioBrowserClient.getInstance();
		client.loadLanguages(new RadioBrowserClient.ResultCallback()
		{
			@Override
			public void run()
			{
				fragment.dataLoaded = true;
				fragment.pendingLoading = false;

				Fragment current = Shared.internationalFragmentsController.peek();
				if (current instanceof CountryListFragment)
				{
					CountryListFragment list = (CountryListFragment) current;
					if (list.listType == CountryLanguageAdapter.ListType.LANGUAGES_LIST)
					{
						list.updateLanguages();
						list.setLoadingVisible(false);
					}
				}
			}
		});
		closeSearch();
		addFragmentAndSelect(Shared.internationalFragmentsController, fragment, getString(R.string.languages_title));
	}

	@Override
	public void onAddCustomRadio(RadioManager.RadioCategory category)
	{
		closeSearch();

		// Both branches open the not-found form.
		if (category == RadioManager.RadioCategory.NATIONAL)
		{
			onNationalNotFound();
		}
		else
		{
			openNotFoundForm();
		}
	}

	@Override
	public void onRadioStopped()
	{
		setPlayerVisible(false);
	}

	@Override
	public void onLayoutSelected(LayoutFragment fragment, DisplayOptionManager.DisplayOption option)
	{
		DisplayOptionManager.setDisplayOption(option);
		popFragments();
	}

	@Override
	public void onOptionSelected(OptionsFragment fragment, SortOption option)
	{
		// Mode value 8 selects the station sort order; any other mode, such as 21 from
		// onSettingSelected, selects the favorites sort order.
		if (fragment.getMode().value == 8)
		{
			AppSettings.getInstance().setStationSortOrder(option);
		}
		else
		{
			AppSettings.getInstance().setFavoritesSortOrder(option);
		}
		popFragments();
	}

	@Override
	public void onSettingSelected(PreferenceItem item)
	{
		// Values 8 and 21 share OptionsFragment, and the item value is passed on as its mode so
		// onOptionSelected can tell which sort to save.
		switch (item.value)
		{
			case 0:
				SettingsMenuFragment fragment = SettingsMenuFragment.newInstance();
				addFragmentAndSelect(Shared.settingsFragmentsController, fragment, item.getTitle());
				invalidateOptionsMenu();
				break;
			case 3:
				AppSettings.getInstance().resetSettings();
				LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kUpdateStylesScreen));
				break;
			case 5:
				CategoryFragment categoryFragment = CategoryFragment.newInstance();
				addFragmentAndSelect(Shared.settingsFragmentsController, categoryFragment, item.getTitle());
				invalidateOptionsMenu();
				break;
			case 8:
			case 21:
				OptionsFragment optionsFragment = OptionsFragment.newInstance();
				optionsFragment.setMode(new PreferenceItem(item.value));
				addFragmentAndSelect(Shared.settingsFragmentsController, optionsFragment, item.getTitle());
				invalidateOptionsMenu();
				break;
			case 24:
				LayoutFragment layoutFragment = LayoutFragment.newInstance();
				addFragmentAndSelect(Shared.settingsFragmentsController, layoutFragment, item.getTitle());
				invalidateOptionsMenu();
				break;
			default:
				break;
		}
	}

	@Override
	public void onGenresReady() {
		// Non-premium flows set shouldRefreshInternational in openInternationalGenres; PREMIUM
		// users always reset the list.
		if(shouldRefreshInternational || PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			resetInternationalFragment();
		}
	}

	@Override
	public void onHeaderClicked() {
		// A null locality is passed when the header row is chosen.
		saveFavoriteLocal(null);
		popFragments();
	}

	@Override
	public void onAndroidAutoStationPicked(StationLogo station)
	{
		// Pops all but two entries. Example: a stack of 4 pops 2 and leaves the bottom 2.
		AutoSettings.getInstance().new InitialStationSetting().setStation(station.stationId);
		int fragmentsCount = currentFragments().size();
		popFragments(fragmentsCount - 2);
	}

	@Override
	public void onCategorySelected(ThemeOption option)
	{
		// The page is popped after the dark theme choice is stored. When night theme is active,
		// the night flag is set again to its current value 600 ms later.
		AppSettings.getInstance().setDarkTheme(option);
		popFragments();
		if (AppSettings.isNightTheme())
		{
			Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					AppSettings.getInstance().setNightTheme(AppSettings.isNightTheme());
				}
			}, 600);
		}
	}

	@Override
	public void onAddRequested()
	{
		// Only PREMIUM users can create a custom station; the editing radio is cleared so the form
		// starts empty.
		if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM)
		{
			CustomStationFragment fragment = CustomStationFragment.newInstance();
			CustomRadioManager.getInstance().setEditingRadio(null);
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Nueva emisora");
		}
		else
		{
			openPremium();
		}
	}

	/**
	 * Screen choices store the start category and pop. Non-local categories push a station list in
	 * pick mode. LOCAL pushes a compact locals list whose action depends on the androidAuto flag.
	 */
	@Override
	public void onRadioChosen(RadioManager.RadioCategory category, boolean isScreen, boolean androidAuto)
	{
		if (isScreen)
		{
			SharedPreferences.Editor editor = Shared.preferencesEditor();
			editor.putInt(Shared.preferencesInitialScreen, category.getCode());
			editor.commit();
			popFragments();
		}
		else if (category != RadioManager.RadioCategory.LOCAL)
		{
			RemoteStationFragment fragment = RemoteStationFragment.newInstance(category, null);
			fragment.pickMode = Boolean.TRUE;
			fragment.androidAutoMode = androidAuto;
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, Shared.currentContext.getString(R.string.choose_station_title));
			invalidateOptionsMenu();
		}
		else
		{
			StationListFragment fragment = StationListFragment.newInstance();
			fragment.favoriteLocalMode = false;
			fragment.headerEnabled = false;
			if (androidAuto)
			{
				// These are the actions that onStationPlay matches.
				fragment.action = "select_android_auto_initial_radio";
			}
			else
			{
				fragment.action = "select_initial_radio";
			}
			fragment.compactMode = true;
			fragment.androidAutoMode = androidAuto;
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, Shared.currentContext.getString(R.string.locals_title));
			invalidateOptionsMenu();
		}
	}

	/**
	 * Dispatches a locality tap by the action string set on the list. "play_radio" pushes the
	 * stations with addToBackStack true so currentFragmentTag keeps the locality. The two
	 * initial-radio actions push pick-mode lists on settings. The custom-radio action broadcasts
	 * the locality and pops two pages. Other actions do nothing.
	 */
	@Override
	public void onStationPlay(String local, String action)
	{
		closeSearch();
		if (action.equals("play_radio"))
		{
			RemoteStationFragment fragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.LOCAL, local);
			fragment.pickMode = Boolean.FALSE;
			addFragment(Shared.localsFragmentsController, fragment, local, true);
		}
		else if (action.equals("select_initial_radio"))
		{
			RemoteStationFragment fragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.LOCAL, local);
			fragment.pickMode = Boolean.TRUE;
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, local);
			invalidateOptionsMenu();
		}
		else if (action.equals("select_category_custom_radio"))
		{
			Intent intent = new Intent("category_selected_custom_radio");
			intent.putExtra("category", RadioManager.RadioCategory.LOCAL.getCode());
			intent.putExtra("local", local);
			LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
			popFragments(2);
		}
		else if (action.equals("select_android_auto_initial_radio"))
		{
			RemoteStationFragment fragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.LOCAL, local);
			// pickMode and androidAutoMode are both set true by chained assignment.
			fragment.androidAutoMode = fragment.pickMode = Boolean.TRUE;
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, local);
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onStationPicked(StationLogo station)
	{
		// Stores the picked station as the RADIO start option, then trims the current tab back to
		// its root.
		saveInitialRadio(RadioStartAdapter.StartOption.RADIO, station);
		refreshCurrentFragment();
	}

	@Override
	public void onLocalHeaderSelected()
	{
		SharedPreferences preferences = Shared.preferences();
		// With a saved favorite locality, its stations open directly on the national stack;
		// otherwise a locality picker in favorite mode is pushed there.
		if (preferences.getBoolean(Shared.preferencesFavoriteLocalSelected, false))
		{
			String local = preferences.getString(Shared.preferencesFavoriteLocal, null);
			if (local != null)
			{
				RemoteStationFragment fragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.LOCAL, local);
				fragment.pickMode = Boolean.FALSE;
				addFragmentAndSelect(Shared.nationalFragmentsController, fragment, local);
			}
		}
		else
		{
			StationListFragment fragment = StationListFragment.newInstance();
			fragment.playOnSelect = false;
			fragment.favoriteLocalMode = true;
			addFragmentAndSelect(Shared.nationalFragmentsController, fragment, (new SettingsItem(SettingsItem.SettingsOption.LOCAL_FAVORITE)).getTitle());
		}
	}

	@Override
	public void onFavoriteSelected(ExportImportOption option)
	{
		switch (option.value)
		{
			case 0:
				// Both exports are skipped when there are no favorite ids; value 5 opens premium
				// through the broadcast.
				if (RadioManager.getInstance().favoriteIds.size() > 0)
				{
					FavoritesTransfer.getInstance().exportAsQr();
				}
				break;
			case 1:
				if (RadioManager.getInstance().favoriteIds.size() > 0)
				{
					FavoritesTransfer.getInstance().exportAllFavorites();
				}
				break;
			case 2:
				FavoritesTransfer.getInstance().showImportModeDialog();
				break;
			case 3:
				FavoritesTransfer.getInstance().scanQrCode();
				break;
			case 4:
				FavoritesTransfer.getInstance().pickImportFile();
				break;
			case 5:
				LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
				break;
			case 6:
				FavoritesTransfer.getInstance().showClearFavoritesDialog();
				break;
			case 7:
				FavoritesTransfer.getInstance().addFrequentFavorites();
				break;
			default:
				break;
		}
		Log.d("FAVORITES", option.getTitle());
	}

	@Override
	public void onRadioSelected(RadioStartAdapter.StartOption option)
	{
		// LAST and NONE store the option and pop; RADIO opens the picker for a specific station.
		switch (option)
		{
			case LAST:
				saveInitialRadio(option, null);
				popFragments();
				break;
			case NONE:
				saveInitialRadio(option, null);
				popFragments();
				break;
			case RADIO:
				openInitialRadioScreen();
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemSelected(AutoSettings.AutoSetting setting)
	{
		if (setting.getClass().equals(AutoSettings.InitialStationSetting.class))
		{
			RadioListFragment fragment = RadioListFragment.newInstanceWithFlag(true);
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Escoge emisora");
			invalidateOptionsMenu();
		}
		else if (setting.getClass().equals(AutoSettings.MenuOrderSetting.class))
		{
			ItemListFragment fragment = ItemListFragment.newInstance(true);
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Men\u00fa");
			invalidateOptionsMenu();
		}
		else if (setting.getClass().equals(AutoSettings.InitialScreenSetting.class))
		{
			ItemListFragment fragment = ItemListFragment.newInstance(false);
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Pantalla inicial");
			invalidateOptionsMenu();
		}
		else if (setting.getClass().equals(AutoSettings.InitialVolumeSetting.class))
		{
			ChoiceListFragment fragment = ChoiceListFragment.newInstance();
			addFragmentAndSelect(Shared.settingsFragmentsController, fragment, "Volumen");
			invalidateOptionsMenu();
		}
	}

	@Override
	public void onRadioRemoveRequested(RadioStartAdapter.StartOption option)
	{
		// NONE clears the ANDROID_AUTO start station and pops; RADIO opens the ANDROID_AUTO
		// station picker.
		switch (option)
		{
			case NONE:
				clearSelectedRadio();
				popFragments();
				break;
			case RADIO:
				openAutoInitialRadioScreen();
				break;
			default:
				break;
		}
	}

	@Override
	public void onModeSelected(PlaybackBufferSettings.BufferType mode)
	{
		// The chosen buffer mode is not read here; the page is simply popped.
		popFragments();
	}

	@Override
	public void onFavoriteLocalPicked(String local)
	{
		saveFavoriteLocal(local);
		popFragments();
	}

	/**
	 * Pops toPop pages from the current tab's stack, then updates the title, up arrow, banner and
	 * menu for what remains.
	 */
	public void popFragments(int toPop)
	{
		closeSearch();
		FragmentStack fragments = currentFragments();
		for (int i = 0; i < toPop; i++)
		{
			popFragment(fragments);
		}

		updateTitle(fragments);
		getSupportActionBar().setDisplayHomeAsUpEnabled(!fragments.hasSingleEntry());
		updateBannerVisibility(fragments);
		invalidateOptionsMenu();
	}

	public void addFragmentAndSelect(FragmentStack fragments, Fragment fragment, String title) {
		// Always passes false, so currentFragmentTag is cleared for pages opened this way.
		addFragment(fragments, fragment, title, false);
	}

	@Override
	public void onModeSelected(RadioManager.RadioCategory category)
	{
		SharedPreferences.Editor editor = Shared.preferencesEditor();
		// Stores the favorites tab's start screen as a category code, then pops.
		editor.putInt(Shared.preferencesFavoritesInitialScreen, category.getCode());
		editor.commit();
		popFragments();
	}

	public void popFragments()
	{
		popFragments(1);
	}

	@Override
	public void onFontSelected(FontOption fontOption)
	{
		AppSettings.getInstance().setFontChoice(fontOption);
		popFragments();
	}

	/**
	 * Trims the current tab to its root and reselects the tab for Shared.currentCategory through
	 * the bottom bar, which shows the root through bottomNavListener.
	 */
	public void refreshCurrentFragment()
	{
		closeSearch();
		FragmentStack controller = currentFragments();
		controller.trimToRoot();
		BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
		int viewId = menuIdForCategory(Shared.currentCategory);
		bottomBar.setSelectedItemId(viewId);
		updateBannerVisibility(controller);
		invalidateOptionsMenu();
	}

	@Override
	public void onGenreSelected(String genre)
	{
		closeSearch();
		RemoteStationFragment fragment = RemoteStationFragment.newInstance(RadioManager.RadioCategory.SHOUTCAST, genre);
		fragment.progressVisible = true;
		addFragmentAndSelect(Shared.internationalFragmentsController, fragment, genre);
		// The stations list is pushed with progress showing; GenreManager reports completion
		// through onGenreStationsReady.
		GenreManager.getInstance().loadGenre(genre);
	}

	/**
	 * After 300 ms, on the UI thread, switches to settings and opens the timer options page.
	 */
	public void showSettingsAfterDelay()
	{
		Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						BottomNavigationView bottomBar = findViewById(R.id.bottombar_container);
						bottomBar.setSelectedItemId(menuIdForCategory(RadioManager.RadioCategory.SETTINGS));
						openTimerOptions();
					}
				});
			}
		}, 300);
	}

	@Override
	public void onGenreStationsReady(String genre)
	{
		// The list refreshes only if the international top is a SHOUTCAST list; progress is hidden
		// on any station list on top.
		Fragment fragment = Shared.internationalFragmentsController.peek();
		if (fragment instanceof RemoteStationFragment)
		{
			RemoteStationFragment list = (RemoteStationFragment) fragment;
			if (list.getCategory() == RadioManager.RadioCategory.SHOUTCAST)
			{
				list.getAdapter().notifyDataSetChanged();
			}
			list.setProgressVisible(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// A file import that throws a RuntimeException shows an error alert.
		if(requestCode == FavoritesTransfer.fileRequestCode && resultCode == Activity.RESULT_OK)
		{
			File file = null;
			try {
				FileImporter importer = new FileImporter();
				file = importer.importFromIntent(this, data);
				FavoritesTransfer.getInstance().importFile(file);
			} catch (RuntimeException e) {
				Alerter.create(Shared.currentActivity)
						.setTitle("Error al importar")
						.setIcon(R.drawable.ic_error_outline_white)
						.show();
			}
		}
		else if (requestCode == CustomStationFragment.REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
			// A picked cover image is broadcast as a URI string for the custom station editor.
			Uri selectedImageUri = data.getData();
			if (selectedImageUri != null) {
				Intent intent = new Intent(CustomRadio.coverChangedAction);
				intent.putExtra("uri", selectedImageUri.toString());
				LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(intent);
			}
		}
		else if (requestCode == Shared.MY_BATTERY_OPTIMIZATION_PERMISSION)
		{
			// After a battery optimization request, the player tip is shown one second later on
			// the UI thread.
			Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					Shared.currentActivity.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							RadioPlayer.getActiveInstance().showExtraFeaturesTip();
						}
					});
				}
			}, 1000);
		}
	}

	/**
	 * Back pops a page, then closes a search, and at a tab's root with no search moves the task to
	 * the background. Not finishing keeps the activity alive and avoids the onDestroy path that
	 * stops playback.
	 */
	@Override
	public void onBackPressed()
	{
		FragmentStack fragments = currentFragments();
		if (!fragments.hasSingleEntry())
		{
			popFragments();
		}
		else if (isSearchActive)
		{
			closeSearch();
		}
		else
		{
			moveTaskToBack(true);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The system night mode is followed only when isDarkModeSync returns true.
		boolean shouldManage = AppSettings.getInstance().isDarkModeSync();
		if(!shouldManage)
		{
			return;
		}

		AppSettings.getInstance().applySystemNightMode();
	}

	@Override
	public void onStationSelected(CustomRadio radio)
	{
		// Editing a custom station requires PREMIUM; the radio is set as the one being edited
		// before the form is pushed.
		if (PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
		{
			openPremium();
			return;
		}

		Fragment fragment = CustomStationFragment.newInstance();
		CustomRadioManager.getInstance().setEditingRadio(radio);
		addFragmentAndSelect(Shared.settingsFragmentsController, fragment, radio.stationName);
	}

	String lastQuery;

	/**
	 * Refreshes the title and banner for a stack without changing its entries.
	 */
	void updateFragments(FragmentStack fragments)
	{
		updateTitle(fragments);
		updateBannerVisibility(fragments);
	}
}
