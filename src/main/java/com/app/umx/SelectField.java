/*
 * A form field made of a title label and a tappable text view that stand in front of a Spinner.
 * Tapping the text view opens the spinner's dropdown. Each item the spinner reports as selected is
 * written into the text view via its toString() and passed to an optional OnSelectFieldListener.
 * Title, placeholder and padding come from XML attributes, which attrs() reads before init()
 * applies them. A caller fills the choices with setData(), then reads or changes the choice
 * through getSelected() and setSelection().
 */
package com.app.umx;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.classes.Ext;

import java.util.List;

public class SelectField extends LinearLayout {
    private OnSelectFieldListener onSelectFieldListener;
    private String title;
    private Spinner spinner;
    private TextView tv_title, tv_field;
    private Context context;
    /**
     * Starts as a dp count, 20 unless the padding attribute sets another. init() overwrites it in
     * place with the result of Ext.dpToPx, so after construction it holds the converted value.
     */
    private int padding = 20;
    /**
     * attrs() replaces this default with TypedArray.getString, which yields null when the
     * attribute is not set, so the hint may be null.
     */
    private String placeholder = "";
    private ArrayAdapter adapter;

    /**
     * Code-only construction skips attrs(), so the title stays null, the placeholder empty and the
     * padding at 20 before conversion.
     */
    public SelectField(Context context) {
        super(context);
        init(context);
    }

    public SelectField(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // attrs() must come first because init() reads title, placeholder and padding as soon as
        // the layout is inflated.
        attrs(context, attributeSet);
        init(context);
    }

    public SelectField(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        attrs(context, attributeSet);
        init(context);
    }

    public void setOnSelectFieldListener(OnSelectFieldListener onSelectFieldListener) {
        this.onSelectFieldListener = onSelectFieldListener;
    }

    private void attrs(Context context, AttributeSet attributeSet) {
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.SelectField, 0, 0);
        title = a.getString(R.styleable.SelectField_title);
        placeholder = a.getString(R.styleable.SelectField_placeholder);
        padding = a.getInt(R.styleable.SelectField_padding, 20);
        // TypedArray instances are pooled, so it is returned once the three values are read.
        a.recycle();
    }


    private void init(Context context) {
        this.context = context;
        inflate(getContext(), R.layout.layout_select_field, this);
        tv_title = findViewById(R.id.tv_title);
        tv_field = findViewById(R.id.tv_field);
        spinner = findViewById(R.id.spinner);

        padding = Ext.dpToPx(context, padding);
        tv_field.setPadding(padding, padding, padding, padding);
        tv_field.setHint(placeholder);
        tv_title.setText(title);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The visible text is whatever the item's toString() returns, so the item class
                // decides how each choice reads. This also runs when the spinner settles on its
                // first item after an adapter is set, not only on user picks.
                tv_field.setText(spinner.getSelectedItem().toString());
                if (onSelectFieldListener != null) {
                    onSelectFieldListener.onChange(spinner.getSelectedItem());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // the visible field opens the hidden spinner's dropdown
        tv_field.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                spinner.performClick();
            }
        });
    }

    public void setData(List<?> obj) {
        // Each call builds a new adapter, dropping the previous list, and uses the Context kept by
        // init().
        adapter = new ArrayAdapter(context, R.layout.support_simple_spinner_dropdown_item, obj);
        spinner.setAdapter(adapter);
    }

    /**
     * Returns null while no adapter is set or the list is empty.
     */
    public Object getSelected() {
        return spinner.getSelectedItem();
    }

    public interface OnSelectFieldListener {
        void onChange(Object obj);
    }

    public void setSelection(int selection) {
        spinner.setSelection(selection);
    }
}
