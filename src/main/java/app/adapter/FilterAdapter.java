/*
 * Binds FilterItem entries to item_filter rows inside a DiscreteScrollView and tracks one
 * highlighted row. Each bind draws a row's look from selectedPosition, which starts at
 * NO_POSITION, so nothing is highlighted until selectPosition is called. A tap only scrolls and
 * reports the index; the highlight moves only when the caller calls selectPosition.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pellalix.cv.suit.photoeditor.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.List;

import app.filter.FilterItem;

/**
 * The filter selector's items: icon and name. The selected one shows its name bold and coloured,
 * and a tapped one is scrolled to the centre of the selector. The extras argument is not used.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    public interface OnFilterClickListener {
        void onFilterClick(int index);
    }

    private final Context context;
    private final List<FilterItem> items;
    private final DiscreteScrollView scrollView;
    private final OnFilterClickListener clickListener;
    /**
     * Index of the highlighted row, or RecyclerView.NO_POSITION when none is highlighted.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    public FilterAdapter(Context context, List<FilterItem> items, DiscreteScrollView scrollView,
                         List extras, OnFilterClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.scrollView = scrollView;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        FilterItem item = items.get(position);
        // Every notifyItemChanged rebinds through here, so the bold name, the selected colour and
        // the view's selected state all follow selectedPosition.
        boolean selected = position == selectedPosition;
        holder.icon.setImageResource(item.getIconRes());
        holder.name.setText(item.getName());
        holder.name.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        holder.name.setTextColor(ContextCompat.getColor(context,
                selected ? R.color.filters_selected : R.color.filters_text));
        holder.itemView.setSelected(selected);
        // A tap centres the item in the selector, which applies it.
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than captured at bind time, because rows can move after
            // binding; NO_POSITION means the holder no longer maps to an item, so the tap is
            // dropped.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) return;
            scrollView.smoothScrollToPosition(index);
            clickListener.onFilterClick(index);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Moves the highlight by rebinding the old row to clear it and the new row to set it. For
     * example, going from 2 to 5 redraws rows 2 and 5, while going from NO_POSITION to 5 redraws
     * only row 5.
     */
    public void selectPosition(int position) {
        int previous = selectedPosition;
        selectedPosition = position;
        if (previous != RecyclerView.NO_POSITION) notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        FilterHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.filter_icon);
            name = itemView.findViewById(R.id.filter_name);
        }
    }
}
