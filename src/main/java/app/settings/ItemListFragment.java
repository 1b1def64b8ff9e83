/*
 * Shows one list in two modes: with reorderable set, the user drags Android Auto menu labels into
 * a new order that is saved on every move; without it, the user taps a label to make it the
 * initial screen and the fragment closes. The mode is fixed when the fragment is constructed, and
 * the adapter is built in the constructor, so its items are read from preferences at that point.
 * Taps go from the row view to the adapter, then to the listener set here, which writes through
 * InitialScreenSetting; drags go from ItemTouchHelper through onMove to adapter.moveItem and
 * MenuOrderSetting.saveOrder.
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
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AutoSettings.InitialScreenSetting;
import app.settings.AutoSettings.MenuOrderSetting;

import com.jaldafen.radiofm.BaseListFragment;
import com.jaldafen.radiofm.MainActivity;
import com.jaldafen.radiofm.AppSettings;
import com.jaldafen.radiofm.R;
import com.jaldafen.radiofm.Shared;

import java.util.ArrayList;
import java.util.Collections;

public class ItemListFragment extends BaseListFragment {
    private RecyclerView recyclerView;
    private TextView emptyView;
    private ItemListAdapter adapter;
    private boolean reorderable = false;
    /**
     * Separate from the adapter's own InitialScreenSetting, but both use the same preference key,
     * so the adapter's check mark follows what this one saves.
     */
    private InitialScreenSetting screenSetting =
            AutoSettings.getInstance().new InitialScreenSetting();

    /**
     * The constructor the fragment manager calls when it restores the screen.
     */
    public ItemListFragment() {
        // This constructor yields selection mode.
        this(false);
    }

    public ItemListFragment(boolean reorderable) {
        this.reorderable = reorderable;
        this.adapter = new ItemListAdapter(this.reorderable);
        // Installed before any view exists; recyclerView is read only when a row is tapped, after
        // onViewCreated has set it.
        adapter.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tapped row's adapter position indexes the screens list, e.g. the third row
                // stores the menu_country label; popFragments then leaves this screen.
                screenSetting.setScreen(recyclerView.getChildAdapterPosition(view));
                ((MainActivity) Shared.currentActivity).popFragments();
            }
        });
    }

    /**
     * The bundle stays empty; the mode travels only through the constructor argument.
     */
    public static ItemListFragment newInstance(boolean reorderable) {
        ItemListFragment fragment = new ItemListFragment(reorderable);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_list_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Configurar recyclerView
        recyclerView = view.findViewById(R.id.itemRecyclerView);
        emptyView = view.findViewById(R.id.empty_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(Shared.currentContext);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(Shared.currentContext, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Requerir que no intercepte eventos táctiles
        recyclerView.requestDisallowInterceptTouchEvent(true);

        // Asignar el adaptador al recyclerView
        recyclerView.setAdapter(adapter);

        // The view with id empty_view is shown in reorder mode only.
        emptyView.setVisibility(this.reorderable ? View.VISIBLE : View.GONE);

        // Configurar ItemTouchHelper para arrastrar y ordenar
        ItemTouchHelper.Callback callback = new ItemTouchHelper.SimpleCallback(
                ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // No hacemos nada al deslizar
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // The helper is attached in both modes; returning false here keeps drags in
                // selection mode from changing the list.
                if (!reorderable) { return false; }

                int sourcePosition = source.getAdapterPosition();
                int targetPosition = target.getAdapterPosition();

                // moveItem swaps the two entries and saves before the adapter is told of the move,
                // so the animation and the stored order reflect the same list.
                adapter.moveItem(sourcePosition, targetPosition);
                adapter.notifyItemMoved(sourcePosition, targetPosition);
                return true;
            }
        };

        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Rebinds all rows once the activity exists, refreshing labels and check marks.
        adapter.notifyDataSetChanged();
    }

    // Adaptador para el RecyclerView
    public class ItemListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        /**
         * In selection mode this is the screens list of the adapter's InitialScreenSetting itself,
         * not a copy.
         */
        public ArrayList items;
        private android.view.View.OnClickListener clickListener;
        private MenuOrderSetting orderSetting =
                AutoSettings.getInstance().new MenuOrderSetting();
        private InitialScreenSetting screenSetting =
                AutoSettings.getInstance().new InitialScreenSetting();
        private boolean reorderable;

        /**
         * The saved or default order is read once here; later changes made elsewhere are not
         * picked up by this adapter.
         */
        public ItemListAdapter(boolean reorderable) {
            this.reorderable = reorderable;
            this.items = this.reorderable ? orderSetting.getOrder() : screenSetting.getScreens();
        }

        @Override
        public long getItemId(int position) {
            // A row's position doubles as its id, so ids shift when rows move.
            return position;
        }
        public void setClickListener(android.view.View.OnClickListener listener) {
            this.clickListener = listener;
        }

        // Método para mover un elemento de una posición a otra
        public void moveItem(int fromPosition, int toPosition) {
            // Cambia elementos en el ArrayList
            Collections.swap(items, fromPosition, toPosition);
            // Guarda el orden.
            orderSetting.saveOrder(items);
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(Shared.currentContext)
                    .inflate(R.layout.amp_settings_more_control_fragment, parent, false);
            // The adapter handles every row's taps itself, so the mode check in onClick covers all
            // rows.
            view.setOnClickListener(this);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ItemViewHolder vh = (ItemViewHolder) holder;
            this.bindItem(vh, position);
        }
        public void bindItem(ItemViewHolder holder, int position) {

            // Reorder mode shows only the drag handle; selection mode checks the row whose label
            // equals the saved screen, so a saved label that matches no row shows no check.
            if (reorderable) {
                holder.dragIcon.setVisibility(View.VISIBLE);
                holder.checkIcon.setVisibility(View.GONE);
            } else {
                holder.dragIcon.setVisibility(View.GONE);

                if (screenSetting.getCurrentScreen().equals(this.items.get(position))) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                }
            }

            holder.label.setText((CharSequence) this.items.get(position));

            // Font and size are read from AppSettings at each bind, so a rebind picks up style
            // changes.
            holder.label.setTypeface(AppSettings.getInstance().getTypeface());
            holder.label.setTextSize(AppSettings.getInstance().getCurrentTextSize());
        }
        @Override
        public int getItemCount() {
            return this.items.size();
        }
        // Método onClick común para todas las filas
        @Override
        public void onClick(View v) {
            // Taps are ignored in reorder mode; in selection mode the listener must already have
            // been set by setClickListener.
            if (!reorderable) {
                clickListener.onClick(v);
            }
        }

    }

    /**
     * Holds one row's views; bindItem shows checkIcon or dragIcon depending on the mode.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout row;
        public TextView label;
        public AppCompatImageView checkIcon;
        public AppCompatImageView dragIcon;

        public ItemViewHolder(View itemView) {
            super(itemView);
            row = itemView.findViewById(R.id.row);
            label = itemView.findViewById(R.id.label);
            checkIcon = itemView.findViewById(R.id.selectedIcon);
            dragIcon = itemView.findViewById(R.id.dragIcon);
        }
    }
}
