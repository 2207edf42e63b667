/*
 * Loads the saved color schemes from the server and lists them, with a bottom sheet for one
 * scheme's pigment breakdown. getData parses the response into ColorListModal objects, each with
 * its ViewColorPigmentsModal list. It then builds a CustomColorListAdapter over the fragment's
 * list and shows the not-found notice only when that list is empty. initBottomSheetDetails builds
 * the sheet and its adapter once per view. A row tap reaches showSheet through the adapter's
 * listener, which fills the cost line, hands the pigments to the sheet's adapter and shows it.
 */
package com.app.umx.custom.list;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.classes.Ext;
import com.app.classes.Network;
import com.app.classes.VResponse;
import com.app.umx.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomColorListFragment extends Fragment {

    private RecyclerView recyclerView;
    private CustomColorListAdapter adapter;
    private TextView tv_not_found;
    /**
     * The row adapter gets this same List, so its successful deletes shrink it too.
     */
    private List<ColorListModal> list = new ArrayList<>();

    /**
     * Built once per view and reused for every row tap. showSheet relies on it having been built
     * first.
     */
    private BottomSheetDialog bottomSheetDialogDetails;
    private TextView tv_formulation;
    private ViewColorListAdapter adapterDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom_color_list, container, false);

        recyclerView = view.findViewById(R.id.recycler_view);
        tv_not_found = view.findViewById(R.id.tv_not_found);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Rows can only be tapped after onCreateView returns. By then initBottomSheetDetails has
        // built the sheet that showSheet fills.
        getData();
        initBottomSheetDetails();
        return view;
    }

    private void getData() {
        // Parsing and all view updates happen in the response callback, and a new row adapter is
        // created on every load.
        new Network(getActivity()).executeGet(Network.U_GET_CUSTOM_COLOR_LIST, new VResponse() {
            @Override
            public void output(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    // A new view loads again, so the list is refilled, not appended to.
                    list.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject data = jsonArray.getJSONObject(i);
                        List<ViewColorPigmentsModal> pigments = new ArrayList<>();

                        // Each entry must have an items array, since getJSONArray throws without
                        // it. An empty array gives an empty pigment list.
                        JSONArray dataArray = data.getJSONArray("items");
                        for (int j = 0; j < dataArray.length(); j++) {
                            JSONObject item = dataArray.getJSONObject(j);

                            // ink_ratio arrives as text and is parsed to a double, for example
                            // "12.5" becomes 12.5. original_weight stays as text.
                            pigments.add(new ViewColorPigmentsModal(
                                    item.getString("pigment_name"),
                                    Double.parseDouble(item.getString("ink_ratio")),
                                    item.getString("buy_link"),
                                    item.getString("original_weight")
                            ));
                        }

                        // id arrives as a string and is parsed to an int. A missing key or
                        // unparsable number anywhere throws, so the adapter is never set, the
                        // not-found notice keeps its layout state and the error is toasted.
                        list.add(new ColorListModal(
                                Integer.parseInt(data.getString("id")),
                                data.getString("name"),
                                data.getString("date"),
                                data.getString("batch_amount"),
                                data.getString("weight"),
                                data.getString("weight_cr"),
                                data.getString("code_name_id"),
                                data.getString("total_amount"),
                                data.getString("print_link"),
                                pigments));

                    }

                    // The callback's list parameter shadows the fragment's list. It holds the
                    // tapped scheme's pigments.
                    adapter = new CustomColorListAdapter(getActivity(), list, new CustomColorListAdapter.OnCustomColorView() {
                        @Override
                        public void onView(ColorListModal colorList, List<ViewColorPigmentsModal> list) {
                            showSheet(colorList.getTotalAmount(), list);
                        }
                    });

                    recyclerView.setAdapter(adapter);

                    // Example: an empty data array gives an adapter with zero rows and a visible
                    // notice.
                    tv_not_found.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception's message is shown to the user as a toast.
                    Ext.toast(getActivity(), e.getLocalizedMessage());
                }
            }
        }, true);
    }

    private void initBottomSheetDetails() {
        bottomSheetDialogDetails = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialogTheme);

        // Inflated with no parent because the dialog supplies the container when setContentView
        // runs.
        View bottomSheetView = LayoutInflater.from(getActivity())
                .inflate(R.layout.bottomsheet_color_details, null);

        tv_formulation = bottomSheetView.findViewById(R.id.tv_formulation);
        // This local shadows the fragment's field. It is the sheet's own list of pigments.
        RecyclerView recyclerView = bottomSheetView.findViewById(R.id.recycler_view);


        adapterDetails = new ViewColorListAdapter(getActivity());

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapterDetails);

        bottomSheetDialogDetails.setContentView(bottomSheetView);
    }


    private void showSheet(String total, List<ViewColorPigmentsModal> list) {
        // The total goes inside a colored span, and the string is read as HTML below, so only the
        // amount shows in that color.
        String formulation = "Your ink formulation will coast  approximately : <span style='color:#00ACED'>" + total + "</span>";

        // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24. Older versions
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv_formulation.setText(Html.fromHtml(formulation, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv_formulation.setText(Html.fromHtml(formulation));
        }

        // setList copies the pigments, so the sheet never holds the scheme's own list.
        adapterDetails.setList(list);
        bottomSheetDialogDetails.show();
    }

}
