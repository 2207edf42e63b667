/*
 * Shows the pigment rows of a custom colour, each with its name, its ratio, its grams in the
 * current batch, a buy link and a remove button. The activity owns the batch settings and passes
 * them in through the constructor and updateGrams, and the adapter keeps only the resulting batch
 * mass. getList hands out the list field itself, so the activity's totals and save request read
 * the very rows shown here.
 */
package com.app.umx.custom.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Ext;
import com.app.umx.R;
import com.app.umx.custom.ColorDataModal;

import java.util.ArrayList;
import java.util.List;

public class CustomColorDataAdapter extends RecyclerView.Adapter<CustomColorDataAdapter.holder> {

    private List<ColorDataModal> list = new ArrayList<>();

    private Context context;
    /**
     * This is batch amount times weight multiplier; each row's grams are this value times its
     * percent over 100.
     */
    private double grams = 0;

    private OnLineRemove onLineRemove;

    public interface OnLineRemove {
        void onRemove(int position, List<ColorDataModal> list);
    }

    public CustomColorDataAdapter(Context context, int batchAmount, double weightCr) {
        this.context = context;
        grams = batchAmount * weightCr;
    }

    public void setOnLineRemove(OnLineRemove onLineRemove) {
        this.onLineRemove = onLineRemove;
    }

    /**
     * Every row is redrawn because all gram figures depend on the new mass.
     */
    public void updateGrams(int grams_, double w_cr) {
        grams = grams_ * w_cr;
        notifyDataSetChanged();
    }

    public void addAll(List<ColorDataModal> list_) {
        this.list.addAll(list_);
        notifyDataSetChanged();
    }

    public void addNew(ColorDataModal colorDataModal) {
        this.list.add(colorDataModal);
        notifyDataSetChanged();
    }

    /**
     * Returns the list field itself, so changes made through it also change what the adapter
     * shows.
     */
    public List<ColorDataModal> getList() {
        return list;
    }

    @Override
    public holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pigment, parent, false));
    }

    @Override
    public void onBindViewHolder(holder holder, int position) {
        holder.bind(list.get(position));

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private double calcGrams(double ratio) {
        return grams * ratio / 100;
    }

    public class holder extends RecyclerView.ViewHolder {

        private TextView tv_pigment_name,
                tv_ink_ratio,
                tv_grams,
                tv_buy;

        private ImageView img_remove;

        public holder(View itemView) {
            super(itemView);
            tv_pigment_name = itemView.findViewById(R.id.tv_pigment_name);
            tv_ink_ratio = itemView.findViewById(R.id.tv_ink_ratio);
            tv_grams = itemView.findViewById(R.id.tv_grams);
            tv_buy = itemView.findViewById(R.id.tv_buy);

            img_remove = itemView.findViewById(R.id.img_remove);

            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No position while the list is laid out again after a change.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    ColorDataModal modal = list.get(getAdapterPosition());
                    Ext.openBrowser(context, modal.getLink());
                }
            });

            img_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read the position before the data set changes; a second tap before the list
                    // is laid out again has none.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    list.remove(position);
                    notifyDataSetChanged();
                    if (onLineRemove != null) {
                        // The listener gets the index the removed row had, together with the list
                        // that no longer contains it.
                        onLineRemove.onRemove(position, list);
                    }
                }
            });

        }

        public void bind(ColorDataModal modal) {
            tv_pigment_name.setText(modal.getName());
            tv_ink_ratio.setText(modal.getPercent() + "%");
            // Rows show four decimals while the activity's total shows two: a mass of 20 at 12.5%
            // shows 2.5000.
            tv_grams.setText(String.format("%.4f", calcGrams(modal.getPercent())));
        }
    }
}
