package com.app.umx.custom.list;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.umx.AppTestBase;
import com.app.umx.MainActivity;
import com.app.umx.R;

import org.json.JSONObject;
import org.junit.Before;

/** A session for the demo user with get-data in Prefs, and saved colours made through the backend. */
public abstract class SavedColorsTestBase extends AppTestBase {

    @Before
    public void session() throws Exception {
        login();
        prefs().setData(getData().toString());
    }

    /** Saves "My Red": 2 kg of Warm Red 75 % and Rubine Red 25 %; returns its id. */
    protected String saveRed() throws Exception {
        JSONObject body = new JSONObject("{system_id:'1',code_id:'1',batch_amount:'2',batch_weight:'2',"
                + "name:'My Red',cost:[0.05,0.06],pigments:['Warm Red','Rubine Red'],pigment_id:['2','3'],"
                + "color_haxcode:['#F9423A','#CE0058'],buy_link:['https://shop.example/pigment/2',"
                + "'https://shop.example/pigment/3'],ratio:['75','25']}");
        return call("save-custom-color", body).getJSONObject("data").getString("id");
    }

    /** Taps the second bottom item and waits until the new list has loaded and laid out its rows. */
    protected View openList(MainActivity main) {
        Fragment before = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        ((ViewGroup) main.findViewById(R.id.meow_navigation)).getChildAt(1).performClick();
        View[] view = new View[1];
        waitUntil(() -> {
            Fragment now = main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
            view[0] = now == before || now == null ? null : now.getView();
            RecyclerView rv = view[0] == null ? null : view[0].findViewById(R.id.recycler_view);
            return rv != null && rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount();
        });
        return view[0];
    }

    protected static RecyclerView rows(View view) {
        return view.findViewById(R.id.recycler_view);
    }
}
