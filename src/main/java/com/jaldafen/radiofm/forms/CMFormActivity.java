/*
 * Hosts one feedback form, chosen by an intent extra, plus any screens the user opens from it,
 * such as a station picker. The form fragment sits at index 0 of two parallel lists, fragmentStack
 * and titleStack. Each push adds one entry to both lists and each pop removes one, and the title
 * view is refreshed to the last title after every change. Opening a deeper screen swaps the send
 * and cancel buttons for a back button, and getting back to one entry swaps them back. Picking a
 * station returns to the root and hands the station to the form, and send checks the root form
 * before submitting it.
 */
package com.jaldafen.radiofm.forms;

import app.settings.RadioPickerFragment;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.feedback.FeedbackSender;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.ScaledFontActivity;
import com.jaldafen.radiofm.RadioManager;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.StationListFragment;
import com.jaldafen.radiofm.RemoteStationFragment;
import com.jaldafen.radiofm.StationLogo;
import com.tapadoo.alerter.Alerter;

import java.util.ArrayList;

public class CMFormActivity extends ScaledFontActivity implements RadioPickerFragment.OnRadioPickListener, StationListFragment.StationListListener, RemoteStationFragment.StationListListener {

    public static enum FormType {
        CONTACT,
        PROBLEM,
        SUGGESTIONS,
        CANTFIND,
        STATIONSNOTWORKING,
        STATIONNOTWORKING
    }
    
    /**
     * Key of the intent extra that holds a FormType name. onCreate passes it to FormType.valueOf,
     * so callers must put one of the six constant names exactly as spelled.
     */
    public static String EXTRA_FORM_TYPE = "TYPE";

    /**
     * These two lists are kept in step: entry i of titleStack is the title of entry i of
     * fragmentStack. They are raw lists, so every read casts, to Fragment or to String.
     */
    private ArrayList fragmentStack = new ArrayList();
    private ArrayList titleStack = new ArrayList();
    
    private TextView titleView;
    private Button sendButton;
    private Button cancelButton;
    private ImageButton backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so that the inflated
        // layout picks it up.
        setTheme(Shared.themeInt);
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to run before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.cform_main);

        titleView = (TextView) findViewById(R.id.title);
        sendButton = (Button) findViewById(R.id.sendbutton);
        cancelButton = (Button) findViewById(R.id.cancelbtn);
        backButton = (ImageButton) findViewById(R.id.backbtn);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CMFormActivity.this.finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForm();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });

        if (getIntent() != null) {
            // If the extra is missing, valueOf gets null and throws NullPointerException. If the
            // name is unknown, it throws IllegalArgumentException. So the launching code decides
            // which form appears.
            FormType formType = FormType.valueOf(getIntent().getStringExtra(CMFormActivity.EXTRA_FORM_TYPE));

            switch (formType) {
                case CONTACT:
                    openContactForm();
                    break;

                case PROBLEM:
                    openProblemForm();
                    break;

                case SUGGESTIONS:
                    openSuggestionsForm();
                    break;

                case CANTFIND:
                    openCantFindForm();
                    break;

                case STATIONSNOTWORKING:
                    openStationsNotWorkingForm();
                    break;

                case STATIONNOTWORKING:
                    openStationNotWorkingForm();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Each open method follows the same steps: create a FormFragment of its type, put it into
     * main_layout, then record it as the root entry with its screen title. Only one of them runs,
     * once, from onCreate.
     */
    private void openContactForm() {

        FormFragment fragment = FormFragment.newInstance(this, FormType.CONTACT);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layout, fragment);
        // Navigation is tracked by this activity's own lists rather than the fragment manager's
        // back stack, so back presses reach onBackPressed and are resolved against fragmentStack.
        ft.disallowAddToBackStack();
        ft.commit();

        pushFragment(fragment, "Contacto");
    }

    private void openProblemForm() {

        FormFragment fragment = FormFragment.newInstance(this, FormType.PROBLEM);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layout, fragment);
        ft.disallowAddToBackStack();
        ft.commit();

        pushFragment(fragment, "Problemas o fallos");
    }

    private void openCantFindForm() {

        FormFragment fragment = FormFragment.newInstance(this, FormType.CANTFIND);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layout, fragment);
        ft.disallowAddToBackStack();
        ft.commit();

        pushFragment(fragment, "Añadir emisora");
    }

    private void openStationsNotWorkingForm() {

        FormFragment fragment = FormFragment.newInstance(this, FormType.STATIONSNOTWORKING);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layout, fragment);
        ft.disallowAddToBackStack();
        ft.commit();

        pushFragment(fragment, "Problemas de conexión");
    }

    private void openSuggestionsForm() {

        FormFragment fragment = FormFragment.newInstance(this, FormType.SUGGESTIONS);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layout, fragment);
        ft.disallowAddToBackStack();
        ft.commit();

        pushFragment(fragment, "Sugerencias de mejora");
    }

    private void openStationNotWorkingForm() {

        FormFragment fragment = FormFragment.newInstance(this, FormType.STATIONNOTWORKING);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.main_layout, fragment);
        ft.disallowAddToBackStack();
        ft.commit();

        pushFragment(fragment, "Emisora con problemas");
    }

    /**
     * Adds to both lists together and then refreshes the title, so the header always names the
     * newest screen.
     */
    private void pushFragment(Fragment fragment, String title) {
        fragmentStack.add(fragment);
        titleStack.add(title);
        updateTitle();
    }

    /**
     * Removes the top entry and shows the entry now on top, with a left-to-right slide. At least
     * two entries are needed, since the code then reads size() - 1 again. onBackPressed calls this
     * only above one entry, and the back button is visible only after showFragment.
     */
    public void popFragment() {

        fragmentStack.remove(fragmentStack.size() - 1);
        titleStack.remove(titleStack.size() - 1);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.main_layout, (Fragment) fragmentStack.get(fragmentStack.size() - 1));
        ft.disallowAddToBackStack();
        ft.commit();

        updateTitle();

        // Once only the form is left, the send and cancel buttons come back.
        if (fragmentStack.size() == 1) {
            hideBackButton();
        }
    }

    /**
     * Keeps just entry 0 of both lists, for example going from three entries (form, category list,
     * station list) to one, and then shows the form again.
     */
    public void popToRoot() {

        Fragment rootFragment = (Fragment) fragmentStack.get(0);
        String title = (String) titleStack.get(0);

        fragmentStack.clear();
        titleStack.clear();

        fragmentStack.add(rootFragment);
        titleStack.add(title);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.main_layout, rootFragment);
        ft.disallowAddToBackStack();
        ft.commit();

        updateTitle();
        hideBackButton();
    }

    /**
     * The two button sets are shown alternately: on the root form the user can cancel or send; on
     * a deeper screen only the back button is visible.
     */
    public void hideBackButton() {
        cancelButton.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.INVISIBLE);
        sendButton.setVisibility(View.VISIBLE);
    }

    public void showBackButton() {
        cancelButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.VISIBLE);
        sendButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Pushes a screen on top of the form, sliding it in from the right. The title given here
     * becomes the header until the screen is popped.
     */
    public void showFragment(Fragment fragment, String title) {

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_right, R.animator.slide_out_left,
                R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.main_layout, fragment);
        ft.disallowAddToBackStack();
        ft.commit();

        pushFragment(fragment, title);

        showBackButton();
    }

    private void updateTitle() {

        // Reads the last title. The lists must not be empty, and every caller adds to them or
        // keeps entry 0 before this runs.
        titleView.setText((CharSequence) titleStack.get(titleStack.size() - 1));
    }

    /**
     * An empty list goes to sendForm. Otherwise every entry is shown together in one
     * message.
     */
    private void submitForm() {

        // The fields to check come from the form at entry 0, not from whatever screen is on top.
        ArrayList messages = currentForm().getInvalidFields();

        if (messages.isEmpty()) {
            sendForm();
        } else  {
            showMessage(messages);
        }
    }

    /**
     * Takes entry 0 and casts it to FormFragment. This holds because every open method pushes a
     * FormFragment as the first entry.
     */
    private FeedbackSender currentForm() {
        Fragment mainFragment = (Fragment) fragmentStack.get(0);
        return ((FormFragment)mainFragment).getForm();
    }

    private void sendForm() {

        currentForm().sendWithCallbacks(
                new Runnable() {
                    @Override
                    public void run() {

                    }

                },
                new Runnable() {
                    @Override
                    public void run() {

                    }

                });
    }

    /**
     * Joins the messages with newlines and shows them in one Alerter banner. For example, ["Nombre
     * no válido", "Email no válido"] becomes "Nombre no válido\nEmail no válido".
     */
    private void showMessage(ArrayList messages) {

        String msg = "";

        for (String m: (ArrayList<String>) messages) {
            if (msg.equals("")) {
                msg += m;
            } else {
                msg += "\n" + m;
            }
        }

        Alerter.create(this).setText(msg).show();
    }


    /**
     * Several listener callbacks have empty bodies. This activity reacts to onRadioChosen,
     * onStationPlay and onStationPicked.
     */
    @Override
    public void onAndroidAutoStationPicked(StationLogo station) {

    }

    @Override
    public void onFavoriteLocalPicked(String local) {

    }

    @Override
    public void onRadioChosen(RadioManager.RadioCategory category, boolean isScreen, boolean androidAuto) {
        Fragment newFragment;

        // LOCAL uses the older list type. Every other category uses RemoteStationFragment with
        // pickMode on, and androidAuto decides androidAutoMode.
        if (category != RadioManager.RadioCategory.LOCAL) {
            RemoteStationFragment f = RemoteStationFragment.newInstance(category, null);
            f.pickMode = true;
            f.androidAutoMode = androidAuto;
            newFragment = f;
        } else {
            StationListFragment f = StationListFragment.newInstance();
            f.favoriteLocalMode = false;
            f.headerEnabled = false;
            f.compactMode = true;
            f.androidAutoMode = androidAuto;
            newFragment = f;
        }

        // The category's own title becomes the header of the pushed list, and showFragment
        // switches to the back button.
        showFragment(newFragment, category.getTitle());
    }

    @Override
    public void onLocalHeaderSelected() {
    }

    @Override
    public void onAddCustomRadio(RadioManager.RadioCategory category) {

    }

    @Override
    public void onHeaderClicked() {
    }

    @Override
    public void onRadioChosenById(RadioManager.RadioCategory category, String id) {
    }

    @Override
    public void onStationPlay(String stationName, String partialName) {

        // stationName is passed to the LOCAL RemoteStationFragment and also used as the header
        // title. pickMode makes a choice come back through onStationPicked.
        RemoteStationFragment f = RemoteStationFragment.newInstance(RadioManager.RadioCategory.LOCAL, stationName);
        f.pickMode = true;

        showFragment(f, stationName);
    }

    @Override
    public void onStationPicked(StationLogo station) {

        // Returning to the root first leaves only the form in the stack, so entry 0 is the
        // fragment that receives the station. The instanceof check guards the cast.
        popToRoot();

        Fragment mainFragment = (Fragment) fragmentStack.get(0);

        if (mainFragment instanceof FormFragment) {
            ((FormFragment) mainFragment).setStation(station);
        }
    }

    @Override
    public void onNoStation() {

    }

    @Override
    public void onBackPressed() {

        // With only the form left, back closes the activity, just like cancel. Otherwise it pops
        // one screen, just like the back button.
        if (fragmentStack.size() == 1) {
            finish();
        } else {
            popFragment();
        }
    }
}
