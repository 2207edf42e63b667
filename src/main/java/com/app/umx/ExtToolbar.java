/*
 * Custom toolbar view that inflates its own layout, shows a title taken from the ExtToolbar
 * styleable attribute, and offers a logout button. Tapping logout asks for confirmation; accepting
 * clears the stored session through Prefs and opens LoginActivity.
 */
package com.app.umx;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.classes.AlertDialogManager;
import com.app.classes.Prefs;

public class ExtToolbar extends LinearLayout {

    private Context context;

    private String title;

    private ImageView img_logout;

    public ExtToolbar(Context context) {
        super(context);
        // No attribute set is given here, so title stays null and the title view shows empty text.
        init(context);
    }

    public ExtToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, because init copies the title field into the view.
        attrs(context, attrs);
        init(context);
    }

    public ExtToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attrs(context, attrs);
        init(context);
    }

    private void attrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExtToolbar, 0, 0);
        title = typedArray.getString(R.styleable.ExtToolbar_title);
        typedArray.recycle();
    }

    private void init(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.ext_toolbar, this);

        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(title);

        img_logout = findViewById(R.id.img_logout);
        img_logout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialogManager.showMessage(context, "Are you sure you want to Logout?", new AlertDialogManager.OnDialogListener() {
                    @Override
                    public void onPositiveClick() {
                        Prefs prefs = new Prefs(context);
                        prefs.logout();
                        // The context passed in may not be an Activity; LoginActivity.start adds
                        // FLAG_ACTIVITY_NEW_TASK for that case.
                        LoginActivity.start(context);
                    }
                });
            }
        });
    }
}
