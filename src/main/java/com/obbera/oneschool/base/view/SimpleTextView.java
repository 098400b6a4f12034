/*
 * A row that shows a text with an optional progress bar. Tapping anywhere on the row passes the
 * text from the last setContent call to ClickCallback.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbera.oneschool.R;

public class SimpleTextView extends LinearLayout {
    /**
     * Kept so a click reports the string passed to setContent; it is null until the first call.
     */
    private String content;
    private TextView contenTextView;
    private ProgressBar progressBar;

    private ClickCallback clickCallback;

    public SimpleTextView(Context context) {
        super(context);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.simple_text_view, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        init();
    }


    private void init() {
        initViews();
    }

    private void initViews() {
        contenTextView = (TextView) findViewById(R.id.tv_content);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The listener is set on the whole layout, so a tap anywhere on the row triggers the
        // callback, and nothing happens while no callback is set.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickCallback != null) {
                    clickCallback.onClick(content);
                }
            }
        });
    }

    public ClickCallback getClickCallback() {
        return clickCallback;
    }

    public void setClickCallback(ClickCallback clickCallback) {
        this.clickCallback = clickCallback;
    }

    public void setContent(String content, boolean isLoading) {
        this.content = content;
        this.contenTextView.setText(content);
        // isLoading true shows the progress bar, and false removes it from the layout with GONE.
        this.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    public interface ClickCallback {
        void onClick(String content);
    }


}
