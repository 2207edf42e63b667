/*
 * Builds a custom ink colour from pigment rows. It loads the starting rows for a colour system and
 * code from the server, and lets the user add rows, either typed in or picked from saved pigments,
 * and remove them. The user can also change the batch amount and weight unit, then post the
 * finished formula under a name. The rows live in the adapter's list, which the totals, the cost
 * and the save request all read. Every change goes through setFormulationTitle, which rebuilds the
 * heading and then calls setFormulationAmount to recompute the totals and push the new batch mass
 * into the adapter.
 */
package com.app.umx.custom.create;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.umx.R;
import com.app.umx.SelectField;
import com.app.umx.custom.ColorDataModal;
import com.app.umx.custom.PigmentModal;
import com.app.umx.custom.WeightModal;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Listeners change the batch fields and the calculation methods read them; batchAmount times
 * weightCr is the batch mass that every gram and cost figure scales from.
 */
public class CreateCustomColorActivity extends AppCompatActivity {

    private ImageView img_back;
    private RecyclerView recycler_view;
    private SelectField sel_field_weight;
    private EditText et_batch_amount;
    private TextView tv_approx_dollar,
            tv_results;
    private FloatingActionButton fab_add;
    private TextView tv_total_ratio, tv_total_grams;
    private TextView tv_warning;

    private CustomColorDataAdapter adapter;

    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetDialog bottomSheetDialogSave;

    private String colorName = "";
    private String colorCodeName = "";

    /**
     * These are replaced in onCreate by the intent extras, and batchAmount and weightCr then
     * change with the user's input.
     */
    private int batchAmount = 1;
    private double weightCr = 1.0;
    private String currencySymbol = "$";
    private double currencyRate = 1.0;

    /**
     * Packs the colour system and code ids, batch settings and currency into extras that onCreate,
     * getColorSystemId and getColorCodeId read back. FLAG_ACTIVITY_NEW_TASK lets the caller pass a
     * context that is not an activity.
     */
    public static void start(Context context, int color_system, int color_code, int batchAmount, double weight_cr, double currencyRate, String currencySymbol) {
        Intent intent = new Intent(context, CreateCustomColorActivity.class);
        intent.putExtra("system_id", color_system);
        intent.putExtra("code_id", color_code);
        intent.putExtra("batch_amount", batchAmount);
        intent.putExtra("weight_cr", weight_cr);
        intent.putExtra("currency_rate", currencyRate);
        intent.putExtra("currency_symbol", currencySymbol);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_custom_color);


        {
            batchAmount = getIntent().getIntExtra("batch_amount", 1);
            weightCr = getIntent().getDoubleExtra("weight_cr", 1.0);
            currencyRate = getIntent().getDoubleExtra("currency_rate", 1.0);
            currencySymbol = getIntent().getStringExtra("currency_symbol");
        }


        // This must run before any listener is attached, since every view field is null until it
        // assigns them.
        findViewById();

        img_back.setOnClickListener(v -> finish());

        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.show();
            }
        });

        {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recycler_view.setLayoutManager(layoutManager);

            // The adapter keeps its own copy of the batch mass from here on; setFormulationAmount
            // keeps it in step through updateGrams.
            adapter = new CustomColorDataAdapter(this, batchAmount, weightCr);
            recycler_view.setAdapter(adapter);
        }

        {
            // Weight units come from stored preferences, so the preselected index depends on their
            // stored order.
            Prefs prefs = new Prefs(this);
            List<WeightModal> list = prefs.getWeights();
            sel_field_weight.setData(list);

            et_batch_amount.setText(String.valueOf(batchAmount));

            // Preselect the weight unit matching the incoming multiplier
            int selectedIndex = 0;
            for (WeightModal weightModal : list) {
                if (weightModal.getMultiply() == weightCr) {
                    break;
                }
                selectedIndex++;
            }
            sel_field_weight.setSelection(selectedIndex);

            // Changing the unit only swaps the multiplier and leaves the row percentages alone, so
            // grams and cost scale with it: 2 batches at multiplier 10 give a batch mass of 20.
            sel_field_weight.setOnSelectFieldListener(new SelectField.OnSelectFieldListener() {
                @Override
                public void onChange(Object object) {
                    WeightModal weightModal = (WeightModal) object;
                    weightCr = weightModal.getMultiply();
                    setFormulationTitle();
                }
            });

            et_batch_amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }

                @Override
                public void afterTextChanged(Editable s) {
                    String input = s.toString();
                    // An empty field counts as a batch of 1, so clearing the text before typing a
                    // new number does not zero the totals.
                    if (input.isEmpty()) {
                        input = "1";
                    }
                    // A number too large for an int keeps the last batch and says so.
                    try {
                        batchAmount = Integer.parseInt(input);
                    } catch (NumberFormatException e) {
                        Ext.toast(getApplicationContext(), "Please enter a valid batch amount");
                        return;
                    }
                    setFormulationTitle();
                }
            });
        }

        // Each sheet is built once here and later taps only show it, so text typed into a sheet
        // stays between openings.
        initBottomSheet();
        initBottomSheetSave();

        // The list starts empty and no totals are drawn until this response arrives.
        getData();

        // The adapter has already removed the row and redrawn itself; this only recomputes the
        // heading, totals and cost.
        adapter.setOnLineRemove(new CustomColorDataAdapter.OnLineRemove() {
            @Override
            public void onRemove(int position, List<ColorDataModal> list) {
                setFormulationTitle();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialogSave.show();
            }
        });

    }


    /**
     * Builds the add-pigment sheet, whose tab layout switches between two modes: tab 0 shows the
     * fields for a pigment typed by hand, and any other tab shows the saved-pigment picker. Each
     * add button checks its own fields, appends one row to the adapter, refreshes the totals and
     * hides the sheet.
     */
    private void initBottomSheet() {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.bottomsheet_add_color, null);

        LinearLayout ll_new_pigment = view.findViewById(R.id.ll_new_pigment);
        LinearLayout ll_choose_pigment = view.findViewById(R.id.ll_choose_pigment);

        EditText et_pigment_name = view.findViewById(R.id.et_pigment_name);
        EditText et_cost_per_gram = view.findViewById(R.id.et_cost_per_gram);
        EditText et_ink_ratio = view.findViewById(R.id.et_ink_ratio);

        SelectField sel_choose_pigment = view.findViewById(R.id.sel_choose_pigment);
        EditText et_cp_ink_ratio = view.findViewById(R.id.et_cp_ink_ratio);

        {
            // The saved pigments are read once, when the sheet is built.
            Prefs prefs = new Prefs(this);
            List<PigmentModal> list = prefs.getPigments();
            sel_choose_pigment.setData(list);
        }

        TabLayout tabLayout = view.findViewById(R.id.tabLayout);
        {

            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        ll_new_pigment.setVisibility(View.VISIBLE);
                        ll_choose_pigment.setVisibility(View.GONE);
                    } else {
                        ll_new_pigment.setVisibility(View.GONE);
                        ll_choose_pigment.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        }


        view.findViewById(R.id.btn_add_pigment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_pigment_name.getText().toString();
                String cost = et_cost_per_gram.getText().toString();
                String ratio = et_ink_ratio.getText().toString();

                // Emptiness is checked first; text that is not a number, such as a lone ".", is
                // refused after it.
                if (name.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter pigment name");
                    return;
                } else if (cost.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter cost per gram");
                    return;
                } else if (ratio.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter ink ratio");
                    return;
                }

                double cost_, ratio_;
                try {
                    cost_ = Double.parseDouble(cost);

                    ratio_ = Double.parseDouble(ratio);
                } catch (NumberFormatException e) {
                    Ext.toast(getApplicationContext(), "Please enter a valid number");
                    return;
                }

                // A typed pigment gets id -1, a black hex code and an empty buy link, since only
                // its name, cost and ratio are entered; sendDataForSave posts these values for the
                // row.
                adapter.addNew(new ColorDataModal(
                        -1,
                        name,
                        "#000000",
                        cost_,
                        "",
                        ratio_
                ));
                setFormulationTitle();
                // The fields are not cleared, so the next opening still shows the last entry.
                bottomSheetDialog.hide();
            }
        });

        view.findViewById(R.id.btn_add_pigment_from_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PigmentModal pigmentModal = (PigmentModal) sel_choose_pigment.getSelected();
                if (pigmentModal == null) {
                    Ext.toast(getApplicationContext(), "Please select pigment");
                    return;
                }

                String ratio = et_cp_ink_ratio.getText().toString();

                if (ratio.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter ink ratio");
                    return;
                }

                double ratio_;
                try {
                    ratio_ = Double.parseDouble(ratio);
                } catch (NumberFormatException e) {
                    Ext.toast(getApplicationContext(), "Please enter a valid number");
                    return;
                }

                // The name, colour, cost and buy link are copied from the saved pigment; only the
                // ratio comes from the sheet.
                adapter.addNew(new ColorDataModal(
                        pigmentModal.getId(),
                        pigmentModal.getName(),
                        pigmentModal.getHexCode(),
                        pigmentModal.getCost(),
                        pigmentModal.getBuyLink(),
                        ratio_
                ));
                setFormulationTitle();
                bottomSheetDialog.hide();

            }
        });

        bottomSheetDialog.setContentView(view);
    }

    /**
     * Builds the naming sheet; nothing is sent unless the name is non-empty and at least one row
     * exists.
     */
    private void initBottomSheetSave() {
        bottomSheetDialogSave = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.bottomsheet_save_custom_color, null);

        EditText et_name = view.findViewById(R.id.et_name);

        view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                if (name.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter name");
                    return;
                } else if (adapter.getItemCount() == 0) {
                    Ext.toast(getApplicationContext(), "Please enter at least one pigment");
                    return;
                }

                sendDataForSave(
                        name
                );
                // The sheet closes once the request is handed to Network; the screen itself only
                // finishes on a successful response.
                bottomSheetDialogSave.hide();
            }
        });

        bottomSheetDialogSave.setContentView(view);
    }

    /**
     * Posts the formula as one JSON object holding the ids from the intent, the batch amount, the
     * selected weight unit's id and the name. It also holds six parallel arrays with one entry per
     * adapter row in list order, so index i of every array describes the same pigment.
     */
    private void sendDataForSave(String name) {
        Map<String, String> map = new HashMap<>();
        map.put("system_id", String.valueOf(getColorSystemId()));
        map.put("code_id", String.valueOf(getColorCodeId()));
        map.put("batch_amount", String.valueOf(batchAmount));
        map.put("batch_weight", String.valueOf(getWeightId()));
        map.put("name", name);

        {
            int i = 0;

            for (ColorDataModal modal : adapter.getList()) {
                map.put("cost['" + i + "]", String.valueOf(modal.getCost()));
                map.put("pigments[" + i + "]", modal.getName());
                map.put("pigment_id[" + i + "]", String.valueOf(modal.getId()));
                map.put("color_haxcode[" + i + "]", modal.getHexCode());
                map.put("buy_link[" + i + "]", modal.getLink());
                map.put("ratio[" + i + "]", String.valueOf(modal.getPercent()));
                i++;
            }
        }

        JSONObject jsonObject = new JSONObject();
        try {


            // All scalar fields go out as strings, as do the pigment ids and ratios; only the
            // costs go in as numbers.
            jsonObject.put("system_id", String.valueOf(getColorSystemId()));
            jsonObject.put("code_id", String.valueOf(getColorCodeId()));
            jsonObject.put("batch_amount", String.valueOf(batchAmount));
            jsonObject.put("batch_weight", String.valueOf(getWeightId()));
            jsonObject.put("name", name);

            JSONArray arr_cost = new JSONArray();
            JSONArray arr_name = new JSONArray();
            JSONArray arr_pigment_id = new JSONArray();
            JSONArray arr_color_haxcode = new JSONArray();
            JSONArray arr_buy_link = new JSONArray();
            JSONArray arr_ratio = new JSONArray();

            for (ColorDataModal modal : adapter.getList()) {
                arr_cost.put(modal.getCost());
                arr_name.put(modal.getName());
                arr_pigment_id.put(String.valueOf(modal.getId()));
                arr_color_haxcode.put(modal.getHexCode());
                arr_buy_link.put(modal.getLink());
                arr_ratio.put(String.valueOf(modal.getPercent()));
            }


            jsonObject.put("cost", arr_cost);
            jsonObject.put("pigments", arr_name);
            jsonObject.put("pigment_id", arr_pigment_id);
            jsonObject.put("color_haxcode", arr_color_haxcode);
            jsonObject.put("buy_link", arr_buy_link);
            jsonObject.put("ratio", arr_ratio);
        } catch (Exception e) {
            Ext.toast(getApplicationContext(), e.getLocalizedMessage());
            return;
        }

        new Network(this).executePreparedObject(
                Request.Method.POST,
                Network.U_CREATE_CUSTOM_COLOR_SAVE,
                jsonObject,
                new VResponse() {
                    @Override
                    public void output(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            Ext.toast(getApplicationContext(), object.getString("message"));
                            // The server message is shown either way, and only status RC200 closes
                            // the screen. A response that fails to parse leaves the screen open
                            // with the parse error's message.
                            if (object.getString("status").equalsIgnoreCase("RC200")) {
                                finish();
                            }
                        } catch (Exception e) {
                            Ext.toast(getApplicationContext(), e.getLocalizedMessage());
                        }

                    }
                },
                true
        );
    }

    /**
     * The sheets are only hidden while the screen lives; their windows go with it.
     */
    @Override
    protected void onDestroy() {
        bottomSheetDialog.dismiss();
        bottomSheetDialogSave.dismiss();
        super.onDestroy();
    }


    /**
     * Reads the unit chosen in the selector rather than a stored field, so the heading follows the
     * latest pick.
     */
    private String getWeightName() {
        WeightModal weightModal = (WeightModal) sel_field_weight.getSelected();
        return weightModal.getWeight();
    }

    /**
     * Sent as batch_weight when saving; this is the unit's id, not its multiplier.
     */
    private int getWeightId() {
        WeightModal weightModal = (WeightModal) sel_field_weight.getSelected();
        return weightModal.getId();
    }


    /**
     * A plain sum of the row percentages: rows of 60 and 45 give 105, which makes
     * setFormulationAmount show the warning.
     */
    private double getTotalInkRatio() {
        double total = 0;

        for (ColorDataModal modal : adapter.getList()) {
            total = total + modal.getPercent();
        }

        return total;
    }

    /**
     * Sums each row's share of the batch mass: batch 2, multiplier 10 and rows of 60% and 40% give
     * 12 + 8 = 20.
     */
    private double getTotalGrams() {
        double total = 0;

        for (ColorDataModal modal : adapter.getList()) {
            total = total + getGrams_(batchAmount, modal.getPercent());
        }

        return total;
    }

    /**
     * For example, amount 3, multiplier 5 and percent 20 give 15 × 20 / 100 = 3.
     */
    private double getGrams_(double amount, double percent) {
        return (amount * weightCr) * percent / 100;
    }


    /**
     * The single refresh point after any change to the batch, the unit or the rows. The colour and
     * code names stay empty until getData succeeds.
     */
    private void setFormulationTitle() {

        String write = "Mixing formula for " +
                "<span style='color:#EB297A'>" +
                batchAmount + " " + getWeightName() +
                "</span> of <br /><span style='color:#00ACED'>" +
                colorName + "</span>" +
                " (" + colorCodeName + ")";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_results.setText(Html.fromHtml(write, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_results.setText(Html.fromHtml(write));
        }

        setFormulationAmount();
    }

    /**
     * Turns each row's percentage into grams of the batch mass, prices it at the row's cost per
     * gram and applies the currency rate. For a batch mass of 50, one row at 40% costing 0.5 at
     * rate 2 gives 20 × 0.5 × 2 = 20.
     */
    private double getTotalCost() {
        double totalGrams = batchAmount * weightCr;

        double total = 0;

        for (ColorDataModal modal : adapter.getList()) {
            double grams_ = modal.getPercent() * totalGrams / 100;
            double amount = grams_ * modal.getCost();
            amount = amount * currencyRate;
            total = total + amount;
        }
        return total;
    }

    /**
     * Computes the totals from the adapter's list first, then hands the current batch mass to the
     * adapter through updateGrams, so each row's grams match the total shown. The ratio total is
     * computed once and used for both the label and the warning.
     */
    private void setFormulationAmount() {

        // String.format uses the default locale, so the decimal separator follows the device
        // setting.
        String currency = "<span style='color:#00ACED'>"+currencySymbol + String.format("%.2f", getTotalCost())+"</span>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_approx_dollar.setText(Html.fromHtml(currency, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_approx_dollar.setText(Html.fromHtml(currency));
        }

        double totalInkRatio = getTotalInkRatio();
        tv_total_ratio.setText(String.format("%.2f", totalInkRatio) + "%");
        tv_total_grams.setText(String.format("%.2f", getTotalGrams()));

        adapter.updateGrams(batchAmount,weightCr);

        String warning = "Warning: Ink ratio does not add up to 100%! \nCurrent Ratio Total = " + String.format("%.2f", totalInkRatio) + "%";
        tv_warning.setText(warning);
        tv_warning.setVisibility(totalInkRatio > 100 ? View.VISIBLE : View.GONE);
    }


    /**
     * This shares its name with the Activity's findViewById but takes no arguments, so the calls
     * inside resolve to the inherited lookup by id.
     */
    private void findViewById() {
        img_back = findViewById(R.id.img_back);
        recycler_view = findViewById(R.id.recycler_view);
        et_batch_amount = findViewById(R.id.et_batch_amount);
        tv_approx_dollar = findViewById(R.id.tv_approx_dollar);

        tv_results = findViewById(R.id.tv_results);
        fab_add = findViewById(R.id.btn_add);
        sel_field_weight = findViewById(R.id.sel_field_weight);

        tv_total_ratio = findViewById(R.id.tv_total_ratio);
        tv_total_grams = findViewById(R.id.tv_total_grams);
        tv_warning = findViewById(R.id.tv_warning);
    }

    /**
     * Read from the intent on every call; the value is -1 when the extra is missing, and it goes
     * into both the load URL and the save request.
     */
    private int getColorSystemId() {
        return getIntent().getIntExtra("system_id", -1);
    }

    private int getColorCodeId() {
        return getIntent().getIntExtra("code_id", -1);
    }

    /**
     * Fetches the colour's name, code name and starting rows for the system and code in the
     * intent. Numbers arrive as strings and are parsed here. A missing key or unparsable value
     * stops the loop, so no rows from that response are added and the error message is shown
     * instead.
     */
    private void getData() {
        String url = Network.U_CREATE_CUSTOM_COLOR + "?system_id=" + getColorSystemId() + "&code_id=" + getColorCodeId();


        new Network(this).executeGet(url, new VResponse() {
            @Override
            public void output(String response) {

                try {
                    JSONObject resObj = new JSONObject(response);
                    JSONObject dataObj = resObj.getJSONObject("data");

                    colorName = dataObj.getString("color_name");
                    colorCodeName = dataObj.getString("color_code_name");

                    JSONArray data = dataObj.getJSONArray("data");

                    List<ColorDataModal> list = new ArrayList<>();

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject o = data.getJSONObject(i);

                        list.add(new ColorDataModal(
                                Integer.parseInt(o.getString("id")),
                                o.getString("name"),
                                o.getString("color_code"),
                                Double.parseDouble(o.getString("cost")),
                                o.getString("buy_link"),
                                Double.parseDouble(o.getString("percent"))
                        ));
                    }

                    // This appends rather than replaces, so rows added by hand before the response
                    // arrives stay ahead of the loaded ones.
                    adapter.addAll(list);

                    setFormulationTitle();

                } catch (Exception e) {

                    e.printStackTrace();

                    Ext.toast(CreateCustomColorActivity.this, e.getLocalizedMessage());

                }

            }
        }, true);
    }
}
