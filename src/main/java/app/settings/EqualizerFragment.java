/*
 * Shows a five-band equalizer as sliders with value labels, plus a horizontally scrolling row of
 * preset buttons, all kept in step with the shared EqualizerManager. onViewCreated builds the
 * preset buttons, binds the sliders to their labels, loads the stored band levels and highlights
 * the current preset. A finished slider drag or a preset tap writes to the manager only when
 * PurchaseManager reports PREMIUM. Otherwise it broadcasts Shared.kShowPremium locally, and a drag
 * snaps back to the stored level. The sliders, valueLabels and presetButtons lists match the
 * manager's bands and presets by index, so their order matters.
 */
package app.settings;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.PurchaseManager;
import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;
import com.google.android.material.slider.Slider;

import java.util.ArrayList;

import radio.equalizer.EqualizerManager;

public class EqualizerFragment extends BaseListFragment
{
    /**
     * Five Slider instances in band order, so index i here is band i in EqualizerManager and label
     * i in valueLabels.
     */
    private ArrayList sliders = new ArrayList<>();
    /**
     * Value labels in the same order as sliders; each shows its slider's level after the scaling
     * done in updateValueLabel.
     */
    private ArrayList valueLabels = new ArrayList<>();
    private LinearLayout presetContainer;
    private HorizontalScrollView presetScroll;
    /**
     * Buttons in the same order as EqualizerManager.getPresets(), so a preset's list index is also
     * its button index; updateButtonStates and the touch handler's size check depend on this.
     */
    private ArrayList presetButtons = new ArrayList<>();

    public EqualizerFragment() {
    }

    public static EqualizerFragment newInstance() {
        EqualizerFragment fragment = new EqualizerFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: presetContainer must be found before rebuildPresetButtons adds to it,
        // sliders must be found before setupSliders attaches listeners, and updateButtonStates
        // needs the buttons to exist.
        presetContainer = view.findViewById(R.id.preset_container);
        presetScroll = view.findViewById(R.id.preset_scroll);
        rebuildPresetButtons();
        findSliders(view);
        setupSliders();
        loadSliderValues();
        // true makes the scroll view bring the selected preset into view through focus handling on
        // first display.
        updateButtonStates(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_equalizer, container, false);
        return view;
    }

    private void findSliders(View view)
    {
        // clear containers
        this.sliders.clear();
        // Clearing first keeps each list at exactly five entries if the view is created again.
        this.valueLabels.clear();

        // create list of Sliders
        this.sliders.add((Slider) view.findViewById(R.id.seekbar1));
        this.sliders.add((Slider) view.findViewById(R.id.seekbar2));
        this.sliders.add((Slider) view.findViewById(R.id.seekbar3));
        this.sliders.add((Slider) view.findViewById(R.id.seekbar4));
        this.sliders.add((Slider) view.findViewById(R.id.seekbar5));

        valueLabels.add((TextView) view.findViewById(R.id.eqValue1));
        valueLabels.add((TextView) view.findViewById(R.id.eqValue2));
        valueLabels.add((TextView) view.findViewById(R.id.eqValue3));
        valueLabels.add((TextView) view.findViewById(R.id.eqValue4));
        valueLabels.add((TextView) view.findViewById(R.id.eqValue5));
    }

    private void loadSliderValues()
    {
        // Each slider is set to the stored level for its band and its label is written directly;
        // getBandLevels() must hold at least as many entries as there are sliders.
        for (int i = 0; i < this.sliders.size(); i++)
        {
            ((Slider) this.sliders.get(i)).setValue(EqualizerManager.getInstance().getBandLevels().get(i));
            animateSlider(((Slider) this.sliders.get(i)), EqualizerManager.getInstance().getBandLevels().get(i));
            updateValueLabel(((TextView) this.valueLabels.get(i)), EqualizerManager.getInstance().getBandLevels().get(i));
        }
    }

    private void setupSliders()
    {
        for (int i = 0; i < this.sliders.size(); i++)
        {
            final Slider slider = (Slider) this.sliders.get(i);
            // These final copies let the anonymous listeners below capture this band's slider,
            // index and label; index is the band number passed to setBandLevel.
            final int index = i;
            final TextView valueLabel = (TextView) this.valueLabels.get(i);

            // set colors
            if (AppSettings.isNightTheme())
            {
                // Night theme uses a yellow thumb and active track with a light-text gray inactive
                // track; the day branch uses green and light gray.
                slider.setThumbTintList(ColorStateList.valueOf(Shared.currentContext.getColor(R.color.yellowMoney)));
                slider.setTrackActiveTintList(ColorStateList.valueOf(Shared.currentContext.getColor(R.color.yellowMoney)));
                slider.setTrackInactiveTintList(ColorStateList.valueOf(Shared.currentContext.getColor(R.color.lightGrayText)));
            }
            else
            {
                slider.setThumbTintList(ColorStateList.valueOf(Shared.currentContext.getColor(R.color.greenMoney)));
                slider.setTrackActiveTintList(ColorStateList.valueOf(Shared.currentContext.getColor(R.color.greenMoney)));
                slider.setTrackInactiveTintList(ColorStateList.valueOf(Shared.currentContext.getColor(R.color.lightGray)));
            }

            // Levels are committed only when a drag ends, not on every value change, so the
            // manager sees one write per gesture.
            slider.addOnSliderTouchListener(new Slider.OnSliderTouchListener()
            {
                @Override
                public void onStartTrackingTouch(Slider source) {
                    onTouchStart(source);
                }

                @Override
                public void onStopTrackingTouch(Slider source) {
                    onTouchStop(source);
                }

                public void onTouchStart(Slider slider) {
                }

                public void onTouchStop(Slider slider)
                {
                    // app not purchased
                    if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
                    {
                        // Non-premium users can drag but cannot keep the change: the slider snaps
                        // back to the stored band level and the premium prompt is requested by
                        // local broadcast.
                        slider.setValue(EqualizerManager.getInstance().getBandLevels().get(index));
                        LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                    }
                    else
                    {
                        // The float slider value is truncated to int before storing, e.g. 412.7 is
                        // stored as 412.
                        EqualizerManager.getInstance().setBandLevel(index, (int)slider.getValue());

                        // adding preset button
                        if(EqualizerManager.getInstance().getPresets().size() > presetButtons.size())
                        {
                            // If the manager's preset list grew after the change, every button is
                            // removed and recreated, because rebuildPresetButtons only appends and
                            // would otherwise duplicate the existing views.
                            presetContainer.removeAllViews();
                            rebuildPresetButtons();
                        }
                    }

                    // Runs for both outcomes; false scrolls smoothly to the highlighted preset, if
                    // any, instead of requesting focus.
                    updateButtonStates(false);
                }
            });

            slider.addOnChangeListener(new Slider.OnChangeListener()
            {
                @Override
                public void onValueChange(Slider source, float value, boolean fromUser) {
                    onSliderValueChange(source, value, fromUser);
                }

                public void onSliderValueChange(Slider slider, float value, boolean fromUser)
                {
                    // Fires for user drags and for programmatic setValue calls, including each
                    // frame of animateSlider, so the label follows the thumb during animations.
                    updateValueLabel(valueLabel, value);
                }
            });
        }
    }

    private void updateValueLabel(TextView label, float seekBarValue) {

        // Linear scaling where 1500 maps to 12, e.g. 333 gives 2.664, which roundTo turns into
        // 2.7, shown as "+2.7".
        float realValue = seekBarValue / 1500.0f * 12.0f;

        realValue = roundTo(realValue, 1);

        // Only positive values get an explicit sign; negatives carry the minus from
        // float-to-string conversion, and zero shows as "0.0".
        String text = (realValue > 0 ? "+" : "") + realValue;

        label.setText(text);
    }

    private void animateSlider(Slider slider, float value) {
        // animate the slider to the new value
        ObjectAnimator anim = ObjectAnimator.ofFloat(slider, "value", value);
        anim.setDuration(300);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.start();
    }

    private float roundTo(float value, int decimals) {

        // For decimals = 1 this is 10; the value is scaled, rounded to an int, then divided by the
        // float multiplier, e.g. 2.664 → 26.64 → 27 → 2.7.
        float multiplier = (int)Math.pow(10, decimals);

        int intPart = Math.round(value * multiplier);
        return intPart/multiplier;
    }

    private void rebuildPresetButtons()
    {
        // Only the button list is cleared here; apart from a freshly inflated layout, callers must
        // empty presetContainer first or old views stay beside the new ones.
        presetButtons.clear();

        for (int i = 0; i < EqualizerManager.getInstance().getPresets().size(); i++)
        {
            // The last preset is flagged so its button also gets an end margin, leaving the same 8
            // dp gap at both ends of the scroll row.
            addPresetButton(EqualizerManager.getInstance().getPresets().get(i),
                    i == EqualizerManager.getInstance().getPresets().size() - 1);
        }
    }

    private void addPresetButton(final EqualizerManager.Preset preset, boolean isLast) {

        LinearLayout.LayoutParams params;

        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMarginStart((int)Shared.convertDpToPixel(8));

        if(isLast)
            params.setMarginEnd((int)Shared.convertDpToPixel(8));

        Button btn = new Button(Shared.currentContext, null, android.R.attr.borderlessButtonStyle);
        btn.setLayoutParams(params);
        int horizontalPadding = (int)Shared.convertDpToPixel(27);
        int verticalPadding = (int)Shared.convertDpToPixel(5);
        btn.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        btn.setText(preset.name);
        btn.setBackgroundResource(R.drawable.equalizer_button_background);
        btn.setAllCaps(false);

        btn.setTextColor(Color.BLACK);

        // The tag records the preset's position in the manager's list when the button is created.
        btn.setTag(EqualizerManager.getInstance().getPresets().indexOf(preset));

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // app not purchased
                if(PurchaseManager.getInstance().getState() != PurchaseManager.PremiumState.PREMIUM)
                {
                    LocalBroadcastManager.getInstance(Shared.currentContext).sendBroadcast(new Intent(Shared.kShowPremium));
                }
                else
                {
                    // The manager is updated first, then the sliders animate to the preset's bands
                    // with labels following through the change listeners, and updateButtonStates
                    // highlights the now current preset.
                    EqualizerManager.getInstance().applyPreset(preset);
                    applyPreset(preset);
                    updateButtonStates(true);
                }
            }
        });

        presetContainer.addView(btn);
        presetButtons.add(btn);
    }

    private void updateButtonStates(boolean isFocized)
    {
        EqualizerManager.Preset selectedPreset = EqualizerManager.getInstance().getCurrentPreset();

        // reset all buttons
        for (Button btn : (ArrayList<Button>)presetButtons)
        {
            // Every button is reset to the default look before one is highlighted, so an earlier
            // selection never stays marked.
            btn.setBackground(Shared.currentContext.getDrawable(R.drawable.equalizer_button_background));
            btn.setTextColor(Shared.currentContext.getColor(R.color.colorPrimaryText));
        }

        if(selectedPreset != null)
        {
            // The button is found by the preset's index in getPresets(), which relies on
            // presetButtons being built in that same order; the current preset is expected to be
            // in that list.
            int selectedPresetButtonIndex = EqualizerManager.getInstance().getPresets().indexOf(selectedPreset);

            Button selectedPresetButton = ((Button) presetButtons.get(selectedPresetButtonIndex));

            // apply background
            if (AppSettings.isNightTheme())
                selectedPresetButton.setBackground(Shared.currentContext.getDrawable(R.drawable.equalizer_button_background_dark));
            else
                selectedPresetButton.setBackground(Shared.currentContext.getDrawable(R.drawable.equalizer_button_background_selected));

            // apply text color
            selectedPresetButton.setTextColor(Shared.currentContext.getColor(R.color.lightGrayText));

            presetScroll.setSmoothScrollingEnabled(true);

            // true asks the scroll view to bring the button into view via focus handling; false
            // smoothly scrolls so the button's left edge sits at the start of the visible area.
            if(isFocized)
                presetScroll.requestChildFocus(presetContainer, selectedPresetButton);
            else
                presetScroll.smoothScrollTo(selectedPresetButton.getLeft(), 0);
        }
    }

    private void applyPreset(EqualizerManager.Preset preset)
    {
        // Only the sliders change here, because the caller has already updated the manager;
        // preset.bands needs an entry for each of the five sliders.
        for (int i = 0; i < this.sliders.size(); i++)
        {
            animateSlider(((Slider) this.sliders.get(i)), preset.bands.get(i));
        }
    }
}
