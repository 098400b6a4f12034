/*
 * A search bar inflated from the search_bar layout, with a tappable layer view, an edit box, a
 * clear icon and a cancel button. Tapping the layer calls startSearch, which shows the edit box
 * and cancel button, focuses the edit box, raises the keyboard and notifies
 * OnSearchListener.startSearch. Typing (while enabled) or the keyboard search action schedules
 * message 0 on SearchHandler. After 100 ms or 50 ms that message reads the current text and passes
 * it to OnSearchListener.doSearch, and each new schedule removes the pending one. stopSearch
 * clears the text with shouldSearch switched off so the clear does not trigger a query, then hides
 * the keyboard and notifies the listener.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.FixKeyboardActivity;
import com.obbera.oneschool.base.define.Define;

import java.lang.ref.WeakReference;

/**
 * 搜索栏控件
 *
 */
public class SearchView extends LinearLayout {

    private EditText searchKeyEditText;
    private ImageView clearKeyImageView;
    private TextView cancelTextView;//取消按钮
    private LinearLayout searchLinearLayout;
    private TextView layerView;//透明矩形控件,用于点击搜索
    /**
     * Set false only for the duration of stopSearch's clearInputSearch call, so the text change it
     * causes schedules no query.
     */
    private boolean shouldSearch = true;// 是否需要做搜索动作
    /**
     * When false, typing schedules nothing and only the keyboard search action starts a query.
     */
    private boolean onTextChangedSearch = true;//是否监听文字改变来进行查询
    /**
     * Set only by setNeedCancleChange; when true, stopSearch brings back the collapsed look with
     * the layer shown and the edit box and cancel button hidden.
     */
    private boolean needCancleChange = false;//取消搜索时是否隐藏输入框和取消按钮
    /**
     * Read and reset by showSoftInput, so it stretches only the next keyboard delay.
     */
    private boolean isNeedAutoSearch = false; // 为true时下次弹出软键盘的延迟更长
    private Context context;

    private OnSearchListener onSearchListener;

    /**
     * Delays and merges search requests; only message code 0 is used.
     */
    private SearchHandler searchHandler;

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Inflated with no parent, so the layout root's own layout params are ignored and the
        // match-parent params passed to addView apply.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.search_bar, null);
        addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // A Handler made with no Looper argument binds to the constructing thread's Looper, so the
        // view must be built on a Looper thread, normally the main thread.
        searchHandler = new SearchHandler(this);
        init();
    }

    private void init() {
        layerView = (TextView) findViewById(R.id.tv_layer);
        searchLinearLayout = (LinearLayout) findViewById(R.id.ll_search);
        cancelTextView = (TextView) findViewById(R.id.btn_cancel);
        cancelTextView.setVisibility(VISIBLE);

        cancelTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                stopSearch();
            }
        });
        clearKeyImageView = (ImageView) findViewById(R.id.iv_clear_key);
        searchKeyEditText = (EditText) findViewById(R.id.et_search_key);
        searchKeyEditText.setHintTextColor(getResources().getColor(
                R.color.hint_color));
        searchKeyEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // Debounce: typing "a" at 0 ms schedules a search for 100 ms, and typing "b" at 40
                // ms removes it and reschedules for 140 ms, so doSearch runs once with "ab".
                if (onTextChangedSearch && shouldSearch) {
                    searchHandler.removeMessages(0);
                    // 设置延迟时间，查询更流畅
                    searchHandler.sendEmptyMessageDelayed(0, 100);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String key = s.toString();
                // Empty text hides the clear icon and any other text shows it.
                if ((key.equals("")) || (key == null)) {
                    clearKeyImageView.setVisibility(GONE);
                } else {
                    clearKeyImageView.setVisibility(VISIBLE);
                }
            }
        });

        searchKeyEditText
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // The search action ignores onTextChangedSearch and shouldSearch, uses the
                        // shorter 50 ms delay, and returns true so the event counts as handled.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            hideSoftInput();
                            searchHandler.removeMessages(0);
                            // 设置延迟时间，查询更流畅
                            searchHandler.sendEmptyMessageDelayed(0, 50);
                            return true;
                        }
                        return false;
                    }
                });

        searchKeyEditText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        clearKeyImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clearInputSearch();
            }

        });


        cancelTextView.setTextColor(getResources().getColor(R.color.gray_text));
        // Tapping the layer is the default way into the editing state.
        findViewById(R.id.tv_layer).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                startSearch();
            }
        });

    }

    /**
     * 执行搜索和回调
     */
    private void doSearch() {
        // Reads the text when the delayed message fires, not when it was scheduled, so only the
        // latest key is reported.
        String key = searchKeyEditText.getText().toString();
        if (onSearchListener != null)
            onSearchListener.doSearch(key);
    }


    /**
     * Switches visibility before requesting focus so the edit box is visible when it takes focus;
     * the listener is told last.
     */
    public void startSearch() {
        layerView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.VISIBLE);
        searchKeyEditText.setVisibility(View.VISIBLE);
        searchKeyEditText.requestFocus();
        showSoftInput();
        if (onSearchListener != null)
            onSearchListener.startSearch();
    }

    public void setNeedCancleChange(int rightMargin) {
        needCancleChange = true;
        cancelTextView.setVisibility(GONE);
        // The cast requires searchLinearLayout's parent in search_bar to be a RelativeLayout. The
        // margin is rightMargin scaled by Define.DENSITY and truncated, so 10 with a density of
        // 3.0 gives 30.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchLinearLayout.getLayoutParams();
        layoutParams.rightMargin = (int) ((float) rightMargin * Define.DENSITY);
    }

    public void setTheSearchTextCenter() {
        searchLinearLayout.setGravity(Gravity.CENTER);
        // The container only starts a search while the layer is still visible, so taps during
        // editing do nothing.
        searchLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (layerView.getVisibility() == GONE) {
                    return;
                }
                startSearch();
            }
        });
        searchKeyEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        LinearLayout.LayoutParams layerViewLayoutParams = (LinearLayout.LayoutParams) layerView.getLayoutParams();
        // Weight 0 with wrap_content sizes the layer to its text instead of stretching it, so the
        // centre gravity can centre it.
        layerViewLayoutParams.weight = 0;
        layerViewLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        Log.i("","");
    }

    /**
     * 显示软键盘
     */
    public void showSoftInput() {
        // FixKeyboardActivity is started on every call, before the delayed keyboard request.
        Intent intent = new Intent(context, FixKeyboardActivity.class);
        context.startActivity(intent);
        int downTime = 300;
        // Delay is 300 ms, or 600 ms once after setNeedAutoSearch(true), because the flag is reset
        // here.
        if (isNeedAutoSearch) {
            downTime = 600;
            isNeedAutoSearch = false;
        }
        // The keyboard request is posted on the edit box so it runs on that view's thread after
        // the delay.
        searchKeyEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(searchKeyEditText,
                        InputMethodManager.SHOW_FORCED);
            }
        }, downTime);
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchKeyEditText.getWindowToken(), 0);

    }

    /**
     * 取消搜索
     */
    public void stopSearch() {
        shouldSearch = false;
        // 由于clearInputSearch方法清空文字会触发搜索，所以要先设置
        clearInputSearch();
        shouldSearch = true;
        // Without needCancleChange the edit box and cancel button stay visible after cancelling.
        if (needCancleChange) {
            searchKeyEditText.setVisibility(GONE);
            layerView.setVisibility(VISIBLE);
            cancelTextView.setVisibility(GONE);
        }
        hideSoftInput();
        if (onSearchListener != null)
            onSearchListener.stopSearch();
    }

    /**
     * 获取搜索关键词
     */
    public String getSearchKey() {
        return searchKeyEditText.getText().toString();
    }

    public void setHintText(String text) {
        searchKeyEditText.setHint(text);
        layerView.setText(text);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void clearInputSearch() {
        // Clearing fires onTextChanged, so outside stopSearch this schedules a doSearch with an
        // empty key when text-change search is on.
        searchKeyEditText.setText("");
        clearKeyImageView.setVisibility(GONE);
    }

    public void setSearchKeyEditText(String text) {
        // Moves the cursor to the end of the new text; text must not be null because its length is
        // read.
        searchKeyEditText.setText(text);
        searchKeyEditText.setSelection(text.length());
    }

    /**
     * 进入搜索状态
     */
    public void inSearchState() {
        // Same visibility as startSearch but with no focus, no keyboard and no listener callback.
        layerView.setVisibility(View.GONE);
        cancelTextView.setVisibility(View.VISIBLE);
        searchKeyEditText.setVisibility(View.VISIBLE);
    }

    /**
     * 搜索编辑框获取焦点
     */
    public void searchEditEditTextRequestFoues() {
        // Behaves exactly like startSearch, including the listener callback.
        startSearch();
    }

    /**
     * 设置是在文字变化时进行搜索
     *
     * @param onTextChangedSearch
     */
    public void setOnTextChangedSearch(boolean onTextChangedSearch) {
        this.onTextChangedSearch = onTextChangedSearch;
    }

    public void interruptOriginalClickListener(final OnClickListener listener) {
        // Replaces the layer's built-in startSearch handler, so taps enter search only if the
        // given listener does so itself.
        layerView.setOnClickListener(listener);
        searchLinearLayout.setOnClickListener(listener);
    }

    /**
     * 搜索处理,把查询消息放到handler中,从而使查询更流畅
     *
     */
    static class SearchHandler extends Handler {
        /**
         * A weak reference, so queued search messages do not keep the view alive.
         */
        WeakReference<SearchView> searchBarVieWeakReference;

        SearchHandler(SearchView searchBarView) {
            searchBarVieWeakReference = new WeakReference<>(searchBarView);
        }

        public void handleMessage(Message msg) {
            searchBarVieWeakReference.get().doSearch();
        }
    }

    /**
     * 搜索回调接口
     *
     */
    public interface OnSearchListener {

        /**
         * 搜索关键词改变时调用,此方法中可进行当前搜索结果显示
         *
         * @param searchKey
         */
        public void doSearch(String searchKey);

        /**
         * 启动搜索调用
         */
        public void startSearch();

        public void stopSearch();
    }

    public boolean isNeedAutoSearch() {
        return isNeedAutoSearch;
    }

    public void setNeedAutoSearch(boolean isNeedAutoSearch) {
        this.isNeedAutoSearch = isNeedAutoSearch;
    }

    /**
     * Replaces the built-in handler, which drops the hide-keyboard-and-search behaviour of the
     * keyboard search action.
     */
    public void setOnEditorActionListener(TextView.OnEditorActionListener l) {
        if (searchKeyEditText != null) {
            searchKeyEditText.setOnEditorActionListener(l);
        }
    }

    public int getCancelTextColor() {
        // Returns 0 when the cancel view has not been found.
        return cancelTextView != null ? cancelTextView.getCurrentTextColor() : 0;
    }

    public void setCancelTextColor(int color) {
        if (cancelTextView != null) {
            cancelTextView.setTextColor(color);
        }
    }
}
