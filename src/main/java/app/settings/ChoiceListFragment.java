/*
 * Lists the volume levels from AutoSettings.InitialVolumeSetting and marks the level stored now
 * with an icon. Tapping a row saves that level and pops back through MainActivity. The constructor
 * creates the adapter and its click handler, and onViewCreated assigns the recyclerView field that
 * the handler uses to turn a clicked view into a position. The adapter draws rows from its own
 * InitialVolumeSetting, while the handler indexes the fragment's separate instance. Both lists
 * come from getLevels and must share one order.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;

public class ChoiceListFragment extends BaseListFragment {

    private RecyclerView recyclerView;
    /**
     * Used only by the click handler to read the levels and save the chosen one.
     */
    private AutoSettings.InitialVolumeSetting options = AutoSettings.getInstance().new InitialVolumeSetting();
    private ChoiceAdapter adapter;

    // ViewHolder for a choice row: label plus trailing icons
    public class ChoiceViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public AppCompatImageView hiddenIcon;
        public AppCompatImageView selectedIcon;
        public TextView label;

        public ChoiceViewHolder(View itemView) {

            super(itemView);
            container = itemView.findViewById(R.id.container);
            label = itemView.findViewById(R.id.label);
            selectedIcon = itemView.findViewById(R.id.selected_icon);
            hiddenIcon = itemView.findViewById(R.id.hidden_icon);
        }
    }

    // Adapter over the available volume levels

    public class ChoiceAdapter extends RecyclerView.Adapter implements View.OnClickListener {

        /**
         * The adapter's own setting object; getLevel is read at bind time to find the row to mark.
         */
        private AutoSettings.InitialVolumeSetting volumeSetting = AutoSettings.getInstance().new InitialVolumeSetting();

        /**
         * Captured once when the adapter is built; elements are cast with (int), so they must be
         * Integer values.
         */
        public ArrayList items = volumeSetting.getLevels();

        private View.OnClickListener clickListener;

        public ChoiceAdapter() {

        }

        @Override
        public ChoiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(Shared.currentContext).inflate(R.layout.list_item_with_trailingicon, parent, false);
            // The adapter itself handles every row click and forwards it to clickListener.
            view.setOnClickListener(this);
            return new ChoiceViewHolder(view);
        }

        public void bindItem(@NonNull ChoiceViewHolder holder, int pos) {

            // The hidden icon is never shown in this list.
            holder.hiddenIcon.setVisibility(View.GONE);

            // The else branch is needed because recycled rows may still carry a visible icon from
            // an earlier bind; only the row equal to the stored level shows it.
            if(volumeSetting.getLevel() == (int)items.get(pos)) {

                holder.selectedIcon.setVisibility(View.VISIBLE);
            }
            else {

                holder.selectedIcon.setVisibility(View.GONE);
            }

            // The row text is the display name for the level value, styled with the app's typeface
            // and current text size.
            String label = volumeSetting.getLevelName((int)items.get(pos));
            holder.label.setText(label);
            holder.label.setTypeface(AppSettings.getInstance().getTypeface());
            holder.label.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            bindItem((ChoiceViewHolder) holder, pos);
        }

        /**
         * Item ids are simply row positions.
         */
        @Override
        public long getItemId(int position) {

            return position;
        }

        public void setClickListener(View.OnClickListener listener) {

            this.clickListener = listener;
        }

        @Override
        public void onClick(View view) {

            // clickListener is set in the fragment constructor, before any row view can exist.
            clickListener.onClick(view);
        }
    }

    // --- Fragment ---

    public static ChoiceListFragment newInstance() {

        ChoiceListFragment fragment = new ChoiceListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    public ChoiceListFragment() {

        // Building the adapter here means it already exists when onViewCreated attaches it to the
        // list.
        adapter = new ChoiceAdapter();
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ArrayList values = options.getLevels();
                // Maps the tapped row view back to its adapter position within the list assigned
                // in onViewCreated.
                int position = recyclerView.getChildAdapterPosition(view);

                // Example: tapping the third row saves values.get(2), then closes this screen; the
                // current activity must be a MainActivity for the cast.
                options.saveLevel((int)values.get(position));
                ((MainActivity) Shared.currentActivity).popFragments();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_settings_choice_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.choice_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(Shared.currentContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.requestDisallowInterceptTouchEvent(true);

        // Attaches the adapter built in the constructor.
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }
}
