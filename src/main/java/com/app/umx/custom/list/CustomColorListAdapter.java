/*
 * Shows the saved color schemes as rows and wires up each row's actions. Rows read from the list
 * the adapter was given, which it shares with the caller and changes in place when a delete
 * succeeds. Print opens the scheme's print page in the browser, and edit starts the edit screen
 * for its id. Delete asks for confirmation and then posts to the server. Tapping elsewhere on the
 * row hands the scheme and its pigments to the listener.
 */
package com.app.umx.custom.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.AlertDialogManager;
import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.RoundBorderedButton;
import com.app.classes.VResponse;
import com.app.umx.R;
import com.app.umx.custom.edit.EditCustomColorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CustomColorListAdapter extends RecyclerView.Adapter<CustomColorListAdapter.holder> {

    private Context context;
    /**
     * This is the same List instance the caller passed, so rows removed here also disappear from
     * the fragment's list.
     */
    private List<ColorListModal> list = new ArrayList<>();
    /**
     * May be null, and then a tap on the row body does nothing.
     */
    private OnCustomColorView onCustomColorView;

    public interface OnCustomColorView {
        /**
         * The second argument is the tapped scheme's own pigment list.
         */
        void onView(ColorListModal colorList, List<ViewColorPigmentsModal> list);
    }

    /**
     * The row click handler reads this field at tap time, so a replacement takes effect on the
     * next tap.
     */
    public void setOnCustomColorView(OnCustomColorView onCustomColorView) {
        this.onCustomColorView = onCustomColorView;
    }

    public CustomColorListAdapter(Context context, List<ColorListModal> list, OnCustomColorView onCustomColorView) {
        this.context = context;
        this.list = list;
        this.onCustomColorView = onCustomColorView;
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_custom_color, parent, false);
        return new holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull holder holder, int position) {
        holder.bind(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Listeners are set once per holder, and each looks up its item by adapter position at click
     * time. A recycled holder therefore acts on whatever row it shows now.
     */
    public class holder extends RecyclerView.ViewHolder {

        private TextView tv_name, tv_date, tv_ba, tv_weight;
        private RoundBorderedButton rb_print, rb_edit, rb_delete;

        public holder(@NonNull View itemView) {
            super(itemView);

            tv_name = itemView.findViewById(R.id.tv_name);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_ba = itemView.findViewById(R.id.tv_ba);
            tv_weight = itemView.findViewById(R.id.tv_weight);

            rb_print = itemView.findViewById(R.id.rb_print);
            rb_edit = itemView.findViewById(R.id.rb_edit);
            rb_delete = itemView.findViewById(R.id.rb_delete);

            rb_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorListModal colorList = list.get(getAdapterPosition());

                    // The print link is a relative path, appended to a fixed base address before
                    // the browser opens it.
                    Ext.openBrowser(context, "https://stage.colorapp.example/" + colorList.getPrintLink());
                }
            });

            rb_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ColorListModal colorList = list.get(getAdapterPosition());
                    // Only the id is handed to the edit screen.
                    EditCustomColorActivity.start(context, colorList.getId());
                }
            });

            rb_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captured at tap time. The removal after a successful response looks up this
                    // entry, since other rows may have gone before the response arrives.
                    int position = getAdapterPosition();
                    ColorListModal colorList = list.get(position);
                    AlertDialogManager.showMessage(context, "Are you sure, do you want to delete color scheme?",
                            new AlertDialogManager.OnDialogListener() {
                                @Override
                                public void onPositiveClick() {
                                    // Passes the model rather than a position, because rows can
                                    // move while the dialog is open.
                                    deleteCustomColor(colorList);
                                }
                            });
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onCustomColorView != null) {
                        ColorListModal colorList = list.get(getAdapterPosition());
                        onCustomColorView.onView(colorList, colorList.getList());
                    }
                }
            });
        }

        /**
         * Shows only name, date, batch amount and weight. The buttons and the details sheet use
         * the remaining fields.
         */
        public void bind(ColorListModal colorList) {
            tv_name.setText(colorList.getName());
            tv_date.setText(colorList.getDate());
            tv_ba.setText(colorList.getBatchAmount());
            tv_weight.setText(colorList.getWeight());
        }
    }

    /**
     * Asks the server to delete the scheme and, on success, drops its row wherever it is then. The
     * server's message is toasted whatever the status.
     */
    private void deleteCustomColor(ColorListModal colorList) {
        Map<String, String> params = new HashMap<>();

        // The id goes as decimal text, for example 42 becomes "42".
        params.put("custom_color_id", String.valueOf(colorList.getId()));

        new Network(context).executeObjectPost(Network.U_DELETE_CUSTOM_COLOR, params,
                new VResponse() {
                    @Override
                    public void output(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            Ext.toast(context, jsonObject.getString("message"));

                            // The row is found again by identity. Example: rows A, B, C, and
                            // delete is tapped on C at index 2. If B is removed before the
                            // response arrives, C is now at 1, so index 1 is removed and notified.
                            // If C is already gone, indexOf gives -1 and nothing changes.
                            int position = list.indexOf(colorList);
                            // The status is compared without regard to case, and only "RC200"
                            // counts as success.
                            if (jsonObject.getString("status").equalsIgnoreCase("RC200") && position != -1) {
                                list.remove(position);
                                // Only the removed row is redrawn, and the rows below it shift up.
                                notifyItemRemoved(position);
                            }
                        } catch (Exception e) {

                        }
                    }
                }, true);


    }
}
