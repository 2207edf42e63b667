/*
 * Shows one color scheme's pigments in the details sheet: each row gives the name, the ratio as a
 * percentage, the weight and a buy action. The adapter draws from its own list, which starts empty
 * and is refilled by setList. One adapter can therefore be reused for each scheme the sheet shows.
 */
package com.app.umx.custom.list;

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

public class ViewColorListAdapter extends RecyclerView.Adapter<ViewColorListAdapter.Holder> {

    private List<ViewColorPigmentsModal> list = new ArrayList<>();
    private Context context;

    public ViewColorListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clears, then copies the given items and redraws every row. Example: showing a three-pigment
     * scheme after a five-pigment one leaves three rows.
     */
    public void setList(List<ViewColorPigmentsModal> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new Holder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_color_details, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int i) {
        holder.bind(list.get(i));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Holder extends RecyclerView.ViewHolder {

        private TextView tv_pigment_name, tv_ink_ratio, tv_grams, tv_buy;

        public Holder(View itemView) {
            super(itemView);

            tv_pigment_name = itemView.findViewById(R.id.tv_pigment_name);
            tv_ink_ratio = itemView.findViewById(R.id.tv_ink_ratio);
            tv_grams = itemView.findViewById(R.id.tv_grams);
            tv_buy = itemView.findViewById(R.id.tv_buy);

            tv_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Looked up at tap time, so a recycled holder opens the link of the row it
                    // shows now.
                    ViewColorPigmentsModal pigment = list.get(getAdapterPosition());

                    Ext.openBrowser(context, pigment.getLink());
                }
            });
        }

        public void bind(ViewColorPigmentsModal item) {

            tv_pigment_name.setText(item.getName());
            // The double is joined to the percent sign as Java prints it: 12.5 shows as "12.5%"
            // and 10.0 as "10.0%".
            tv_ink_ratio.setText(item.getRatio() + "%");
            tv_grams.setText(item.getGrams());

        }
    }
}
