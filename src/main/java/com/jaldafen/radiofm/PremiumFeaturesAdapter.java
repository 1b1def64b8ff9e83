/*
 * Feeds a RecyclerView with premium feature cards built from parallel arrays of title,
 * description, icon and color, matched by index. The constructor fixes the row set: without a
 * purchase, the first entry of every array is dropped so the rows shift by one. Each ViewHolder
 * sends its buy button taps back through the adapter to the outer ActionListener, and row taps to
 * a SelectionListener held only weakly. Binding runs through the payload overload so the base
 * class's empty two-argument bind does not replace it, and every row is drawn highlighted unless
 * allHighlighted is changed.
 */
package com.jaldafen.radiofm;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

/**
 * Extends ResumeAwareAdapter as a raw type, which is why onBindViewHolder and bindHolder cast to
 * FeatureViewHolder.
 */
public class PremiumFeaturesAdapter extends ResumeAwareAdapter implements ActionListener {
    private RecyclerView recyclerView;
    /**
     * Row source; its length is the item count, and updateFeature writes into it.
     */
    private String[] titles = new String[]{};
    private String[] descriptions = new String[]{};

    /**
     * Kept strongly here; each holder keeps only a weak reference to the same object.
     */
    private final SelectionListener clickHandler;
    private ActionListener actionListener;

    private String[] carTitles = new String[]{
            "Soporte para Android Auto y Chromecast",
            "Elimina la publicidad y los anuncios",
            "+10000 emisoras internacionales exclusivas",
            "Personaliza a tu gusto toda la aplicación",
            "Protección avanzada contra cortes",
            "Modo Oscuro y temporizador estándar",
    };

    private String[] carDescriptions = new String[]{
            "Disfruta de toda la radio en tu coche o televisión",
            "Nota: los anuncios de audio son ajenos a esta app",
            "Clasificadas por sus respectivos países e idiomas",
            "Cambia la fuente, su tamaño, los logos y mucho más",
            "Algoritmo avanzado para evitar interrupciones",
            "Funciones ideales para usar la radio de noche"
    };

    /**
     * The default row set; with a purchase, titles refers to this same array, so updateFeature
     * then changes it too.
     */
    private String[] wearTitles = new String[]{
            "Toda la radio en tu reloj Android",
            "Elimina la publicidad y los anuncios",
            "Integración nativa con Android Auto",
            "Protección anti-cortes",
            "+10000 emisoras internacionales",
            "Personaliza a tu gusto la app",
            "Ecualizador de audio",
            "Apoyo directo al desarrollo de la app",
            "Premium estable y sin compromiso"
    };

    private String[] wearDescriptions = new String[]{
            "Deja el móvil en casa. Requiere Wear OS 2.0 o superior",
            "Disfruta de la radio sin distracciones",
            "La mejor experiencia de radio en tu coche",
            "Radio más estable incluso con baja cobertura",
            "Clasificadas por países, géneros e idiomas",
            "Cambia el tipo de fuente, su tamaño, etc.",
            "Modifica y ajusta el sonido según tus preferencias",
            "Recibe mejoras y actualizaciones a diario",
            "Precio fijo para siempre. Sin permanencia"
    };

    /**
     * Index i belongs to title i; all four arrays must keep the same length and order, or
     * bindFeature reads a mismatched or out-of-range entry.
     */
    private int[] iconResIds = {
            R.drawable.ic_sports_baseball_white_24dp,
            R.drawable.ic_android_white_24dp,
            R.drawable.ic_360,
            R.drawable.ic_amp_stories,
            R.drawable.ic_balcony,
            R.drawable.ic_watch,
            R.drawable.ic_waves,
            R.drawable.ic_stars,
            R.drawable.baseline_engineering_24
    };

    /**
     * One background color per row, parsed once when the adapter is constructed.
     */
    private int[] cardColors = new int[]{
            Color.parseColor("#E07D24"),
            Color.parseColor("#24C4ED"),
            Color.parseColor("#4DD638"),
            Color.parseColor("#E8BD0D"),
            Color.parseColor("#8C3DB0"),
            Color.parseColor("#E07D24"),
            Color.parseColor("#24C4ED"),
            Color.parseColor("#E31717"),
            Color.parseColor("#E8BC0C")
    };

    /**
     * Read only when allHighlighted is false, and then indexed by row position.
     */
    private boolean[] highlightedFlags = new boolean[]{false, false, false, false, false, true, true};
    /**
     * Never changed inside this class, so every bound row takes the highlighted branch.
     */
    private boolean allHighlighted = true;

    /**
     * The order matters: titles must point at the wear arrays before the trim, so the trim copies
     * from them.
     */
    public PremiumFeaturesAdapter(ActionListener actionListener, SelectionListener clickHandler) {
        titles = wearTitles;
        descriptions = wearDescriptions;

        // Arrays.copyOfRange(a, 1, len) drops index 0, so 9 wear titles become 8 rows starting
        // with the ad-free entry; all four arrays shrink alike and stay aligned.
        if(!PurchaseChecker.hasPurchase){
            titles = Arrays.copyOfRange(titles, 1, titles.length);
            descriptions = Arrays.copyOfRange(descriptions, 1, descriptions.length);
            iconResIds = Arrays.copyOfRange(iconResIds, 1, iconResIds.length);
            cardColors = Arrays.copyOfRange(cardColors, 1, cardColors.length);
        }

        this.clickHandler = clickHandler;

        this.actionListener = actionListener;
    }

    @Override
    public PremiumFeaturesAdapter.FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching, as RecyclerView adds the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_premium_feature, parent, false);
        // The adapter is passed as the holder's ActionListener so taps come back through
        // onActionClick.
        return new PremiumFeaturesAdapter.FeatureViewHolder(view, this, this.clickHandler);
    }

    /**
     * Assumes position is a valid row; content is set before the highlight state, and the
     * highlight only touches checkIcon.
     */
    private void bindFeature(FeatureViewHolder holder, int position) {
        ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(Shared.currentContext, R.color.premiumColorSecondary));

        // Only positions that have a title are filled in
        if(position < titles.length) {
            holder.titleView.setText(titles[position]);
            holder.subtitleView.setText(descriptions[position]);
            holder.cardView.setCardBackgroundColor(cardColors[position]);
            holder.iconView.setImageResource(iconResIds[position]);
        }
        // Every row goes through setHighlighted, so a recycled holder never keeps the state of its
        // earlier row.
        if(allHighlighted) {
            holder.setHighlighted(true);
        }else {
            if (highlightedFlags[position]) {
                holder.setHighlighted(true);
            } else {
                holder.setHighlighted(false);
                // Clears any night-theme tint a recycled holder kept from being highlighted, since
                // setHighlighted only sets a tint and never removes it.
                holder.checkIcon.setImageTintList(null);
            }
        }
    }

    @Override
    public void onActionClick() {
        // Forwards a holder's buy tap to the listener given to the constructor.
        actionListener.onActionClick();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Stored before super so the field is set by the time the base class registers its
        // receiver.
        this.recyclerView = recyclerView;

        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // Reflects the constructor's trim: 9 rows with a purchase, 8 without.
        return titles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        // RecyclerView calls this overload for every bind, with or without payloads, so all
        // binding is routed here.
        bindHolder((FeatureViewHolder) holder, position, payloads);
    }

    public void bindHolder(FeatureViewHolder holder, int position, List payloads) {
        // The base adapter forwards this to the two-argument onBindViewHolder, which
        // ResumeAwareAdapter leaves empty, so bindFeature below does the actual work.
        super.onBindViewHolder(holder, position, payloads);

        bindFeature(holder, position);
    }

    /**
     * Finds all child views once in the constructor and keeps them for every rebind.
     */
    public static class FeatureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public TextView titleView;
        public TextView subtitleView;
        public ImageView checkIcon;
        public Button actionButton;
        public CardView cardView;
        public ImageView iconView;
        /**
         * Mirrors the last setHighlighted call and gates the buy button.
         */
        private boolean highlighted;

        private ActionListener listener;
        /**
         * Weak, so a holder does not keep the selection listener alive; the adapter's clickHandler
         * field holds the strong reference.
         */
        private WeakReference clickHandlerRef;

        public FeatureViewHolder(View itemView, ActionListener actionListener, SelectionListener clickHandler) {
            super(itemView);

            titleView = itemView.findViewById(R.id.feature_title);
            subtitleView = itemView.findViewById(R.id.feature_subtitle);
            checkIcon = itemView.findViewById(R.id.check_icon);
            actionButton = itemView.findViewById(R.id.action_button);
            cardView = itemView.findViewById(R.id.card_view);
            iconView = itemView.findViewById(R.id.icon);

            // Evento para el botón que compra
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Si ya está pillada la selección no hacemos click en ningún botón de comprar
                    if(!highlighted)
                        listener.onActionClick();
                }
            });

            // Assigned after the button listener is installed; that is fine because the listener
            // is only read when a tap happens.
            this.listener = actionListener;
            this.clickHandlerRef = new WeakReference(clickHandler);

            // A tap anywhere on the card reports a selection, separate from the buy button.
            itemView.setOnClickListener(this);
        }

        public void setHighlighted(boolean flag){
            // Stored before the icon changes so the button gate sees the latest state.
            highlighted = flag;

            // Marca o desmarca la información de la opción
            if(flag) {
                checkIcon.setImageResource(R.drawable.ic_circleplay_green_24);
            } else {
                checkIcon.setImageResource(R.drawable.ic_circle_24);
            }

            // Porque el drawable lo vamos a cambiar de color a conveniencia
            if(flag && AppSettings.isNightTheme()) {
                // Tint is applied only for highlighted rows in night theme; bindFeature clears it
                // for rows that are not highlighted.
                ColorStateList colorStateList = ColorStateList.valueOf(ContextCompat.getColor(Shared.currentContext, R.color.premiumColorSecondary));
                checkIcon.setImageTintList(colorStateList);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and that value is passed on unchanged.
            int position = getAdapterPosition();

            // Avisa de la posición seleccionada
            SelectionListener sl = (SelectionListener) clickHandlerRef.get();
            // The referenced listener can be collected once only the holder refers to it; get()
            // then returns null.
            sl.onSelected(position);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning false lets the long press go on to other handlers.
            return false;
        }
    }

    public void updateFeature(String title, String subtitle, int iconId, int position){
        // Positions count from the end: with 8 titles, position 0 writes index 7 and position 7
        // writes index 0. icons get the same index; colors are left unchanged.
        int index = titles.length - position - 1;
        titles[index] = title;
        descriptions[index] = subtitle;
        iconResIds[index] = iconId;
    }
}
