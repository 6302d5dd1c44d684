/*
 * Binds a list of stations to rows that show each station's name. A tap on a row hands the station
 * to the hosting MainActivity's play, and a tap on the row's overflow button goes to the listener
 * set here, if any. The adapter keeps the list it was given and appends to it in addItem.
 */
package com.pritevia.fmradiotuner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.pritevia.fmradiotuner.R;
import com.pritevia.fmradiotuner.activities.MainActivity;
import com.pritevia.fmradiotuner.models.ItemRadio;

import java.util.ArrayList;

/**
 * The rows of every station list: a tap plays the station, the overflow button opens the
 * listener's menu.
 */
public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.ViewHolder> {

    public interface OnItemOverflowClickListener {
        void onItemOverflowClick(View view, ItemRadio radio, int position);
    }

    /**
     * Also used as the host of the row taps, which cast it to MainActivity, so the adapter must be
     * made with that activity.
     */
    private final Context context;
    private final ArrayList<ItemRadio> radios;
    @Nullable
    private OnItemOverflowClickListener overflowClickListener;

    public AdapterRadio(Context context, ArrayList<ItemRadio> radios) {
        this.context = context;
        this.radios = radios;
    }

    public void setOnItemOverflowClickListener(OnItemOverflowClickListener listener) {
        overflowClickListener = listener;
    }

    /**
     * Appends the stations, inserted from position on.
     */
    public void addItem(ArrayList<ItemRadio> items, int position) {
        // The list is the caller's own, so the stations also appear in the caller's list.
        radios.addAll(items);
        notifyItemRangeInserted(position, items.size());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.lyt_item_radio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemRadio radio = radios.get(position);
        holder.name.setText(radio.getRadio_name());
        // Each row gets new listeners whenever it is bound, so a recycled row plays the station it
        // shows now.
        holder.itemView.setOnClickListener(v -> ((MainActivity) context).play(radio));
        holder.overflow.setOnClickListener(v -> {
            if (overflowClickListener != null) {
                // The position is read at tap time, so it stays correct after rows above were
                // inserted or removed; it is NO_POSITION while the row is being removed.
                overflowClickListener.onItemOverflowClick(v, radio, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return radios.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final View overflow;

        ViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.radio_name);
            overflow = view.findViewById(R.id.radio_overflow);
        }
    }
}
