/*
 * Builds one of six feedback forms and shows it as a vertical list of field views. The FormType is
 * stored by name in the arguments and read back in onCreate. onViewCreated then calls the builder
 * for that type. Each builder creates the FeedbackSender only while form is null, so when this
 * fragment's view is created again, for example when the activity pops back to it, the same field
 * objects are laid out again. CMFormActivity reads the sender through getForm for validation and
 * sending, and calls setStation after a station is picked.
 */
package com.jaldafen.radiofm.forms;

import app.feedback.ActionRow;
import app.feedback.EmailField;
import app.feedback.FeedbackSender;
import app.feedback.FormField;
import app.feedback.InfoLabel;
import app.feedback.MultiLineField;
import app.feedback.NameField;
import app.feedback.UrlField;

import app.settings.RadioPickerFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;
import com.jaldafen.radiofm.StationLogo;

import java.util.ArrayList;

/**
 * Shows the field list of one FeedbackSender. The kind of form is chosen by the FormType given at
 * construction and kept in the arguments.
 */
public class FormFragment extends Fragment {

    /**
     * Set by the two-argument constructor and again in onCreate from getActivity, so it also has a
     * value after the system recreates the fragment with the empty constructor.
     */
    private CMFormActivity activity;
    private CMFormActivity.FormType type;
    private FeedbackSender form;

    private LinearLayout container;

    /**
     * The system recreates the fragment through this one; onCreate takes the type from the
     * arguments and the activity it is attached to.
     */
    public FormFragment() {
    }

    /**
     * Fills type and activity at once. onCreate overwrites both from the arguments and from
     * getActivity.
     */
    public FormFragment(CMFormActivity activity, CMFormActivity.FormType type) {
        this.type = type;
        this.activity = activity;

    }

    /**
     * The type is stored as type.name() under "type", the same key onCreate reads, so the form
     * kind survives recreation through the empty constructor.
     */
    public static FormFragment newInstance(CMFormActivity activity, CMFormActivity.FormType type) {
        FormFragment fragment = new FormFragment(activity, type);
        Bundle args = new Bundle();
        args.putString("type", type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        container = (LinearLayout) view.findViewById(R.id.container);

        // type is set in onCreate, which Android runs before onViewCreated. The builders also need
        // container, which is assigned just above.
        switch (type) {
            case CONTACT:
                buildContactForm();
                break;

            case PROBLEM:
                buildProblemForm();
                break;

            case SUGGESTIONS:
                buildSuggestionsForm();
                break;

            case CANTFIND:
                buildAddStationForm();
                break;

            case STATIONSNOTWORKING:
                buildNotWorkingForm();
                break;

            case STATIONNOTWORKING:
                buildStationProblemForm();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must hold a "type" entry. Without it, getString returns null and valueOf
        // throws.
        type = CMFormActivity.FormType.valueOf(getArguments().getString("type"));
        activity = (CMFormActivity) getActivity();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to main_layout
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_form, container, false);
        return rootView;
    }

    public FeedbackSender getForm() {
        return this.form;
    }

    private void showFields() {

        // For the add-station form (Name, Email, InfoLabel, Url, InfoLabel), a separator is added
        // only between Name and Email. Every other neighbouring pair includes an InfoLabel.
        FormField prevField = null;

        for (FormField field: (ArrayList<FormField>) form.getFields()) {

            // No separator next to an info label
            if (prevField != null) {
                if (!(field instanceof InfoLabel) && !(prevField instanceof InfoLabel)) {
                    container.addView(createSeparator());
                }
            }

            // The field view is detached from its current parent before being added, because
            // Android's addView throws IllegalStateException for a view that already has a parent.
            // This happens when the same field objects are laid out again in a new container.
            ViewGroup viewGroup = (ViewGroup) field.createView().getParent();

            viewGroup.removeView(field.createView());

            container.addView(field.createView());

            prevField = field;
        }
    }

    private void buildAddStationForm() {

        // Each builder uses the same pattern: build the field list and the FeedbackSender only on
        // the first view creation of this fragment. Later calls go straight to showFields with the
        // existing sender.
        if (form == null) {

            ArrayList fields = new ArrayList();

            fields.add(new NameField(activity,
                    "Tu nombre",
                    "name",
                    "Nombre no válido"));
            fields.add(new EmailField(activity,
                    "Tu correo electrónico",
                    "email",
                    "Email no válido"));
            fields.add(new InfoLabel(activity,
                    "Solo te escribiremos para responder a tu petición.\n" +
                            "No guardaremos tu dirección de correo electrónico ni te escribiremos con fines publicitarios."));

            fields.add(new UrlField(activity,
                    "Página web o URL de emisión",
                    "url",
                    "Página web no válida"));
            fields.add(new InfoLabel(activity,
                    "Para poder añadir la emisora, necesitamos una página web desde la cual se pueda reproducir la emisión en directo. " +
                            "Puede ser su página web corporativa o portales de radio en línea, pero no una URL de streaming directa."));

            // The FeedbackSender receives the activity, the form title, a short key and the field
            // list. getForm returns this object to CMFormActivity for getInvalidFields and
            // sendWithCallbacks.
            form = new FeedbackSender(activity,
                    "Añadir emisora",
                    "newstation",
                    fields);
        }

        showFields();
    }

    private void buildContactForm() {

        if (form == null) {

            ArrayList fields = new ArrayList();

            fields.add(new NameField(activity,
                    "Tu nombre",
                    "name",
                    "Nombre no válido"));
            fields.add(new EmailField(activity,
                    "Tu correo electrónico",
                    "email",
                    "Email no válido"));
            fields.add(new InfoLabel(activity,
                    "Solo te escribiremos para responder a tu petición.\n" +
                            "No guardaremos tu dirección de correo electrónico ni te escribiremos con fines publicitarios."));
            fields.add(new MultiLineField(activity,
                    "Escribe tu mensaje",
                    "contactText",
                    "Mensaje no válido"));

            form = new FeedbackSender(activity,
                    "Contacto",
                    "contact",
                    fields);

        }

        showFields();
    }

    private void buildProblemForm() {

        if (form == null) {

            ArrayList fields = new ArrayList();

            fields.add(new NameField(activity,
                    "Tu nombre",
                    "name",
                    "Nombre no válido"));
            fields.add(new EmailField(activity,
                    "Tu correo electrónico",
                    "email",
                    "Email no válido"));
            fields.add(new InfoLabel(activity,
                    "Solo te escribiremos para responder a tu petición.\n" +
                            "No guardaremos tu dirección de correo electrónico ni te escribiremos con fines publicitarios."));
            fields.add(new MultiLineField(activity,
                    "Explícanos lo mejor que puedas los problemas o fallos que estás experimentando con la aplicación",
                    "problems",
                    "Problema o error no indicado"));

            form = new FeedbackSender(activity,
                    "Problemas o fallos",
                    "problems",
                    fields);

        }

        showFields();
    }

    private void buildStationProblemForm() {

        if (form == null) {

            ArrayList fields = new ArrayList();

            fields.add(new NameField(activity,
                    "Tu nombre",
                    "name",
                    "Nombre no válido"));
            fields.add(new EmailField(activity,
                    "Tu correo electrónico",
                    "email",
                    "Email no válido"));
            fields.add(new InfoLabel(activity,
                    "Solo te escribiremos para responder a tu petición.\n" +
                            "No guardaremos tu dirección de correo electrónico ni te escribiremos con fines publicitarios."));

            // The Runnable pushes a RadioPickerFragment onto the activity's own stack. The pick
            // then travels through onRadioChosen, and for local stations onStationPlay, until
            // onStationPicked returns to this form and calls setStation.
            fields.add(new ActionRow(activity,
                    "Seleccionar emisora",
                    "station",
                    "Selecciona una emisora",
                    new Runnable() {
                        @Override
                        public void run() {
                            // Constructed with false and with highlightSelection off. The header
                            // title "Escoge emisora" is pushed with it.
                            RadioPickerFragment f = new RadioPickerFragment(false);
                            f.highlightSelection = false;
                            activity.showFragment(f, "Escoge emisora");
                        }
                    }));

            form = new FeedbackSender(activity,
                    "Emisora con problemas",
                    "stationproblems",
                    fields);

        }

        showFields();
    }

    /**
     * Passes the station to every ActionRow in the form. Only the station-problem form contains
     * one, so for the other five types nothing changes. form must already be built, which it is
     * once this fragment has shown its view.
     */
    public void setStation(StationLogo station) {

        for (FormField field: (ArrayList<FormField>) form.getFields()) {
            if (field instanceof ActionRow) {
                ((ActionRow) field).showStation(station);
            }
        }
    }

    private void buildNotWorkingForm() {

        if (form == null) {

            ArrayList fields = new ArrayList();

            fields.add(new NameField(activity,
                    "Tu nombre",
                    "name",
                    "Nombre no válido"));
            fields.add(new EmailField(activity,
                    "Tu correo electrónico",
                    "email",
                    "Email no válido"));
            fields.add(new InfoLabel(activity,
                    "Solo te escribiremos para responder a tu petición.\n" +
                            "No guardaremos tu dirección de correo electrónico ni te escribiremos con fines publicitarios."));
            // This form reuses the "contactText" key of the contact form. Its sender is told apart
            // by the key "notworking".
            fields.add(new MultiLineField(activity,
                    "Escribe tu mensaje",
                    "contactText",
                    "Mensaje no válido"));

            form = new FeedbackSender(activity,
                    "Problemas de conexión",
                    "notworking",
                    fields);

        }

        showFields();
    }

    private void buildSuggestionsForm() {

        if (form == null) {

            ArrayList fields = new ArrayList();

            fields.add(new NameField(activity,
                    "Tu nombre",
                    "name",
                    "Nombre no válido"));
            fields.add(new EmailField(activity,
                    "Tu correo electrónico",
                    "email",
                    "Email no válido"));
            fields.add(new InfoLabel(activity,
                    "Solo te escribiremos para responder a tu petición.\n" +
                            "No guardaremos tu dirección de correo electrónico ni te escribiremos con fines publicitarios."));
            fields.add(new MultiLineField(activity,
                    "Explícanos lo mejor que puedas los problemas o fallos que estás experimentando con la aplicación",
                    "suggestions",
                    "Sugerencia o mejora no indicada"));

            form = new FeedbackSender(activity,
                    "Sugerencias de mejora",
                    "suggestions",
                    fields);

        }

        showFields();
    }

    /**
     * Builds a full-width view 1dp high, inset 16dp on the start side. The margin and height are
     * written to the LayoutParams already set on the view, so they take effect when the container
     * lays it out.
     */
    private LinearLayout createSeparator() {

        LinearLayout separator = new LinearLayout(activity);
        separator.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        separator.setBackground(null);
        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) separator.getLayoutParams();
        params.setMargins((int) Shared.convertDpToPixel(16), 0, 0, 0);
        params.height = (int) Shared.convertDpToPixel(1);
        return separator;
    }
}
