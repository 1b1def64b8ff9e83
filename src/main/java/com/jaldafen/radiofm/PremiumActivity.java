/*
 * Shows the premium subscription screen: a list of feature rows, two plan cards (monthly, and a
 * yearly offer shown as a per-month price with a discount) and a purchase button. onCreate builds
 * the feature list, wires the views, fills prices from RadioManager and preselects the offer card.
 * The monthlySelected flag, set by tapping a card, decides which PurchaseManager purchase call the
 * button makes. When the user is already premium, the button opens the store's subscription page
 * instead. Prices refresh on each kXMLLoaded local broadcast, and the PurchaseManager callbacks
 * close the screen once premium is granted.
 */
package com.jaldafen.radiofm;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.DecimalFormatSymbols;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Purchase calls below pass this activity as their callback, so onPremiumPurchased and
 * onSubscriptionActive land here and both close the screen.
 */
public class PremiumActivity extends ScaledFontActivity implements PurchaseManager.PremiumCallback, ActionListener, View.OnClickListener {
    private PremiumFeaturesAdapter adapter;
    private RecyclerView recyclerView;
    private Button premiumButton;

    /**
     * True selects the monthly plan and false the offer plan; only the purchase button reads it.
     * onCreate ends with setMonthlySelected(false), so the offer card starts selected.
     */
    private boolean monthlySelected = false;
    private LinearLayout monthlyOption;
    private LinearLayout offerOption;
    private ImageView monthlyIcon;
    private ImageView offerIcon;
    private ImageView monthlyCheck;
    private ImageView offerCheck;
    private TextView monthlyTitle;
    private TextView monthlyDuration;
    private TextView offerTitle;
    private TextView offerDuration;
    private TextView discountText;
    private TextView monthlyPrice;
    private TextView offerPrice;
    private CardView monthlyCard;
    private CardView offerCard;

    private LinearLayout monthlyLayout;

    private LinearLayout monthlyBadge;
    private LinearLayout offerBadge;

    private TextView termsLink;
    private TextView privacyLink;

    private LinearLayout secondaryHeader;

    private TextView headerTitle;

    private LinearLayout bannerLayout;

    private String termsUrl = "https://www.radio-vendor.example/terminos-de-uso/";
    private String privacyUrl = "https://www.radio-vendor.example/privacidad-apps/";
    /**
     * Read from the FIRST_SCREEN launch extra; when true, closing through the close image also
     * counts the dismissal via Shared.incrementCountPremiumClosed.
     */
    private boolean firstScreen;
    private int lightColor;
    private int darkColor;
    private int selectedColor;

    /**
     * Counts taps on the feature row at position 2; it lives as long as the activity and nothing
     * resets it.
     */
    private int clickCount = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme has to be set before super.onCreate so the window and the inflated views use
        // it.
        setTheme(Shared.themeInt);
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, because Android throws if a feature
        // is requested after content has been added.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        final var actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        setContentView(R.layout.activity_premium);

        // Shared.currentContext is used below for the selected colour, the divider and the
        // broadcast registration, so the application context fills it when nothing has set it yet.
        if (Shared.currentContext == null)
            Shared.currentContext = getApplicationContext();

        PurchaseManager.getInstance().attachActivity(this);

        lightColor = RadioManager.getInstance().lightColorButton;
        darkColor = RadioManager.getInstance().darkColorButton;

        selectedColor = Shared.currentContext.getResources().getColor(R.color.selected_color);

        // Captured so the anonymous listeners can pass the activity itself, since inside them this
        // refers to the listener object.
        PremiumActivity premiumActivity = this;

        adapter = new PremiumFeaturesAdapter(this, new SelectionListener() {
            @Override
            public void onSelected(int position) {
                // Every tenth selection of this feature starts the purchase flow
                if (position == 2) {
                    clickCount++;
                    if (clickCount % 10 == 0) {
                        PurchaseManager.getInstance().purchasePremium(premiumActivity, premiumActivity);
                    }
                }
            }

            @Override
            public void onLongPressed(int position) {

            }
        });


        // Launch extras swap one feature row to match what led the user here: dark mode and timer
        // write index 2, ID3 and display options write index 0. The checks run in order, so two
        // extras aimed at the same index leave the later one; from-dark-mode plus from-timer ends
        // with the timer text at index 2.
        Intent intent = getIntent();
        if (intent.getBooleanExtra("from-dark-mode", false)) {
            adapter.updateFeature("Acceso r\u00e1pido al modo oscuro","Activa modo oscuro en solo un toque", R.drawable.ic_dark_mode, 2);
        }
        if (intent.getBooleanExtra("from-timer", false)) {
            adapter.updateFeature("Acceso r\u00e1pido al temporizador","Apagado autom\u00e1tico en solo dos toques", R.drawable.ic_baseline_alarm_24, 2);
        }

        if (intent.getBooleanExtra("from-id3", false)) {
            adapter.updateFeature("Informaci\u00f3n ID3 de la emisora","Artista y canci\u00f3n, nombre del programa...", R.drawable.ic_info, 0);
        }

        if (intent.getBooleanExtra("from-display-options", false)) {
            adapter.updateFeature("Vista de cuadr\u00edcula y lista expandida","Vista de cuadr\u00edcula y lista expandida", R.drawable.ic_list_options, 0);
        }

        recyclerView = findViewById(R.id.rvFeatures);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        monthlyOption = findViewById(R.id.llRadioButton);
        offerOption = findViewById(R.id.llRadioButton2);
        monthlyIcon = findViewById(R.id.ivTypeIcon);
        offerIcon = findViewById(R.id.ivTypeIcon2);
        monthlyCheck = findViewById(R.id.ivSelection);
        offerCheck = findViewById(R.id.ivSelection2);
        monthlyTitle = findViewById(R.id.tvTypeTitle);
        monthlyDuration = findViewById(R.id.tvTypeDuration);
        offerTitle = findViewById(R.id.tvTypeTitle2);
        offerDuration = findViewById(R.id.tvTypeDuration2);
        discountText = findViewById(R.id.tvDiscount);
        monthlyPrice = findViewById(R.id.tvTypePrice);
        offerPrice = findViewById(R.id.tvTypePrice2);
        monthlyCard = findViewById(R.id.cvTypeCard);
        offerCard = findViewById(R.id.cvTypeCard2);
        monthlyBadge = findViewById(R.id.llMostPopular);
        offerBadge = findViewById(R.id.llMostPopular2);

        termsLink = findViewById(R.id.tvTerms);
        privacyLink = findViewById(R.id.tvPrivacy);

        secondaryHeader = findViewById(R.id.llSecondaryHeader);

        headerTitle = findViewById(R.id.tvHeader);
        headerTitle.setText("RADIO FM PREMIUM");

        // Terms and privacy each hand their URL to whatever app handles ACTION_VIEW for it.
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(termsUrl));
                startActivity(intent);
            }
        });

        privacyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse(privacyUrl));
                startActivity(intent);
            }
        });

        monthlyLayout = findViewById(R.id.layout_middle);

        // The two plan cards behave like radio buttons: each tap calls setMonthlySelected, which
        // restyles both cards and relabels the purchase button.
        monthlyOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMonthlySelected(true);
            }
        });

        offerOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMonthlySelected(false);
            }
        });

        adapter.notifyDataSetChanged();

        // setupListeners assigns premiumButton, and startBannerAnimation and updatePremiumState
        // inside it depend on that field.
        setupListeners();
        setupLayout();

        // Prices may not be loaded yet, so the receiver calls updatePrices again when kXMLLoaded
        // arrives; onDestroy removes the registration.
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(mMessageReceiver, new IntentFilter(Shared.kXMLLoaded));

        updatePrices();

        firstScreen = getIntent().getBooleanExtra("FIRST_SCREEN", false);

        setMonthlySelected(false);
    }

    /**
     * LocalBroadcastManager delivers on the main thread, so the price views can be updated
     * directly here.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updatePrices();
        }
    };

    /**
     * Waits for a layout pass of premiumButton so its width is known before the slide distance is
     * computed. The listener stays registered, so scheduleBannerAnimation runs on every global
     * layout pass, not only the first.
     */
    private void startBannerAnimation() {
        bannerLayout = findViewById(R.id.llAnimatedButton);

        premiumButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                scheduleBannerAnimation();
            }
        });
    }

    private void setupListeners() {
        findViewById(R.id.privacy_activity_image_for_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a screen opened with FIRST_SCREEN counts as a premium-screen dismissal;
                // otherwise close just finishes.
                if(firstScreen)
                    Shared.incrementCountPremiumClosed();
                finish();
            }
        });

        findViewById(R.id.llButtonContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        PremiumActivity premiumActivity = this;

        findViewById(R.id.llButtonContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the button container only registers this activity as the purchase
                // callback; it starts no purchase.
                PurchaseManager.getInstance().setCallback(premiumActivity);
            }
        });

        premiumButton = findViewById(R.id.bPremium);
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Not premium yet: the selected card chooses the call, with
                        // startSubscriptionPurchase for monthly and
                        // startManualSubscriptionPurchase for the offer. Already premium: the
                        // button leads to the store's subscription page instead.
                        if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM) {
                            if(monthlySelected)
                                PurchaseManager.getInstance().startSubscriptionPurchase(premiumActivity, premiumActivity);
                            else
                                PurchaseManager.getInstance().startManualSubscriptionPurchase(premiumActivity, premiumActivity);
                        }else{
                            openSubscriptions();
                        }
                    }
                });
            }
        });

        startBannerAnimation();
        updatePremiumState();
    }

    /**
     * Opens the Google Play subscriptions page, where an active subscription is managed or
     * cancelled.
     */
    private void openSubscriptions() {
        String url = "https://play.google.com/store/account/subscriptions";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));

        startActivity(i);
    }

    private void setupLayout() {
        hideHeaderIfShortScreen();
    }

    /**
     * Needs both prices. Without them, the cards show descriptive texts and the discount text
     * stays as it was. The month price is a string parsed here, so a non-numeric value throws
     * NumberFormatException. The year price is used directly as a number.
     */
    private void updatePrices() {
        if (RadioManager.getInstance().priceSubscriptionMonth != null && RadioManager.getInstance().priceSubscriptionYear != null) {

            String currencySymbol = Shared.currentContext.getString(R.string.currency);

            monthlyTitle.setText("PREMIUM MENSUAL");

            String monthPrice = formatPrice(Float.parseFloat(RadioManager.getInstance().priceSubscriptionMonth));

            monthlyPrice.setText(monthPrice + " " + currencySymbol + "/mes");
            monthlyDuration.setText("Duraci\u00f3n: 1 mes");

            offerTitle.setText("PREMIUM OFERTA");

            String yearPrice = yearlyMonthlyPrice();

            offerPrice.setText(yearPrice + " " + currencySymbol + "/mes");
            offerDuration.setText("Duraci\u00f3n: 12 meses");
            discountText.setText(" " + discountPercent() + " de descuento");

            monthlyDuration.setVisibility(View.VISIBLE);
        } else {
            monthlyTitle.setText("PREMIUM MENSUAL");
            monthlyDuration.setText("Todas las ventajas. M\u00e1xima flexibilidad.");

            offerTitle.setText("PREMIUM OFERTA");
            offerDuration.setText("\u00a1La opci\u00f3n m\u00e1s popular!");
        }
    }

    /**
     * Formats to two decimals, then swaps any dot for the locale's decimal separator. For example,
     * 1.5 becomes "1.50", and then "1,50" where the separator is a comma.
     */
    private String formatPrice(double price) {
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance();
        String decimalSeparator = Character.toString(decimalFormatSymbols.getDecimalSeparator());

        String formattedNumber = String.format("%.2f", price);
        formattedNumber = formattedNumber.replace(".", decimalSeparator);

        return formattedNumber;
    }


    private String discountPercent() {
        // Truncates the monthly share of the year price down to cents and compares it with the
        // month price. With a year price of 23.99 and a month price of "2.99": 23.99/12 = 1.99916,
        // floor of 199.916 is 199, giving 1.99; then 199/2.99 = 66.56, 100 - 66.56 = 33.44, and
        // the int cast gives "33 %".
        int percent = (int) (100 - Math.floor(RadioManager.getInstance().priceSubscriptionYear / 12.0 * 100d) / 100d * 100d / Float.parseFloat(RadioManager.getInstance().priceSubscriptionMonth));
        return percent + " %";
    }

    private String yearlyMonthlyPrice() {
        // Rounds the monthly share of the year price up to the next cent. For example, 23.99/12 =
        // 1.99916, 199.916 rounds up to 200, and the result is 2.00, shown as "2.00" or "2,00".
        double perMonth = Math.ceil(RadioManager.getInstance().priceSubscriptionYear / 12.0 * 100d) / 100d;
        return formatPrice(perMonth);
    }

    private int getStateColor(boolean selected){
        // Selected items use the accent colour (the dark variant in night theme); unselected ones
        // use cardview_dark_background.
        return ContextCompat.getColor(this,selected ? AppSettings.isNightTheme() ? R.color.colorAccentDark : R.color.colorAccent : R.color.cardview_dark_background);
    }

    private void hideHeaderIfShortScreen(){
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Converts the screen height to dp. For example, 1080 px at density 2.0 is 540 dp and
        // hides the secondary header, while 1280 px at the same density is 640 dp and keeps it.
        float heightDp = displayMetrics.heightPixels / displayMetrics.density;

        if (heightDp < 600) {
            secondaryHeader.setVisibility(View.GONE);
        }
    }

    /**
     * The TimerTask runs on the Timer's background thread, so the animation itself is posted back
     * to the UI thread. Each run waits 2 s before sliding.
     */
    private void scheduleBannerAnimation() {
        PremiumActivity premiumActivity = this;
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                premiumActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Slides the banner right by the button width plus 200 px over 1 s. With
                        // setFillAfter(false) it snaps back to its place when the slide ends.
                        Animation animation = new TranslateAnimation(0, premiumButton.getWidth()+200, 0, 0);
                        animation.setDuration(1000);
                        animation.setFillAfter(false);
                        animation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation transition) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation transition) {
                            }

                            @Override
                            public void onAnimationEnd(Animation transition) {
                                // Rescheduling on end makes the slide repeat as a cycle of a 2 s
                                // pause followed by a 1 s slide.
                                scheduleBannerAnimation();
                            }
                        });

                        bannerLayout.startAnimation(animation);
                    }
                });
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops touching this activity's
        // views once it is destroyed.
        LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onPremiumPurchased() {
        finish();
    }

    @Override
    public void onSubscriptionActive() {
        finish();
    }

    @Override
    public void onActionClick() {}

    private void updatePremiumState() {
        updatePremiumButtonLabel();
    }

    private void updatePremiumButtonLabel() {
        // The label changes only for an active subscription purchase. In every other state it
        // keeps the text set by setMonthlySelected.
        if (PurchaseManager.getInstance().getState() == PurchaseManager.PremiumState.PREMIUM && PurchaseManager.getInstance().purchaseSubscription) {
            premiumButton.setText("GESTIONAR PREMIUM");
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Keeps the two cards exclusive. The chosen card gets accent-coloured icon and check, a
     * visible check and a grey background (#404040 at night, #EEEEEE by day). The other card gets
     * the neutral colour, a hidden check and a transparent background. The button is looked up
     * again by id before relabelling.
     */
    public void setMonthlySelected(boolean selected) {
        monthlySelected = selected;

        monthlyIcon.setColorFilter(getStateColor(selected), android.graphics.PorterDuff.Mode.SRC_IN);
        monthlyCheck.setColorFilter(getStateColor(selected), android.graphics.PorterDuff.Mode.SRC_IN);

        offerIcon.setColorFilter(getStateColor(!selected), android.graphics.PorterDuff.Mode.SRC_IN);
        offerCheck.setColorFilter(getStateColor(!selected), android.graphics.PorterDuff.Mode.SRC_IN);

        monthlyCheck.setVisibility(selected ? View.VISIBLE : View.GONE);
        offerCheck.setVisibility(!selected ? View.VISIBLE : View.GONE);

        String selectedBgColor = AppSettings.isNightTheme() ? "#404040" : "#EEEEEE";
        int selectedBgColorInt = Color.parseColor(selectedBgColor);

        monthlyCard.setCardBackgroundColor(selected ? selectedBgColorInt : Color.TRANSPARENT);
        offerCard.setCardBackgroundColor(!selected ? selectedBgColorInt : Color.TRANSPARENT);

        premiumButton = findViewById(R.id.bPremium);
        premiumButton.setText(selected ? "ACTIVAR PREMIUM" : "ACTIVAR PREMIUM OFERTA");
    }

}
