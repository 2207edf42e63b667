/*
 * Compound view that inflates a layout holding an icon and a label inside a padded container, and
 * fills them from XML attributes. Attribute values are read first, then the layout is inflated and
 * they are applied. Clicks on the inner container are forwarded to the listener given to
 * setOnClickListener.
 */
package com.app.classes;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.app.umx.R;

public class RoundBorderedButton extends LinearLayout {

    public static int VIEW_DEFAULT = 0;
    public static int VIEW_ICON_RIGHT = 1;

    //attribute fields
    private Context context;
    private String name = "";
    private Drawable icon;
    private boolean hasIcon = true;
    private int pad;
    /**
     * -1 means keep the layout's text size; any other value replaces it.
     */
    private int textSize = -1;
    private int viewType = VIEW_DEFAULT;
    private boolean disabled = false;

    // view binds
    private ImageView img_icon;
    private TextView tv_name;

    private RelativeLayout ll_round_btn;


    /**
     * Set only by the overridden setOnClickListener; while it is null, clicks do nothing.
     */
    public View.OnClickListener onClickListener;

    public RoundBorderedButton(Context context) {
        super(context);
        init(context);
    }

    /**
     * attrs must run before init, since init applies the name, icon, pad and text size read there.
     * The one-argument constructor skips attrs, leaving no icon, an empty name, zero padding and
     * the layout's text size.
     */
    public RoundBorderedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        attrs(context, attrs);
        init(context);

    }

    public RoundBorderedButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        attrs(context, attrs);
        init(context);
    }

    private void attrs(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundBorderedButton, 0, 0);
        // Without a name attribute the label falls back to the app_name string; without an icon
        // attribute, to the platform's arrow_up_float drawable.
        int rId = a.getResourceId(R.styleable.RoundBorderedButton_name, -1);
        if (rId != -1) {
            this.name = context.getString(rId);
        } else {
            this.name = context.getString(com.umx.R.string.app_name);
        }

        int iId = a.getResourceId(R.styleable.RoundBorderedButton_icon, -1);
        if (iId != -1) {
            this.icon = ContextCompat.getDrawable(context, iId);
        } else {
            this.icon = ContextCompat.getDrawable(context, android.R.drawable.arrow_up_float);
        }

        hasIcon = a.getBoolean(R.styleable.RoundBorderedButton_hasIcon, true);
        disabled = a.getBoolean(R.styleable.RoundBorderedButton_disabled, false);
        // Read as a plain integer in dp, default 10; init converts it to pixels.
        pad = a.getInt(R.styleable.RoundBorderedButton_pad, 10);
        textSize = a.getInt(R.styleable.RoundBorderedButton_textSize, -1);
        viewType = a.getInt(R.styleable.RoundBorderedButton_viewType, VIEW_DEFAULT);
        // Recycling releases the TypedArray, so every value is copied into a field before this.
        a.recycle();
    }

    private void init(Context context) {
        this.context = context;
        inflate(getContext(), com.umx.R.layout.custom_round_button_view, this);
        img_icon = findViewById(com.umx.R.id.img_icon);
        tv_name = findViewById(com.umx.R.id.tv_name);

        img_icon.setImageDrawable(icon);
        tv_name.setText(name);

        ll_round_btn = findViewById(com.umx.R.id.ll_round_btn);
        // The listener goes on the inner container, not on this view, so the View passed on is
        // that container.
        ll_round_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null)
                    onClickListener.onClick(v);
            }
        });

        // pad is overwritten with the pixel value, so it no longer holds the dp figure read from
        // the attributes.
        pad = Ext.dpToPx(context, pad);
        ll_round_btn.setPadding(pad, pad, pad, pad);

        // TextView.setTextSize(float) takes scaled pixels, so a textSize of 14 means 14sp.
        if (textSize!=-1)
            tv_name.setTextSize(textSize);
    }

    public void setName(int nameRes) {
        name = this.context.getString(nameRes);
        tv_name.setText(nameRes);
    }

    /**
     * Only the label changes; the name field keeps its earlier value, unlike setName(int).
     */
    public void setName(String nameRes) {
        tv_name.setText(nameRes);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // super is not called, so this view itself gets no click listener; only clicks on the
        // container reach the stored one.
        this.onClickListener = listener;
    }

}
