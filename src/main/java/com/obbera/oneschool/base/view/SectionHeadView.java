/*
 * A header view that inflates the at_people_head_view layout and shows a single index label, set
 * through setHeadIndex.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;

/**
 * HeadView
 */

public class SectionHeadView extends LinearLayout {

    private TextView indexTextView;

    public SectionHeadView(Context context) {
        this(context, null);
    }

    public SectionHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.at_people_head_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));

        initHeadView();
    }

    /**
     * Public, but the constructor already calls it; a second call only looks up the label again.
     */
    public void initHeadView() {
        indexTextView = (TextView) findViewById(R.id.tv_index);
    }

    public void setHeadIndex(CharSequence index) {
        // Depends on initHeadView having found tv_index in the inflated layout.
        indexTextView.setText(index);
    }

}
