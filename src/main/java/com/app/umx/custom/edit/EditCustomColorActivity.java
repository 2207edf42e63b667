/*
 * Edits an existing custom colour mix: on create it fetches the mix by id from the server, fills
 * the pigment list, batch amount, weight choice and name, and then recomputes totals whenever an
 * input changes. Batch amount, weight multiplier, currency rate and symbol, and colour name live
 * in fields shared by every calculation. setFormulationTitle is the single refresh path; it
 * redraws the heading and calls setFormulationAmount for cost, ratio total, gram total and the
 * warning. Two bottom sheets add pigment lines and collect the name, and saving posts every line
 * to the server as parallel arrays.
 */
package com.app.umx.custom.edit;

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
import com.app.umx.custom.create.CustomColorDataAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditCustomColorActivity extends AppCompatActivity {

    private EditText et_pigment_name, et_batch_amount, et_cost_per_gram, et_ink_ratio, et_cp_ink_ratio, et_name;
    private ImageView img_back;
    private RecyclerView recycler_view;
    private FloatingActionButton fab_add;
    private LinearLayout ll_new_pigment, ll_choose_pigment;
    /**
     * Defaults hold until the server response overwrites them; totals computed before then use a
     * batch of 1, a multiplier of 1.0 and a rate of 1.0.
     */
    private String colorName = "";
    private int batchAmount = 1;
    private double weightCr = 1.0;
    private String currencySymbol = "$";
    private double currencyRate = 1.0;
    private CustomColorDataAdapter adapter;
    private SelectField sel_field_weight;
    private BottomSheetDialog bottomSheetDialog;
    private BottomSheetDialog bottomSheetDialogSave;
    private List<WeightModal> weights;
    private TextView tv_results, tv_approx_dollar, tv_warning, tv_total_ratio, tv_total_grams;
    /**
     * Sent back unchanged as the "id" of the saved mix, so the save updates the same record that
     * getData loaded.
     */
    private int id = -1;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the caller pass a non-Activity context such as the application
     * context.
     */
    public static void start(Context context, int id) {
        Intent starter = new Intent(context, EditCustomColorActivity.class);
        starter.putExtra("id", id);
        starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_custom_color);
        // A missing extra yields 1 here, not the field's -1 default.
        id = getIntent().getIntExtra("id", 1);
        findViewById();
        img_back.setOnClickListener(v -> finish());
        fab_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.show();
            }
        });
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recycler_view.setLayoutManager(layoutManager);
        // The adapter starts with the default batch and multiplier; setFormulationAmount later
        // pushes current values to it through updateGrams.
        adapter = new CustomColorDataAdapter(this, batchAmount, weightCr);
        recycler_view.setAdapter(adapter);

        Prefs prefs = new Prefs(this);
        weights = prefs.getWeights();
        sel_field_weight.setData(weights);
        sel_field_weight.setOnSelectFieldListener(new SelectField.OnSelectFieldListener() {
            @Override
            public void onChange(Object o) {
                // The chosen weight's multiplier scales every gram and cost figure; for example,
                // switching from a multiplier of 1 to 10 makes each total ten times larger.
                weightCr = ((WeightModal) o).getMultiply();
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
                String ba = s.toString();
                // An empty field counts as a batch of 1. Any text Integer.parseInt rejects, such
                // as a value beyond int range, keeps the last batch and says so.
                if (ba.isEmpty()) ba = "1";

                try {
                    batchAmount = Integer.parseInt(ba);
                } catch (NumberFormatException e) {
                    Ext.toast(getApplicationContext(), "Please enter a valid batch amount");
                    return;
                }
                // Zero and negative numbers parse without complaint and flow straight into the
                // totals; "0", for example, makes every gram and cost figure zero.
                setFormulationTitle();
            }
        });
        // The save sheet must exist before getData's response arrives, because that callback
        // writes the loaded name into et_name, which initBottomSheetSave creates.
        initBottomSheet();
        initBottomSheetSave();
        getData();
        // Removing a line changes the sums, so the whole heading and total block is redrawn.
        adapter.setOnLineRemove(new CustomColorDataAdapter.OnLineRemove() {
            @Override
            public void onRemove(int index, List<ColorDataModal> list) {
                setFormulationTitle();
            }
        });

        View btnSave = findViewById(R.id.btn_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialogSave.show();
            }
        });
    }

    private void initBottomSheet() {
        bottomSheetDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        // Inflated without a parent; the dialog receives the view through setContentView at the
        // end of this method.
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottomsheet_add_color, null);
        ll_new_pigment = sheetView.findViewById(R.id.ll_new_pigment);
        ll_choose_pigment = sheetView.findViewById(R.id.ll_choose_pigment);
        et_pigment_name = sheetView.findViewById(R.id.et_pigment_name);
        et_cost_per_gram = sheetView.findViewById(R.id.et_cost_per_gram);
        et_ink_ratio = sheetView.findViewById(R.id.et_ink_ratio);
        SelectField sel_choose_pigment = sheetView.findViewById(R.id.sel_choose_pigment);
        et_cp_ink_ratio = sheetView.findViewById(R.id.et_cp_ink_ratio);

        Prefs prefs = new Prefs(this);
        // The saved pigment list is read once, when the sheet is built, and is not reloaded while
        // the screen lives.
        sel_choose_pigment.setData(prefs.getPigments());

        TabLayout tabLayout = sheetView.findViewById(R.id.tabLayout);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // Tab 0 shows the form for a new pigment; every other tab shows the picker of
                // saved pigments.
                if (position == 0) {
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
        View btn_add_pigment = sheetView.findViewById(R.id.btn_add_pigment);
        btn_add_pigment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pigmentName = et_pigment_name.getText().toString();
                String costPerGram = et_cost_per_gram.getText().toString();
                String inkRatio = et_ink_ratio.getText().toString();
                if (pigmentName.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter pigment name");
                    return;
                }
                if (costPerGram.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter cost per gram");
                    return;
                }
                if (inkRatio.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter ink ratio");
                    return;
                }
                // Both numbers must parse before anything is added, so one bad field rejects the
                // whole line.
                double cost, ir;
                try {
                    cost = Double.parseDouble(costPerGram);
                    ir = Double.parseDouble(inkRatio);
                } catch (NumberFormatException e) {
                    Ext.toast(getApplicationContext(), "Please enter a valid number");
                    return;
                }
                // A typed-in pigment has no saved record, so it gets id -1, black as its colour
                // code and an empty buy link, and these values are saved as they are.
                ColorDataModal item = new ColorDataModal(-1, pigmentName, "#000000", cost, "", ir);
                adapter.addNew(item);
                setFormulationTitle();
                // hide keeps the sheet's view, so its fields still hold the last entry when the
                // sheet is shown again.
                bottomSheetDialog.hide();
            }
        });

        View btn_add_pigment_from_list = sheetView.findViewById(R.id.btn_add_pigment_from_list);
        btn_add_pigment_from_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PigmentModal pigmentModal = (PigmentModal) sel_choose_pigment.getSelected();
                if (pigmentModal == null) {
                    Ext.toast(getApplicationContext(), "Please select pigment");
                    return;
                }
                String inkRatio = et_cp_ink_ratio.getText().toString();
                if (inkRatio.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter ink ratio");
                    return;
                }
                double ir;
                try {
                    ir = Double.parseDouble(inkRatio);
                } catch (NumberFormatException e) {
                    Ext.toast(getApplicationContext(), "Please enter a valid number");
                    return;
                }
                // Only the ink ratio comes from the form; name, colour, cost and link are copied
                // from the chosen saved pigment.
                ColorDataModal item = new ColorDataModal(pigmentModal.getId(), pigmentModal.getName(), pigmentModal.getHexCode(), pigmentModal.getCost(), pigmentModal.getBuyLink(), ir);
                adapter.addNew(item);
                setFormulationTitle();
                bottomSheetDialog.hide();
            }
        });
        bottomSheetDialog.setContentView(sheetView);
    }

    private void initBottomSheetSave() {
        bottomSheetDialogSave = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        View sheetView = LayoutInflater.from(this).inflate(R.layout.bottomsheet_save_custom_color, null);
        et_name = sheetView.findViewById(R.id.et_name);
        View btn_save = sheetView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_name.getText().toString();
                if (name.isEmpty()) {
                    Ext.toast(getApplicationContext(), "Please enter name");
                    return;
                }
                // Saving needs both a name and at least one pigment line.
                if(adapter.getItemCount()==0){
                    Ext.toast(getApplicationContext(), "Please enter at least one pigment");
                    return;
                }
                sendDataForSave(name);
                // The sheet closes as soon as the request is sent, before any response; success or
                // failure is reported by the response callback.
                bottomSheetDialogSave.hide();
            }
        });
        bottomSheetDialogSave.setContentView(sheetView);
    }

    private void sendDataForSave(String name) {
        JSONObject postData = new JSONObject();
        try {
            // Scalar values and ids travel as strings, while costs go into their array as raw
            // numbers.
            postData.put("id", String.valueOf(id));
            postData.put("batch_amount", String.valueOf(batchAmount));
            postData.put("batch_weight", String.valueOf(getWeightId()));
            postData.put("name", name);

            JSONArray costs = new JSONArray();
            JSONArray pigments = new JSONArray();
            JSONArray pigment_id = new JSONArray();
            JSONArray color_haxcodes = new JSONArray();
            JSONArray buy_links = new JSONArray();
            JSONArray ratios = new JSONArray();

            // The six arrays are filled in one pass, so the same index in each describes the same
            // line in adapter order; for example, index 0 of "cost", "pigments" and "ratio" all
            // belong to the first row.
            for (ColorDataModal modal : adapter.getList()) {
                costs.put(modal.getCost());
                pigments.put(modal.getName());
                pigment_id.put(String.valueOf(modal.getId()));
                color_haxcodes.put(modal.getHexCode());
                buy_links.put(modal.getLink());
                ratios.put(String.valueOf(modal.getPercent()));
            }
            postData.put("cost", costs);
            postData.put("pigments", pigments);
            postData.put("pigment_id", pigment_id);
            postData.put("color_haxcode", color_haxcodes);
            postData.put("buy_link", buy_links);
            postData.put("ratio", ratios);
        } catch (Exception e) {
            Ext.toast(getApplicationContext(), e.getLocalizedMessage());
            return;
        }
        Network network = new Network(this);
        network.executePreparedObject(Request.Method.POST, Network.U_EDIT_CUSTOM_COLOR_SAVE, postData, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    Ext.toast(getApplicationContext(), object.getString("message"));
                    // The server's message is shown whatever the outcome; the screen closes only
                    // when status equals RC200, ignoring case.
                    if (object.getString("status").equalsIgnoreCase("RC200")) {
                        // Any response that fails to parse leaves the screen open with the parse
                        // error's message.
                        finish();
                    }
                } catch (Exception e) {
                    Ext.toast(getApplicationContext(), e.getLocalizedMessage());
                }
            }
        }, true);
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
     * Reads the label of the weight now chosen in sel_field_weight; setFormulationTitle calls it
     * on every refresh.
     */
    private String getWeightName() {
        WeightModal modal = (WeightModal) sel_field_weight.getSelected();
        return modal.getWeight();
    }

    /**
     * The chosen weight's id is sent as "batch_weight"; the multiplier itself is not sent.
     */
    private int getWeightId() {
        WeightModal modal = (WeightModal) sel_field_weight.getSelected();
        return modal.getId();
    }

    /**
     * Plain sum of the line percentages; lines of 40, 35 and 25 give 100.
     */
    private double getTotalInkRatio() {
        List<ColorDataModal> items = adapter.getList();
        double ratio = 0;
        for (ColorDataModal item : items) {
            ratio += item.getPercent();
        }
        return ratio;
    }

    /**
     * Each line's grams are batch × multiplier × percent / 100; batch 2, multiplier 10 and 25%
     * give 5 grams for that line.
     */
    private double getTotalGrams() {
        List<ColorDataModal> items = adapter.getList();
        double grams = 0;
        for (ColorDataModal item : items) {

            double p_amount = (batchAmount * weightCr * item.getPercent()) / 100;
            grams += p_amount;
        }
        return grams;

    }

    private void setFormulationTitle() {
        // Batch and weight label share the first coloured span, and the colour name goes on the
        // next line after the break.
        String text = "Mixing formula for <span style='color:#EB297A'>" + batchAmount + " " + getWeightName() + "</span> of <br /><span style='color:#00ACED'>" + colorName + "</span>";
        // The two-argument Html.fromHtml exists from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_results.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_results.setText(Html.fromHtml(text));
        }
        setFormulationAmount();
    }

    /**
     * Line cost is grams × cost per gram × currency rate; 5 grams at 0.4 with a rate of 1.5 gives
     * 3.0, shown by setFormulationAmount as "$3.00" when the symbol is "$".
     */
    private double getTotalCost() {
        List<ColorDataModal> items = adapter.getList();
        double totalCost = 0;
        for (ColorDataModal item : items) {
            double p_amount = (item.getPercent() * (batchAmount * weightCr)) / 100;
            totalCost += (item.getCost() * p_amount * currencyRate);
        }
        return totalCost;
    }

    private void setFormulationAmount() {
        // String.format without a locale uses the device default, so the decimal separator follows
        // the device settings.
        String text = "<span style='color:#00ACED'>" + currencySymbol + String.format("%.2f", getTotalCost()) + "</span>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_approx_dollar.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_approx_dollar.setText(Html.fromHtml(text));
        }

        double totalInkRatio = getTotalInkRatio();

        tv_total_ratio.setText(String.format("%.2f", totalInkRatio) + "%");
        tv_total_grams.setText(String.format("%.2f", getTotalGrams()));

        // Hands the current batch and multiplier to the adapter, so its rows are refreshed on the
        // same call as these totals.
        adapter.updateGrams(batchAmount, weightCr);

        String warningText = "Warning: Ink ratio does not add up to 100%! \nCurrent Ratio Total = " + String.format("%.2f", totalInkRatio) + "%";
        tv_warning.setText(warningText);
        // The warning appears only when the total exceeds 100; a total at or below 100 keeps it
        // hidden.
        tv_warning.setVisibility(totalInkRatio > 100 ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds only views in the activity layout; sheet views are bound inside initBottomSheet and
     * initBottomSheetSave.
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

    private int getColorSystemId() {
        return getIntent().getIntExtra("system_id", -1);
    }

    private int getColorCodeId() {
        return getIntent().getIntExtra("code_id", -1);
    }

    private void getData() {
        // The mix id goes into the query string of the load request.
        String url = Network.U_EDIT_CUSTOM_COLOR + "?id=" + id;

        Network network = new Network(this);
        network.executeGet(url, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    colorName = dataObject.getString("name");
                    // Numeric fields arrive as strings; a malformed one throws into the catch
                    // below, and any fields already assigned above keep their new values.
                    currencyRate = Double.parseDouble(dataObject.getString("currency_rate"));
                    currencySymbol = dataObject.getString("currency_symbol");

                    batchAmount = Integer.parseInt(dataObject.getString("batch_amount"));
                    weightCr = Double.parseDouble(dataObject.getString("weight_cr"));

                    JSONArray dataArray = dataObject.getJSONArray("items");
                    List<ColorDataModal> colors = new ArrayList<>();
                    for (int i = 0; i < dataArray.length(); i++) {
                        JSONObject itemObject = dataArray.getJSONObject(i);

                        colors.add(new ColorDataModal(
                                Integer.parseInt(itemObject.getString("pigment_id")),
                                itemObject.getString("pigment_name"),
                                itemObject.getString("color_code"),
                                Double.parseDouble(itemObject.getString("cost")),
                                itemObject.getString("buy_link"),
                                Double.parseDouble(itemObject.getString("ink_ratio"))));
                    }
                    // Lines are added before the batch text is set, so the totals computed in the
                    // next step already include them.
                    adapter.addAll(colors);
                    // setText fires the batch TextWatcher, which parses the value and redraws
                    // totals with whatever weight is chosen at that moment; the call at the end of
                    // this block redraws them again after the weight is selected.
                    et_batch_amount.setText(String.valueOf(batchAmount));
                    // Prefills the save sheet so that saving without edits keeps the current name.
                    et_name.setText(colorName);

                    // index of the weight whose multiplier matches the loaded one
                    int selectedIndex = 0;
                    for (WeightModal weightModal : weights) {
                        // Exact double comparison; with multipliers 1, 10 and 28 and a loaded
                        // value of 10, the loop stops at index 1. If nothing matches, the index
                        // ends equal to the list size.
                        if (weightModal.getMultiply() == weightCr) {
                            break;
                        }
                        selectedIndex++;
                    }
                    sel_field_weight.setSelection(selectedIndex);
                    setFormulationTitle();
                } catch (Exception e) {
                    // A failure leaves the screen open, showing the defaults or any partially
                    // loaded values.
                    e.printStackTrace();
                    Ext.toast(EditCustomColorActivity.this, e.getLocalizedMessage());
                }
            }
        }, true);
    }
}
