/*
 * Lets the user edit four playback buffer sizes: minimum, maximum, buffer for playback and
 * rebuffer. onViewCreated binds the four text fields and fills them from shared preferences. It
 * then wires save and reset. Save parses the fields and hands them to
 * PlaybackBufferSettings.setBufferSizes. Reset calls PlaybackBufferSettings.resetBuffers and then
 * reloads the fields from preferences.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.PlaybackBufferSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

public class BufferSettingsFragment extends BaseListFragment {

    private EditText minBufferInput;
    private EditText maxBufferInput;
    private EditText playbackBufferInput;
    private EditText rebufferInput;
    private Button resetButton;
    private Button saveButton;

    /**
     * Arguments are an empty bundle; nothing reads values from it.
     */
    public static BufferSettingsFragment newInstance() {

        BufferSettingsFragment fragment = new BufferSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public BufferSettingsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_buffers, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        minBufferInput = view.findViewById(R.id.min_buffer);
        maxBufferInput = view.findViewById(R.id.max_buffer);
        playbackBufferInput = view.findViewById(R.id.playback_buffer);
        rebufferInput = view.findViewById(R.id.rebuffer);
        saveButton = view.findViewById(R.id.save_btn);
        resetButton = view.findViewById(R.id.reset_btn);

        // The fields must be bound by the findViewById calls above before this fills them.
        loadPreferences();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveBuffers();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetBuffers();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    private void saveBuffers() {
        // One settings instance receives all four parsed values in a single call.
        PlaybackBufferSettings settings = PlaybackBufferSettings.getInstance();
        // Arguments go in the order min, max, playback, rebuffer. Integer.valueOf throws
        // NumberFormatException for empty text, non-numeric text or values outside int range; then
        // nothing is saved and the fields show the stored sizes again.
        try {
            settings.setBufferSizes(
                    Integer.valueOf(minBufferInput.getText().toString()),
                    Integer.valueOf(maxBufferInput.getText().toString()),
                    Integer.valueOf(playbackBufferInput.getText().toString()),
                    Integer.valueOf(rebufferInput.getText().toString())
            );
        } catch (NumberFormatException e) {
            loadPreferences();
        }
    }

    private void loadPreferences() {

        // Missing keys fall back to the defaults below: minBuffer 15000, maxBuffer 25000,
        // bufferForPlayback 5000, bufferPlaybackRebuffer 10000.
        SharedPreferences prefs = Shared.preferences();

        minBufferInput.setText(String.valueOf(prefs.getInt("minBuffer", 15000)));
        maxBufferInput.setText(String.valueOf(prefs.getInt("maxBuffer", 25000)));
        playbackBufferInput.setText(String.valueOf(prefs.getInt("bufferForPlayback", 5000)));
        rebufferInput.setText(String.valueOf(prefs.getInt("bufferPlaybackRebuffer", 10000)));
    }

    private void resetBuffers() {

        PlaybackBufferSettings settings = PlaybackBufferSettings.getInstance();
        // Reloading after the reset makes the fields show what preferences hold once the reset has
        // run.
        settings.resetBuffers();
        loadPreferences();
    }
}
