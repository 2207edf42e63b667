/*
 * Screen that browses ink colours in a carousel and shows the mixing formula of the colour in
 * focus. getData() asks the server for the colours of the chosen system and code, fills colorList
 * and rebuilds the pigment list, heading and cost for currentModel. A filter bottom sheet holds
 * the system, code, batch amount and weight selectors. Choosing a system loads its codes, and
 * pressing the filter button either reloads colours or redraws the formula with the new batch and
 * weight. Batch, weight and system are read from the sheet's widgets, so those widgets must exist,
 * and a weight must be selected, whenever the heading or the cost is computed.
 */
package com.app.umx.color;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.AppController;
import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.Prefs;
import com.app.classes.VResponse;
import com.app.umx.R;
import com.app.umx.SelectField;
import com.app.umx.custom.WeightModal;
import com.app.umx.custom.create.CreateCustomColorActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jama.carouselview.CarouselScrollListener;
import com.jama.carouselview.CarouselView;
import com.jama.carouselview.CarouselViewListener;
import com.jama.carouselview.enums.OffsetType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ColorFragment extends Fragment {

    private FloatingActionButton fab_filter, fab_filter_add;
    private BottomSheetDialog bottomSheetDialog;
    private EditText et_batch_amount;
    private Button btn_filter;
    private CarouselView carouselView;
    private RecyclerView recyclerview_color_list;
    private ColorDetailAdapter colorDetailAdapter;
    /**
     * The colour whose formula is shown. It stays null until the first successful load, and the
     * heading and cost methods return early while it is null.
     */
    private ColorModal currentModel;
    private TextView tv_approx_dollar, tv_results;
    private SelectField sel_field_weight, sel_field_color_system, sel_field_color_code;
    private NestedScrollView nestedscrollview;
    private List<ColorModal> colorList = new ArrayList<>();
    /**
     * getData() compares this with 1 to decide whether to clear colorList and refocus the first
     * colour.
     */
    private int currentPage = 1;
    /**
     * Multiplier applied to each pigment's per-gram cost. It is 1 until a colour response supplies
     * currency_rate.
     */
    private double currencyRate = 1;
    private String currencySymbol = "$";
    /**
     * -1 means no code is chosen and is sent as code_id=-1. setFormulationTitle() overwrites it
     * with the focused colour's code, and the filter button overwrites it with the picked code.
     */
    private int selectedColorCodeId = -1;
    private int currentSelectedPosition = 0;

    public ColorFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * An empty field, or a number too large for an int, counts as 1; otherwise the text is parsed
     * as an int.
     */
    private int getBatchAmount() {
        String amount = et_batch_amount.getText().toString();
        if (amount.isEmpty()) {
            amount = "1";
        }
        try {
            return Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    /**
     * Assumes the weight selector has an item selected, because getSelected() returns null when it
     * has none.
     */
    private double getWeightCr() {
        return ((WeightModal) sel_field_weight.getSelected()).getMultiply();
    }

    private String getWeightName() {
        return ((WeightModal) sel_field_weight.getSelected()).getWeight();
    }

    /**
     * Falls back to -1 while the sheet is not built or no system is selected, and that value is
     * sent to the server as is.
     */
    private int getColorSystemId() {
        if (sel_field_color_system != null && sel_field_color_system.getSelected() != null) {
            return ((ColorSystemModal) sel_field_color_system.getSelected()).getId();
        }
        return -1;
    }

    private int getColorCodeId() {
        return selectedColorCodeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_color, container, false);
        recyclerview_color_list = view.findViewById(R.id.recyclerview_color_list);
        fab_filter = view.findViewById(R.id.fab_filter);
        fab_filter_add = view.findViewById(R.id.fab_filter_add);
        tv_approx_dollar = view.findViewById(R.id.tv_approx_dollar);
        tv_results = view.findViewById(R.id.tv_results);
        nestedscrollview = view.findViewById(R.id.nestedscrollview);
        carouselView = view.findViewById(R.id.carouselView);

        fab_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is created by initBottomSheetDialog() at the end of onCreateView,
                // before any click can arrive.
                bottomSheetDialog.show();
            }
        });

        fab_filter_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current filters and currency to the create screen, so the custom
                // colour starts from what is shown here.
                CreateCustomColorActivity.start(getActivity(), getColorSystemId(), getColorCodeId(), getBatchAmount(), getWeightCr(), currencyRate, currencySymbol);
            }
        });

        carouselView.setCarouselOffset(OffsetType.START);
        carouselView.hideIndicator(true);
        carouselView.setSpacing(20);
        carouselView.setScaleOnScroll(true);
        carouselView.setResource(R.layout.row_color);
        carouselView.setCarouselViewListener(new CarouselViewListener() {
            @Override
            public void onBindView(View view, int position) {
                CardView cardView = view.findViewById(R.id.card_view);
                ViewGroup.LayoutParams params = cardView.getLayoutParams();
                // Integer division happens first. For example, a 1080 px screen gives 360 × 2 =
                // 720 px, so each card spans two thirds of the width.
                params.width = (AppController.getScreenWidth(getActivity()) / 3) * 2;
                cardView.setLayoutParams(params);

                ColorModal colorModal = colorList.get(position);
                // Color.parseColor accepts forms such as #RRGGBB and throws
                // IllegalArgumentException on any other text from the server.
                view.findViewById(R.id.rl_color).setBackgroundColor(Color.parseColor(colorModal.getBackgroundColor()));
                ((TextView) view.findViewById(R.id.tv_name)).setText(colorModal.getName());
                ((TextView) view.findViewById(R.id.tv_number)).setText(colorModal.getColorCode());
            }
        });

        carouselView.setCarouselScrollListener(new CarouselScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState, int position) {
                // Acts only on a change of position. It starts at 0, and getData() sets it back to
                // 0, because getData() shows the first colour.
                if (currentSelectedPosition != position) {
                    currentSelectedPosition = position;
                    currentModel = colorList.get(position);
                    colorDetailAdapter.setData(currentModel.getColorDetailList());
                    setFormulationTitle();
                }
            }
        });

        getData();
        initBottomSheetDialog();
        return view;
    }


    private void getData() {
        String url = Network.U_GET_COLOR;
        // Example: system 3 with no code chosen gives ?system_id=3&code_id=-1&page=-1.
        url += "?system_id=" + getColorSystemId();
        url += "&code_id=" + getColorCodeId();
        url += "&page=-1";

        new Network(getActivity()).executeGet(url, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    // The content is made visible before parsing, so it shows even if the rest of
                    // the response fails.
                    nestedscrollview.setVisibility(View.VISIBLE);
                    JSONObject obj = new JSONObject(response);
                    JSONObject dataObj = obj.getJSONObject("data");
                    JSONArray jsonArray = dataObj.getJSONArray("data");
                    currencySymbol = dataObj.getString("currency_symbol");
                    currencyRate = Double.parseDouble(dataObj.getString("currency_rate"));
                    if (currentPage == 1) {
                        colorList.clear();
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj1 = jsonArray.getJSONObject(i);
                        List<ColorDetailModal> list = new ArrayList<>();
                        JSONArray jsonArray1 = obj1.getJSONArray("data");
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject subObj = jsonArray1.getJSONObject(j);
                            // A missing or unparseable cost stays 0, so that pigment adds nothing
                            // to the total. The other fields are not guarded, and one bad value
                            // sends the whole response to the catch below.
                            double cost = 0;
                            try {
                                cost = Double.parseDouble(subObj.getString("cost"));
                            } catch (Exception e) {
                            }
                            list.add(new ColorDetailModal(subObj.getString("name"), Double.parseDouble(subObj.getString("percent")), cost, subObj.getString("buy_link")));
                        }
                        colorList.add(new ColorModal(Integer.parseInt(obj1.getString("color_name_id")), Integer.parseInt(obj1.getString("color_code_id")), obj1.getString("color_name"), obj1.getString("color_code_name"), obj1.getString("haxcode"), list));

                        // This runs once per colour and each time replaces the list's adapter with
                        // a fresh one. On page 1 the fresh adapter is then filled with the first
                        // colour's pigments, so the final state matches a single pass.
                        initBottomData();
                        if (currentPage == 1) {
                            currentModel = colorList.get(0);
                            currentSelectedPosition = 0;
                            colorDetailAdapter.setData(currentModel.getColorDetailList());
                        }
                        setFormulationTitle();
                    }
                    // With an empty array, colorList ends empty, but currentModel, the pigment
                    // list and the headings keep their earlier values.
                    initSlider();
                } catch (Exception e) {
                    e.printStackTrace();
                    Ext.toast(getActivity(), e.getLocalizedMessage());
                }
            }
        }, currentPage == 1);
    }

    private void initBottomData() {
        // The adapter freezes the batch amount and weight factor at creation. This method is
        // therefore also the way to apply a new batch or unit.
        colorDetailAdapter = new ColorDetailAdapter(getActivity(), getBatchAmount(), getWeightCr());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerview_color_list.setLayoutManager(layoutManager);
        recyclerview_color_list.setAdapter(colorDetailAdapter);
    }

    private void initSlider() {
        // The size must be set before show() because the carousel binds rows by index into
        // colorList.
        carouselView.setSize(colorList.size());
        carouselView.show();
    }


    private void setFormulationTitle() {
        if (currentModel == null) {
            return;
        }
        // This keeps the code id in step with the focused colour, so the add button and the next
        // reload use the colour actually on screen.
        selectedColorCodeId = currentModel.getCodeId();
        // Example: a batch of 5, a weight named grams and a colour Red with code R12 reads "Mixing
        // formula for 5 grams of Red (R12)", with the amount and the name in two colours.
        String heading = "Mixing formula for "
                + "<span style='color:#EB297A'>"
                + getBatchAmount() + " " + getWeightName()
                + "</span>"
                + " of <br />"
                + "<span style='color:#00ACED'>"
                + currentModel.getName() + "</span>"
                + " (" + currentModel.getColorCode() + ")";

        // The two-argument Html.fromHtml exists only from API 24. Older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_results.setText(Html.fromHtml(heading, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_results.setText(Html.fromHtml(heading));
        }
        setFormulationAmount();
    }

    /**
     * For each pigment, its grams are multiplied by its per-gram cost and the currency rate, and
     * the results are summed. Example: a batch of 2 with a factor of 10 gives 20 g. A pigment at
     * 25% with a cost of 0.5 and a rate of 1 then adds 5 × 0.5 = 2.5.
     */
    private double getTotalCost() {
        double amountInGrams = getBatchAmount() * getWeightCr();
        double sum = 0;
        for (ColorDetailModal detailModal : currentModel.getColorDetailList()) {
            double tempGrams = (amountInGrams * detailModal.getRatio()) / 100;
            sum = sum + (tempGrams * detailModal.getCost() * currencyRate);
        }
        return sum;
    }

    private void setFormulationAmount() {
        if (currentModel == null) {
            return;
        }
        // The total is rounded to two decimals and prefixed with the symbol from the last colour
        // response, "$" before any response arrives.
        String dollar = currencySymbol + String.format("%.2f", getTotalCost());
        String dollarHtml = "<span style='color:#00ACED'>" + dollar + "</span>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_approx_dollar.setText(Html.fromHtml(dollarHtml, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_approx_dollar.setText(Html.fromHtml(dollarHtml));
        }
    }

    private void initBottomSheetDialog() {
        bottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);
        View bottomSheetView = LayoutInflater.from(getActivity())
                .inflate(R.layout.bottomsheet_filter, null);

        sel_field_color_system = bottomSheetView.findViewById(R.id.sel_field_color_system);
        sel_field_color_code = bottomSheetView.findViewById(R.id.sel_field_color_code);
        et_batch_amount = bottomSheetView.findViewById(R.id.et_batch_amount);
        sel_field_weight = bottomSheetView.findViewById(R.id.sel_field_weight);
        btn_filter = bottomSheetView.findViewById(R.id.btn_filter);

        Prefs prefs = new Prefs(getActivity());

        // The weight and system lists come from Prefs. The weight selector has no listener, so a
        // new unit only takes effect when the filter button is pressed.
        sel_field_weight.setData(prefs.getWeights());
        sel_field_color_system.setData(prefs.getColorSystem());

        sel_field_color_system.setOnSelectFieldListener(new SelectField.OnSelectFieldListener() {
            @Override
            public void onChange(Object obj) {
                ColorSystemModal systemModal = (ColorSystemModal) obj;
                // Picking a system only refreshes the code choices. Colours reload only when the
                // filter is applied.
                getColorCodes(systemModal.getId());
            }
        });

        bottomSheetView.findViewById(R.id.btn_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picked code overrides the id taken from the focused colour, and getData() then
                // sends it.
                if (sel_field_color_code != null && sel_field_color_code.getSelected() != null) {
                    IndividualColorModal individualColorModal = (IndividualColorModal) sel_field_color_code.getSelected();
                    selectedColorCodeId = individualColorModal.getId();
                }
                // Compares the selected item's toString() with the code in view. A different code
                // reloads the colours; otherwise the pigment rows, titles and cost are redrawn with
                // the new batch and weight.
                if ((currentModel != null) && sel_field_color_code.getSelected() != null && !currentModel.getColorCode().
                        equalsIgnoreCase(sel_field_color_code.getSelected().toString())) {
                    getData();
                } else {
                    // Rebuilding the adapter here is what applies a changed batch amount or weight
                    // unit to the pigment grams.
                    initBottomData();
                    if (currentModel != null) {
                        colorDetailAdapter.setData(currentModel.getColorDetailList());
                    }
                    setFormulationTitle();
                }
                // The sheet closes on both paths. Any reload finishes later in the getData()
                // callback.
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.setContentView(bottomSheetView);
    }


    /**
     * Loads the codes of one system into the code selector. A status other than RC200, or a parse
     * error, leaves the previous code list in place.
     */
    private void getColorCodes(int systemId) {
        String url = Network.U_COLORS_BY_SYSTEM_ID + "?system_id=" + systemId;
        new Network(getActivity()).executeGet(url, new VResponse() {
            @Override
            public void output(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("RC200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        List<IndividualColorModal> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            list.add(new IndividualColorModal(Integer.parseInt(obj.getString("id")), obj.getString("code"), obj.getString("haxcode")));
                        }
                        sel_field_color_code.setData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }
}
