/*
 * Edits one custom radio station: its name, stream URL, category and cover. The station comes from
 * CustomRadioManager's editingRadio or, when that is null, from a new CustomRadio. It stays in
 * this fragment across view rebuilds, together with the chosen cover in logoBitmap. Saving copies
 * the text fields in, validates them and hands the station to a RadioPlayer2 test. One of the
 * test's two callbacks stores the cover and closes the screen, the other shows an error. Category
 * and image choices come back as local broadcasts handled by two receivers, which stay registered
 * while the category picker replaces this fragment and are removed on any other view teardown.
 */
package app.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callbacks.DialogCallback;
import dialogs.MessageDialog;
import com.jaldafen.radiofm.CustomRadio;
import com.jaldafen.radiofm.CustomRadioManager;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.RadioManager.RadioCategory;
import com.jaldafen.radiofm.RadioPlayer2;
import com.jaldafen.radiofm.Shared;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class CustomStationFragment extends Fragment {

    private EditText nameInput;
    private EditText urlInput;
    private ImageView previewImage;
    private TextView categoryText;
    private TextView imageActionText;
    private Button deleteButton;
    private ProgressBar progressBar;
    private FloatingActionButton saveButton;
    private RelativeLayout imageContainer;
    private CustomRadio station;
    private Bitmap logoBitmap;
    private boolean viewCreated = false;
    private boolean receiversRegistered = false;
    private BroadcastReceiver coverReceiver;
    private BroadcastReceiver categoryReceiver;
    /**
     * True from opening the category picker until this view is made again. The picker replaces
     * this fragment and answers with a broadcast, so the receivers stay while it is shown.
     */
    private boolean pickingCategory = false;
    /**
     * Test player for the station being saved. Its first runnable stores the cover, or clears it
     * when logoBitmap is null, and pops the screen; the second shows a playback error. Both post
     * their work to the UI thread because they touch views, and both re-enable the inputs that
     * startStationCheck disabled.
     */
    private RadioPlayer2 stationChecker = new RadioPlayer2(
            new Runnable() {
                @Override
                public void run() {
                    Shared.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(logoBitmap != null)
                                CustomRadioManager.getInstance().saveCover(station, logoBitmap);
                            else
                                CustomRadioManager.getInstance().saveAndRemoveCover(station);
                            ((MainActivity)Shared.currentActivity).popFragments();
                            progressBar.setVisibility(View.INVISIBLE);
                            enableInputs();
                        }
                    });
                }
            }, new Runnable() {
                @Override
                public void run() {
                    Shared.currentActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            showError("La emisora no se puede reproducir, prueba otra URL");
                            enableInputs();
                        }
                    });
                }
            }
    );
    /**
     * Request code for the image pick. The activity starts the picker, so the result goes to the
     * activity's onActivityResult, and the cover reaches this fragment only through the
     * coverChangedAction broadcast.
     */
    public static int REQUEST_PICK_IMAGE = 300;

    public CustomStationFragment() {
    }

    private void confirmDelete() {
        MessageDialog messageDialog = new MessageDialog(Shared.currentActivity, "Borrar emisora", "¿Quieres borrar la emisora personalizada?");
        messageDialog.setButtons("Sí", new DialogCallback() {
            @Override
            public void onClick() {
                // deleteRadio takes no argument, so it works from the manager's own state; the
                // screen is popped afterwards.
                CustomRadioManager.getInstance().deleteRadio();
                ((MainActivity)Shared.currentActivity).popFragments();
            }
        }, "Cancelar", new DialogCallback() {
            @Override
            public void onClick() { }
        }, null, null);
    }

    private void disableInputs() {
        // Locks every input while the station test runs, so no second save or edit starts
        // mid-test; enableInputs undoes each of these.
        previewImage.setEnabled(false);
        nameInput.setEnabled(false);
        urlInput.setEnabled(false);
        categoryText.setEnabled(false);
        imageActionText.setEnabled(false);
        deleteButton.setEnabled(false);
        saveButton.setEnabled(false);
        imageContainer.setEnabled(false);
    }

    private void enableInputs() {
        previewImage.setEnabled(true);
        nameInput.setEnabled(true);
        urlInput.setEnabled(true);
        categoryText.setEnabled(true);
        imageActionText.setEnabled(true);
        deleteButton.setEnabled(true);
        saveButton.setEnabled(true);
        imageContainer.setEnabled(true);
    }

    private void hideDeleteIfNotCustom() {
        // Only hides the button. With no editingRadio the screen is creating a station, so there
        // is nothing to delete; otherwise the button keeps the visibility from the freshly
        // inflated layout.
        CustomRadio station = CustomRadioManager.getInstance().editingRadio;
        if(station == null)
            deleteButton.setVisibility(View.GONE);
    }


    /**
     * Returns early once the station is loaded. Without this, recreating the view would replace
     * the station, along with any category already picked, by a fresh copy.
     */
    private void loadStation() {
        if(station != null)
            return;

        CustomRadio station = CustomRadioManager.getInstance().editingRadio;
        if(station != null) {
            this.station = station;
        }
        else {
            this.station = new CustomRadio();
        }

        // The cover is read only on first load, so a cover removed or picked later survives a view
        // rebuild.
        logoBitmap = this.station.getCustomCover();
    }

    private void updateViews() {
        // Guards against touching view fields before onViewCreated has looked them up.
        if(!viewCreated) {
            return;
        }

        nameInput.setText(station.stationName);
        urlInput.setText(station.streamUrl);
        RadioCategory category = station.category;
        // A LOCAL category also shows the station's local value: title T and local L give "T (L)".
        // Other categories show the title alone.
        if(category == RadioCategory.LOCAL) {
            String title = category.getTitle() + " (" + station.local + ")";
            categoryText.setText(title);
        }
        else {
            categoryText.setText(category.getTitle());
        }
        updateImage();
    }

    /**
     * Creates a new instance of this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment CustomStationFragment.
     */
    public static CustomStationFragment newInstance() {
        CustomStationFragment fragment = new CustomStationFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void registerReceivers() {
        // On return from the category picker the receivers are still registered, and this check
        // keeps them from being registered twice.
        if(receiversRegistered) {
            return;
        }
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(
                coverReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // The image is decoded from the "uri" extra through the content resolver.
                        // Any exception from parsing or decoding is caught and ignored, leaving
                        // the previous cover in place.
                        String imageUriString = intent.getStringExtra("uri");
                        try {
                            Uri imageUri = Uri.parse(imageUriString);
                            logoBitmap = MediaStore.Images.Media.getBitmap(Shared.currentContext.getContentResolver(), imageUri);
                            updateImage();
                        } catch (Exception e) {

                        }
                    }
                }, new IntentFilter(CustomRadio.coverChangedAction)
        );
        LocalBroadcastManager.getInstance(Shared.currentContext).registerReceiver(
                categoryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Falls back to NATIONAL's code when the broadcast has no "category"
                        // extra.
                        RadioCategory category = RadioCategory.fromCode(
                                intent.getIntExtra("category", RadioCategory.NATIONAL.getCode())
                        );
                        station.category = category;
                        // Overwritten on every reply, so picking another category replaces the
                        // earlier local value with whatever the broadcast carries, null if the
                        // extra is absent.
                        station.local = intent.getStringExtra("local");
                        // The change goes into the kept station even when no view is showing;
                        // loadStation's early return preserves it when the view is rebuilt.
                        updateViews();
                    }
                }, new IntentFilter("category_selected_custom_radio")
        );
        receiversRegistered = true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void saveStation() {
        // The text is copied into station before validation, so the station keeps the typed values
        // even when validationError rejects them.
        station.stationName = nameInput.getText().toString();
        station.streamUrl = urlInput.getText().toString();
        String error = station.validationError();
        // validationError returns null for a valid station; any other value is the message shown
        // to the user.
        if(error == null)
            startStationCheck();
        else {
            showError(error);
        }
    }

    private void openCategoryPicker() {
        // Does nothing unless the current activity is a MainActivity, which hosts the picker.
        if (Shared.currentActivity instanceof MainActivity) {
            RadioPickerFragment f = new RadioPickerFragment(false);
            f.selectForResult = true;
            // Preselects the station's current local value and category in the picker.
            f.selectedRadioId = station.local;
            f.setSelected(station.category);
            // Set before the picker is added, so onDestroyView sees it when this view is torn down
            // and keeps the receivers that will get the picker's answer.
            pickingCategory = true;
            ((MainActivity) Shared.currentActivity).addFragmentAndSelect(Shared.settingsFragmentsController, f, "Categoría");
            Shared.currentActivity.invalidateOptionsMenu();
        }
    }

    private void pickImage() {
        Intent intent;

        // API 33 (TIRAMISU) and above use the system photo picker; older versions pick from
        // external image media.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent = new Intent((MediaStore.ACTION_PICK_IMAGES));
        } else {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }

        Shared.currentActivity.startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    private void showError(String message) {
        // Posted to the UI thread so both the stationChecker callbacks and the click handlers can
        // call it. The dialog has a single "Ok" button that does nothing beyond closing.
        Shared.currentActivity.runOnUiThread(
            new Runnable() {
                @Override
                public void run() {
                    MessageDialog messageDialog = new MessageDialog(Shared.currentActivity, "Error", message);
                    messageDialog.setButtons("Ok", new DialogCallback() {
                        @Override
                        public void onClick() {
                        }
                    }, null, null, null, null);
                }
            }
        );
    }

    private void startStationCheck() {
        Log.d("CUSTOMRADIO", "TEST");
        // Inputs stay disabled and the progress bar visible until one of stationChecker's two
        // runnables runs.
        disableInputs();
        progressBar.setVisibility(View.VISIBLE);
        progressBar.animate();
        stationChecker.play(station);
    }

    private void updateImage() {
        // Skips until loadStation has supplied a station. With no cover it shows the default image
        // and labels the action as a change; with a cover it labels it as removal, matching what a
        // click on the image container does.
        if(station != null) {
            if(logoBitmap == null)
                previewImage.setImageBitmap(CustomRadio.defaultCover());
            else
                previewImage.setImageBitmap(logoBitmap);
            if(logoBitmap != null)
                imageActionText.setText("Quitar");
            else
                imageActionText.setText("Cambiar");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_custom_station, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle state) {
        super.onViewCreated(v, state);
        previewImage = v.findViewById(R.id.station_cover);
        nameInput = v.findViewById(R.id.custom_station_name_input);
        urlInput = v.findViewById(R.id.custom_station_url_input);
        categoryText = v.findViewById(R.id.custom_station_category);
        imageActionText = v.findViewById(R.id.custom_station_image_action_text);
        deleteButton = v.findViewById(R.id.button_delete_station);
        progressBar = v.findViewById(R.id.custom_station_progress_bar);
        saveButton = v.findViewById(R.id.custom_station_save_button);
        imageContainer = v.findViewById(R.id.custom_station_preview_container);
        View categoryButton = v.findViewById(R.id.custom_station_category_button);

        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryPicker();
            }
        });
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap with a cover removes it; a tap without one opens the picker. The picked
                // image arrives later through coverReceiver, which refreshes the image again.
                if(logoBitmap != null) {
                    logoBitmap = null;
                }
                else
                    pickImage();
                updateImage();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveStation();
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

        // Order matters here. viewCreated must be true before updateViews runs.
        viewCreated = true;
        // Rebuilding the view ends any category pick, so the next onDestroyView unregisters the
        // receivers.
        pickingCategory = false;
        hideDeleteIfNotCustom();
        // The station must exist before registerReceivers, because categoryReceiver writes to it
        // as soon as a broadcast arrives.
        loadStation();
        registerReceivers();
        receiversRegistered = true;
        updateViews();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // While a category is being picked the receivers stay registered, so the picker's reply
        // still reaches the station. Otherwise they are removed and the flag is cleared, so the
        // next onViewCreated registers them afresh.
        if(!pickingCategory) {
            LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(coverReceiver);
            LocalBroadcastManager.getInstance(Shared.currentContext).unregisterReceiver(categoryReceiver);
            receiversRegistered = false;
        }
    }
}
