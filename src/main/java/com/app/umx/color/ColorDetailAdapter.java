/*
 * RecyclerView adapter that lists the pigments of one colour formula. The batch size in grams is
 * fixed once in the constructor as batchAmount times weightConvFactor. Each row shows the pigment
 * name, its percentage and its share of those grams to four decimals, plus a buy button that opens
 * the pigment's link. A new batch amount or weight unit therefore needs a new adapter instance
 * rather than another setData() call.
 */
package com.app.umx.color;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Ext;
import com.app.umx.R;

import java.util.ArrayList;
import java.util.List;

public class ColorDetailAdapter extends RecyclerView.Adapter<ColorDetailAdapter.Holder> {

    private List<ColorDetailModal> list = new ArrayList<>();
    private int batchAmount = 0;
    /**
     * grams is derived only in the constructor, so changing batch or unit later has no effect on
     * an existing adapter.
     */
    private double weightConvFactor = 0, grams = 0;
    private Context context;

    public ColorDetailAdapter(Context context, int batchAmount, double weightConvFactor) {
        this.context = context;
        this.batchAmount = batchAmount;
        this.weightConvFactor = weightConvFactor;
        // Example: a batch of 3 with a factor of 28.35 gives 85.05 grams for the whole mix.
        this.grams = this.batchAmount * this.weightConvFactor;
    }

    public void setData(List<ColorDetailModal> list) {
        // The caller's elements are copied into this adapter's own list, so later edits to the
        // passed list do not change what is shown.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_color_details, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorDetailAdapter.Holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        private TextView tv_ink_ratio, tv_pigment_name, tv_grams, tv_buy;

        public Holder(View view) {
            super(view);
            tv_pigment_name = view.findViewById(R.id.tv_pigment_name);
            tv_ink_ratio = view.findViewById(R.id.tv_ink_ratio);
            tv_grams = view.findViewById(R.id.tv_grams);
            tv_buy = view.findViewById(R.id.tv_buy);
            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is looked up at click time, so the link matches the row as
                    // currently bound rather than as first created.
                    ColorDetailModal modal = list.get(getAdapterPosition());
                    Ext.openBrowser(context, modal.getLink());
                }
            });
        }

        public void bind(ColorDetailModal modal) {
            tv_pigment_name.setText(modal.getName());
            tv_ink_ratio.setText(modal.getRatio() + "%");
            // String.format uses the default locale, so the decimal separator follows the device
            // setting.
            tv_grams.setText(String.format("%.4f", calcGrams(modal.getRatio())));
        }
    }

    /**
     * Example: with 85.05 grams and a ratio of 12.5, this gives 85.05 × 12.5 / 100 = 10.63125,
     * which the row shows as 10.6313.
     */
    private double calcGrams(double ratio) {
        return (grams * ratio) / 100;
    }

}
