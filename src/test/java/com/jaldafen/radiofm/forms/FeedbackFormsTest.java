package com.jaldafen.radiofm.forms;

import static com.jaldafen.radiofm.AppProcess.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.RadioPickerFragment;

import com.jaldafen.radiofm.AppProcess;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RemoteStationFragment;
import com.jaldafen.radiofm.Shared;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** Job 31: the feedback forms, opened from the settings, checked field by field, posted to the feedback server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFormsTest {

    private static final String MAIL_API = "POST https://feedback-server.example:4000/api/v1/mail/";

    private MainActivity main;
    /**
     * startForm overwrites this on every call, so it holds only the last form built; the rotation
     * test uses it to recreate that form.
     */
    private ActivityController<CMFormActivity> form;

    @Before
    public void openSettings() throws Exception {
        AppProcess.fresh();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = main.findViewById(R.id.content_layout);
        // Settings can only be opened once content_layout is shown; this waits up to 10000 ms for
        // it.
        assertTrue("the catalogue loads", waitFor(() -> content.getVisibility() == View.VISIBLE, 10000));
        main.findViewById(R.id.bottombar_item_settings).performClick();
        // The condition never holds, so this only waits the full 200 ms; the same idiom follows
        // every click that needs time to take effect.
        waitFor(() -> false, 200);
        // Requests made while the app loaded would otherwise sit in the list; posted() demands
        // exactly one mail, so the list starts empty for each test.
        StandInServer.received().clear();
    }

    @After
    public void close() {
        // Clears the process-wide proxy selector that the server-out-of-reach test installs, so
        // the next test in the same JVM is not routed to a dead port.
        ProxySelector.setDefault(null);
    }

    @Test
    public void theContactRowSendsTheFormAndReportsItSent() throws Exception {
        CMFormActivity activity = openForm("Contacto", CMFormActivity.FormType.CONTACT, "Contacto");
        type(activity, "Tu nombre", "Ana Pérez");
        type(activity, "Tu correo electrónico", "ana@example.com");
        type(activity, "Escribe tu mensaje", "La app va muy bien");
        activity.findViewById(R.id.sendbutton).performClick();

        // Waits up to 5000 ms for the post and fails unless exactly one mail went to the contact
        // endpoint.
        JSONObject mail = posted("contact");
        assertEquals("Ana Pérez", mail.getString("name"));
        assertEquals("ana@example.com", mail.getString("email"));
        assertEquals("La app va muy bien", mail.getString("contactText"));
        assertEquals(main.getString(R.string.app_name), mail.getString("app"));
        // The version field joins two values with one space, for example a version and a battery
        // mode giving "V M".
        assertEquals(Shared.getVersion() + " " + Shared.getBatteryMode(), mail.getString("version"));
        assertTrue(mail.getString("os").startsWith("Android "));
        assertEquals("No", mail.getString("premium"));
        // The banner is looked for on the main activity's window, not the form's, because the form
        // finishes after a successful send.
        assertTrue("the banner says sent", waitFor(() -> shows(main.getWindow().getDecorView(), "Enviado"), 3000));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFormRecreatedAsARotationDoesShowsItsFieldsAgain() throws Exception {
        openForm("Contacto", CMFormActivity.FormType.CONTACT, "Contacto");
        // Recreating replaces the activity instance, as a rotation does; the instance returned by
        // openForm is stale afterwards, which is why the next lines fetch form.get() again.
        form.recreate();
        waitFor(() -> false, 200);

        CMFormActivity activity = form.get();
        assertTrue(shownFragment(activity) instanceof FormFragment);
        assertNotNull(field(activity, "Tu correo electrónico"));
    }

    @Test
    public void anEmptyOrMalformedEmailShowsItsErrorAndPostsNothing() throws Exception {
        CMFormActivity activity = openForm("Problemas o fallos", CMFormActivity.FormType.PROBLEM, "Problemas o fallos");
        type(activity, "Tu nombre", "Ana");
        type(activity, "Explícanos", "Se corta");
        activity.findViewById(R.id.sendbutton).performClick();
        // No email was typed, so the send must show the email error within 1000 ms.
        assertTrue(waitFor(() -> shows(activity.getWindow().getDecorView(), "Email no válido"), 1000));

        EditText email = field(activity, "Tu correo electrónico");
        // "ana@example" has no dot after the @ and is still expected to be rejected.
        type(activity, "Tu correo electrónico", "ana@example");
        // The field turns to color_override_r while the text is being typed, before send is
        // pressed again.
        assertEquals(activity.getResources().getColor(R.color.color_override_r), email.getCurrentTextColor());
        activity.findViewById(R.id.sendbutton).performClick();
        assertTrue(waitFor(() -> shows(activity.getWindow().getDecorView(), "Email no válido"), 1000));

        // The extra 500 ms gives a post that went out anyway time to reach the server, so the
        // empty check below means something.
        waitFor(() -> false, 500);
        assertEquals(Collections.emptyList(), mails());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aServerOutOfReachReportsTheFailureAndKeepsTheForm() throws Exception {
        CMFormActivity activity = openForm("Sugerencias de mejora", CMFormActivity.FormType.SUGGESTIONS, "Sugerencias de mejora");
        type(activity, "Tu nombre", "Ana");
        type(activity, "Tu correo electrónico", "ana@example.com");
        type(activity, "Explícanos", "Un modo coche");
        // The network goes through a proxy that is gone: no connection reaches the feedback server.
        int closedPort;
        // Port 0 binds a free port; the socket closes at the end of the try, leaving a port with
        // nothing listening, so every proxy connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Every URI is routed through an HTTP proxy on that closed port. connectFailed does
        // nothing, so the failure reaches the app unchanged.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closedPort)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        activity.findViewById(R.id.sendbutton).performClick();

        // Allows up to 5000 ms for the refused connection to surface as the failure banner.
        assertTrue("the banner says it failed",
                waitFor(() -> shows(activity.getWindow().getDecorView(), "No ha sido posible entregar el mensaje"), 5000));
        assertFalse(activity.isFinishing());
        assertEquals(Collections.emptyList(), mails());
    }

    @Test
    public void theStationProblemFormNeedsAStationPickedFromTheLists() throws Exception {
        CMFormActivity activity = openForm("No funciona una emisora", CMFormActivity.FormType.STATIONNOTWORKING, "Emisora con problemas");
        type(activity, "Tu nombre", "Ana");
        type(activity, "Tu correo electrónico", "ana@example.com");
        activity.findViewById(R.id.sendbutton).performClick();
        // Name and email are valid, so only the missing station can stop this send.
        assertTrue(waitFor(() -> shows(activity.getWindow().getDecorView(), "Selecciona una emisora"), 1000));

        // The row opens the category picker; only back is offered while picking.
        view(activity, "Seleccionar emisora").performClick();
        waitFor(() -> false, 200);
        // The picker replaces the form in main_layout; send is INVISIBLE rather than GONE, so the
        // title bar keeps its layout.
        assertTrue(shownFragment(activity) instanceof RadioPickerFragment);
        assertEquals("Escoge emisora", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.backbtn).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sendbutton).getVisibility());

        row(activity, "Nacionales").performClick();
        waitFor(() -> false, 200);
        assertTrue(shownFragment(activity) instanceof RemoteStationFragment);
        RecyclerView stations = shownFragment(activity).getView().findViewById(R.id.recyclerViewList);
        // The station list fills asynchronously; this waits up to 5000 ms for more than one row
        // before reading row 0.
        assertTrue(waitFor(() -> stations.getAdapter() != null && stations.getAdapter().getItemCount() > 1, 5000));
        // The first non-empty TextView of the first row is taken as the station's name, and it is
        // read before the click replaces the list.
        TextView first = firstText(row(activity, 0));
        String station = first.getText().toString();
        row(activity, 0).performClick();
        waitFor(() -> false, 300);

        assertTrue(shownFragment(activity) instanceof FormFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sendbutton).getVisibility());
        // The form's station row then shows the name followed by the category in brackets, for
        // example "Radio X (Nacionales)".
        assertNotNull(view(activity, station + " (Nacionales)"));
        activity.findViewById(R.id.sendbutton).performClick();
        // The mail goes to the stationproblems endpoint and carries the station and category names
        // picked in the lists.
        JSONObject mail = posted("stationproblems");
        assertEquals(station, mail.getString("radioName"));
        assertEquals("Nacionales", mail.getString("categoryName"));
        assertEquals("Ana", mail.getString("name"));
    }

    @Test
    public void eachSupportRowOpensItsForm() throws Exception {
        CMFormActivity add = openForm("Añadir una emisora", CMFormActivity.FormType.CANTFIND, "Añadir emisora");
        // The mail and address fields ask the keyboard for text.
        for (String hint : new String[] {"Tu correo electrónico", "Página web o URL de emisión"}) {
            // onCreateInputConnection fills in inputType. Masking with TYPE_MASK_CLASS (0x0f)
            // keeps only the class, so an email field with 0x21 (text class 0x01 plus email
            // variation 0x20) passes as 0x01.
            EditorInfo keyboard = new EditorInfo();
            field(add, hint).onCreateInputConnection(keyboard);
            assertEquals(InputType.TYPE_CLASS_TEXT, keyboard.inputType & InputType.TYPE_MASK_CLASS);
        }
        // Each form is built as a separate activity while main stays on the settings screen, so
        // the rows can be clicked one after another.
        openForm("Sugerencias de mejora", CMFormActivity.FormType.SUGGESTIONS, "Sugerencias de mejora");
        openForm("No funciona una emisora", CMFormActivity.FormType.STATIONNOTWORKING, "Emisora con problemas");

        // "No funciona ninguna emisora" first explains; its "Contacto" button opens the form.
        row(main, "No funciona ninguna emisora").performClick();
        waitFor(() -> false, 200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 200);
        // The dialog's positive button must have asked for the STATIONSNOTWORKING form.
        startForm(CMFormActivity.FormType.STATIONSNOTWORKING, "Problemas de conexión");

        // The national list ends with "¿No encuentras tu emisora?", which opens the add-a-station form.
        main.findViewById(R.id.bottombar_item_national).performClick();
        waitFor(() -> false, 200);
        RecyclerView list = main.findViewById(R.id.recyclerViewList);
        assertTrue(waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1, 5000));
        // Scrolling to the last position makes the list bind its last row, so the "station not
        // found" text can be found among the views.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitFor(() -> false, 200);
        // The row's text comes from the station_not_found_row string resource, and view() climbs
        // from that text to the clickable row.
        view(main, main.getString(R.string.station_not_found_row)).performClick();
        waitFor(() -> false, 200);
        startForm(CMFormActivity.FormType.CANTFIND, "Añadir emisora");
    }

    /** Clicks the settings row, and starts the form that it asked for. */
    private CMFormActivity openForm(String rowTitle, CMFormActivity.FormType type, String title) throws Exception {
        // The click must ask for exactly one activity, which startForm then takes from main's
        // shadow.
        row(main, rowTitle).performClick();
        waitFor(() -> false, 200);
        return startForm(type, title);
    }

    private CMFormActivity startForm(CMFormActivity.FormType type, String title) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each started form is taken only
        // once, and null means the click started nothing.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull("a form was asked for", intent);
        assertEquals(CMFormActivity.class.getName(), intent.getComponent().getClassName());
        // The form type travels as the enum constant's name in a string extra.
        assertEquals(type.name(), intent.getStringExtra(CMFormActivity.EXTRA_FORM_TYPE));
        // setup() takes the form through create, start and resume; the controller is kept in the
        // form field.
        form = Robolectric.buildActivity(CMFormActivity.class, intent).setup();
        waitFor(() -> false, 200);
        CMFormActivity activity = form.get();
        // The title shown is checked separately from the row that was clicked, because some
        // differ, for example "No funciona una emisora" opens "Emisora con problemas".
        assertEquals(title, ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(shownFragment(activity) instanceof FormFragment);
        return activity;
    }

    /** The body of the one mail that reached the server at this endpoint. */
    private static JSONObject posted(String endpoint) throws Exception {
        // Waits up to 5000 ms for any mail, then insists on exactly one, so a second post to any
        // mail endpoint also fails the test.
        assertTrue("the form reached the server", waitFor(() -> !mails().isEmpty(), 5000));
        List<String> mails = mails();
        assertEquals(1, mails.size());
        // Limit 2 splits at the first newline only, so a body that itself holds newlines stays
        // whole for the JSON parser.
        String[] request = mails.get(0).split("\n", 2);
        assertEquals(MAIL_API + endpoint, request[0]);
        return new JSONObject(request[1]);
    }

    private static List<String> mails() {
        List<String> mails = new java.util.ArrayList<>();
        // The list's monitor is held while it is copied; the copy keeps only the requests to
        // MAIL_API and leaves the shared list as it is.
        synchronized (StandInServer.received()) {
            for (String request : StandInServer.received()) {
                if (request.startsWith(MAIL_API)) mails.add(request);
            }
        }
        return mails;
    }

    private static Fragment shownFragment(CMFormActivity activity) {
        // Whatever fragment currently fills main_layout: the form, the category picker or a
        // station list.
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
    }

    private static void type(CMFormActivity activity, String hint, String text) {
        field(activity, hint).setText(text);
    }

    private static EditText field(CMFormActivity activity, String hint) {
        // Matches the first EditText, depth first, whose hint starts with the given text.
        // String.valueOf turns a missing hint into "null", so such a field never matches, and if
        // no field matches, type() fails with a NullPointerException.
        return (EditText) find(activity.findViewById(R.id.main_layout), v -> v instanceof EditText
                && String.valueOf(((EditText) v).getHint()).startsWith(hint));
    }

    private static View view(android.app.Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), v -> v instanceof TextView
                && text.equals(((TextView) v).getText().toString()));
        // The text must match in full. From the match, the loop below climbs to the nearest
        // clickable ancestor; if there is none, it stops at the window's root view.
        assertNotNull("nothing shows " + text, found);
        while (!found.isClickable() && found.getParent() instanceof View) found = (View) found.getParent();
        return found;
    }

    /** A row of the list on the screen that shows text; the list is laid out tall enough to hold every row. */
    private static View row(android.app.Activity activity, String text) {
        // The list is laid out 20000 px tall so that it creates child views for every row that
        // fits; getChildAt sees only rows that were laid out.
        RecyclerView list = tall(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static View row(android.app.Activity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position that was not laid out, and
        // the test then fails on .itemView.
        return tall(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView tall(android.app.Activity activity) {
        // Takes the first shown RecyclerView in the window, depth first, so on a screen with two
        // lists it is always the outer or earlier one.
        RecyclerView list = (RecyclerView) find(activity.getWindow().getDecorView(), v -> v instanceof RecyclerView && v.isShown());
        // 1080 wide and 20000 tall, both EXACTLY, so every row that fits in that height is bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list;
    }

    private static TextView firstText(View view) {
        // Takes the first TextView that has text, depth first, which for a station row is expected
        // to be the station's name.
        return (TextView) find(view, v -> v instanceof TextView && ((TextView) v).length() > 0);
    }

    private static boolean shows(View view, String text) {
        // A substring match, so a longer banner such as "Mensaje enviado" also counts as showing
        // "Enviado".
        return find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text)) != null;
    }

    private static View find(View view, java.util.function.Predicate<View> match) {
        // A view that is INVISIBLE or GONE hides its whole subtree, so text behind a hidden layer
        // never matches; children are searched in order and the first match wins.
        if (view == null || view.getVisibility() != View.VISIBLE) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}
