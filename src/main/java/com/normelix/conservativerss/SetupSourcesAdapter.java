/*
 * Binds the source list into checkable cards and holds the selection state that
 * SetupSourcesActivity edits. That state is one flag per source, indexed like the sources array,
 * plus a running count of selected cards. Each view holder forwards clicks with the adapter
 * position to the single listener, which decides what changes; the adapter stores state and
 * repaints on bind.
 */
package com.normelix.conservativerss;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;

import java.util.Arrays;

public class SetupSourcesAdapter extends RecyclerView.Adapter<SetupSourcesAdapter.SourceSelectionViewHolder> {

    static final String KEY_SELECTED_SOURCES = "selected_sources";
    static final String KEY_SELECTED_TOTAL = "selected_total";

    private SourceEntry[] sources;
    private Resources resources;
    private OnItemClickListener listener;
    private boolean[] isListedSourceTemp;
    /**
     * Changes only through increment, decrement or setSelectedTotal, and starts at 0 whatever the
     * constructor's flags hold.
     */
    private int selectedTotal = 0;

    SetupSourcesAdapter(SourceEntry[] sources, boolean[] isListedSource, Resources resources) {
        this.sources = sources;
        // Works on a copy, so taps leave the caller's array unchanged until the activity copies
        // the result back on submit.
        this.isListedSourceTemp = Arrays.copyOf(isListedSource, isListedSource.length);
        this.resources = resources;
    }

    interface OnItemClickListener {
        void onItemClick(int position, MaterialCardView card, TextView sourceName);
    }

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public SourceSelectionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_source_select, parent, false);
        // The listener is captured when a holder is created, so it must be set before the first
        // items are laid out; holders made earlier keep null and ignore clicks.
        return new SourceSelectionViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull SourceSelectionViewHolder holder, int position) {
        SourceEntry currentItem = sources[position];

        holder.sourceName.setText(currentItem.getName());
        holder.sourceIcon.setImageResource(currentItem.getIcon());
        // Recycled holders carry the previous item's checked state and color, so both are reset on
        // every bind from the working array.
        holder.cardView.setChecked(isListedSourceTemp[position]);
        if(holder.cardView.isChecked()) {
            holder.sourceName.setTextColor(resources.getColor(R.color.blueDark));
        } else {
            holder.sourceName.setTextColor(resources.getColor(R.color.blackText));
        }
    }

    @Override
    public int getItemCount() {
        return sources.length;
    }

    static class SourceSelectionViewHolder extends RecyclerView.ViewHolder {

        final TextView sourceName;
        final ImageView sourceIcon;
        final MaterialCardView cardView;

        SourceSelectionViewHolder(@NonNull View itemView, final OnItemClickListener listener) {
            super(itemView);

            sourceName = itemView.findViewById(R.id.source_select_name);
            sourceIcon = itemView.findViewById(R.id.source_select_logo);
            cardView = itemView.findViewById(R.id.source_select_card_view);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) {
                        // NO_POSITION comes up while the item is being removed or the adapter is
                        // being updated; clicks at that time are dropped.
                        int position = getAdapterPosition();
                        if(position != RecyclerView.NO_POSITION) {
                            listener.onItemClick(position, cardView, sourceName);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the live array rather than a copy, so later taps show up in what the caller holds.
     */
    boolean[] getIsListedSourceTemp() {
        return isListedSourceTemp;
    }

    void setIsListedSourceTemp(boolean[] isListedSourceTemp) {
        // Keeps the given array itself. Binding reads it at every source position, so it needs at
        // least as many entries as there are sources.
        this.isListedSourceTemp = isListedSourceTemp;
    }

    void setIsListedSourceTempIndex(int position, boolean value) {
        this.isListedSourceTemp[position] = value;
    }

    int getSelectedTotal() {
        return selectedTotal;
    }

    void setSelectedTotal(int selectedTotal) {
        this.selectedTotal = selectedTotal;
    }

    void incrementSelectedTotal() {
        this.selectedTotal += 1;
    }

    void decrementSelectedTotal() {
        this.selectedTotal -= 1;
    }
}
