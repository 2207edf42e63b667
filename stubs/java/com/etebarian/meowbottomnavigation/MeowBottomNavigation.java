// Stand-in for the MeowBottomNavigation library (com.etebarian.meowbottomnavigation), written for
// this app's calls only; it is not the library's code.
package com.etebarian.meowbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of equally wide icons. The selected icon is tinted and gets a light background.
 */
public class MeowBottomNavigation extends LinearLayout {

    private static final int SELECTED_TINT = 0xFF00ACED;
    private static final int SELECTED_BACKGROUND = 0x2200ACED;
    private static final int NORMAL_TINT = 0xFF9E9E9E;

    private final List<Model> models = new ArrayList<>();
    private final List<ImageView> icons = new ArrayList<>();
    private ClickListener clickListener;
    private ShowListener showListener;

    public MeowBottomNavigation(Context context) {
        this(context, null);
    }

    public MeowBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    public void add(final Model model) {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(model.icon);
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int pad = dp(14);
        icon.setPadding(pad, pad, pad, pad);
        icon.setColorFilter(NORMAL_TINT);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap selects the item and calls only the ClickListener, because select() never
                // reaches the ShowListener. In the library, a tap goes through show(), so there
                // the ShowListener fires on taps too.
                select(model.getId());
                if (clickListener != null) {
                    clickListener.onClickItem(model);
                }
            }
        });
        models.add(model);
        icons.add(icon);
        addView(icon, new LinearLayout.LayoutParams(0, dp(56), 1f));
    }

    /**
     * Selects the item with this id and tells the ShowListener; an unknown id does nothing.
     * The animate flag is accepted but there is no animation.
     */
    public void show(int id, boolean animate) {
        Model model = select(id);
        if (model != null && showListener != null) {
            showListener.onShowItem(model);
        }
    }

    public void setOnClickMenuListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setOnShowListener(ShowListener listener) {
        showListener = listener;
    }

    private Model select(int id) {
        Model found = null;
        for (Model model : models) {
            if (model.getId() == id) {
                found = model;
                break;
            }
        }
        if (found == null) {
            return null;
        }
        for (int i = 0; i < models.size(); i++) {
            boolean selected = models.get(i) == found;
            icons.get(i).setColorFilter(selected ? SELECTED_TINT : NORMAL_TINT);
            icons.get(i).setBackgroundColor(selected ? SELECTED_BACKGROUND : Color.TRANSPARENT);
            icons.get(i).setSelected(selected);
        }
        return found;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public static class Model {
        private final int id;
        private final int icon;

        public Model(int id, int icon) {
            this.id = id;
            this.icon = icon;
        }

        public int getId() {
            return id;
        }
    }

    public interface ClickListener {
        void onClickItem(Model item);
    }

    public interface ShowListener {
        void onShowItem(Model item);
    }
}
