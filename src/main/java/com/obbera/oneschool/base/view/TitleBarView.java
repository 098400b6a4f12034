/*
 * Builds a title bar in code: a vertical layout holding a white bar whose height is a fixed share
 * of screen height, with a 1-pixel divider below it. The bar holds three icon-and-text groups: a
 * left button, a right button and a centred title. Taps on the left or right group reach one
 * OnTitleBarItemClickListener as MODE_LEFT or MODE_RIGHT, read from each group's tag. The
 * constructor clears the title's side anchors and, on the first global layout, sets a title width
 * that is symmetric about the centre. The public setters change text, icons, colours, padding and
 * visibility.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.interfaces.MultiClickListener;
import com.obbera.oneschool.base.utils.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类描述：显示TitleBar的View
 */
public class TitleBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Mode constants do two jobs: setMode reads them, and the left and right groups carry
     * MODE_LEFT and MODE_RIGHT as tags that onClick passes to the listener.
     */
    public static final int MODE_BOTH = 0; // 左右都显示
    public static final int MODE_LEFT = 1; // 只显示左边
    public static final int MODE_RIGHT = 2; // 只显示右边
    public static final int MODE_NONE = 3; // 都不显示

    /**
     * Optional; it receives the title width worked out on the first global layout, if it is set
     * before that layout runs.
     */
    private calTitleMaxWidthCallback calTitleMaxWidthCallback;

    private MultiClickListener onMultiClickListener;
    /**
     * Height in pixels of the left and right icons; the title icons are taller (see
     * GroupTextAndImageView).
     */
    private int iconHeight;
    private int titleBarHeight;
    private float density;
    /**
     * The visible bar itself; setBackgroundColor and setOnMultiClickListener act on it, not on
     * this outer layout.
     */
    private RelativeLayout relativeLayout;
    private GroupTextAndImageView leftGroupTextAndImageView;
    private TextView leftTextView;
    private ImageView leftImageView;
    private GroupTextAndImageView rightGroupTextAndImageView;
    private TextView rightTextView;
    private ImageView rightImageView;
    private GroupTextAndImageView titleGroupTextAndImageView;
    private TextView titleTextView;
    private ImageView titleLeftImageView;
    private ImageView titleRightImageView;

    private View topDividerView;

    private View bottomDividerView;

    private OnTitleBarItemClickListener onTitleBarItemClickListener;


    /**
     * Code-only constructor; it passes null attributes to the full constructor.
     */
    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Vertical, so the bar sits above the bottom divider.
        setOrientation(LinearLayout.VERTICAL);
        density = context.getResources().getDisplayMetrics().density;
        // Both heights scale with screen height; for a 1920 px screen, titleBarHeight = (int)
        // 119.04 = 119 and iconHeight = (int) 58.56 = 58.
        titleBarHeight=(int)(UIHelper.getScreenHeightPix(context)*0.062f);
        iconHeight=(int)(UIHelper.getScreenHeightPix(context)*0.0305f);

        //创建子视图
        topDividerView = new View(context);
        topDividerView.setBackgroundColor(getResources().getColor(R.color.notification_divider));

        bottomDividerView = new View(context);
        bottomDividerView.setBackgroundColor(getResources().getColor(R.color.notification_divider));

        RelativeLayout titleBarCenter = new RelativeLayout(context);
        titleBarCenter.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
        titleBarCenter.setLayoutParams(params);

        relativeLayout = new RelativeLayout(context);
        relativeLayout.setGravity(Gravity.CENTER_VERTICAL);
        relativeLayout.setBackgroundColor(getResources().getColor(R.color.white));
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(
            LayoutParams.FILL_PARENT, titleBarHeight));

        RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        // The 10 dp side margins are also counted in the title width calculation in
        // setTitleWidthWrapContentAndCenter.
        leftParams.setMargins((int) (10 * density), 0, 0, 0);
        leftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(0, 0, (int) (10 * density), 0);
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Ids 1 and 2 are the ids given to the left and right groups below.
        // setTitleWidthWrapContentAndCenter removes both rules at the end of the constructor.
        titleParams.addRule(RelativeLayout.RIGHT_OF, 1);
        titleParams.addRule(RelativeLayout.LEFT_OF, 2);

        // 实例左边布局中的控件
        leftTextView = new TextView(context);
        leftTextView.setTextColor(getResources().getColor(R.color.dark_grey));
        leftTextView.setTextSize((float) 17);
        leftTextView.setGravity(Gravity.CENTER_VERTICAL);
        leftTextView.setIncludeFontPadding(false);

        // 实例左边布局中的控件
        leftImageView = new ImageView(context);
        leftImageView.setImageResource(R.drawable.title_bar_close);
        leftImageView.setVisibility(View.VISIBLE);

        // 实例左边布局
        leftGroupTextAndImageView = new GroupTextAndImageView(context, leftImageView, null, leftTextView);
        // The tag must be an Integer, because onClick casts it back when reporting a tap.
        leftGroupTextAndImageView.setTag(MODE_LEFT);
        leftGroupTextAndImageView.setId(1);
        leftGroupTextAndImageView.setOnClickListener(this);
        relativeLayout.addView(leftGroupTextAndImageView, leftParams);
        UIHelper.expandViewTouchDelegate(leftGroupTextAndImageView, 20, 20, 20, 10);

        // 创建右边布局
        rightTextView = new TextView(context);
        rightTextView.setTextColor(getResources().getColor(R.color.dark_grey));
        rightTextView.setTextSize((float) 15);
        rightTextView.setGravity(Gravity.CENTER_VERTICAL);
        rightTextView.setIncludeFontPadding(false);

        // 实例右边布局中的控件
        rightImageView = new ImageView(context);
        rightImageView.setVisibility(View.GONE);

        // 实例右边布局
        rightGroupTextAndImageView = new GroupTextAndImageView(context, rightImageView, null, rightTextView);
        rightGroupTextAndImageView.setTag(MODE_RIGHT);
        rightGroupTextAndImageView.setId(2);
        rightGroupTextAndImageView.setOnClickListener(this);
        relativeLayout.addView(rightGroupTextAndImageView, rightParams);
        UIHelper.expandViewTouchDelegate(rightGroupTextAndImageView, 20, 20, 20, 10);

        // 创建中间标题
        titleTextView = new TextView(context);
        titleTextView.setTextColor(getResources().getColor(R.color.dark_grey));
        titleTextView.setTextSize((float) 17);
        titleTextView.setGravity(Gravity.CENTER);
        titleTextView.setIncludeFontPadding(false);
        titleTextView.setSingleLine(true);
        titleTextView.setMaxLines(1);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);

        // The title icons are hidden until setTitleLeftDrawable or setTitleRightDrawable gets a
        // positive id.
        titleLeftImageView = new ImageView(context);
        titleLeftImageView.setVisibility(View.GONE);

        titleRightImageView = new ImageView(context);
        titleRightImageView.setVisibility(View.GONE);

        //标题布局
        titleGroupTextAndImageView = new GroupTextAndImageView(context, titleLeftImageView, titleRightImageView, titleTextView);
        // The title group has no click listener, so this tag is never passed to onClick.
        titleGroupTextAndImageView.setTag(MODE_BOTH);
        relativeLayout.addView(titleGroupTextAndImageView, titleParams);

        titleBarCenter.addView(relativeLayout, new RelativeLayout.LayoutParams(
            LayoutParams.FILL_PARENT, titleBarHeight));

        //添加子控件
        this.addView(titleBarCenter, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        this.addView(bottomDividerView, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1));


        //设置标题宽度为包裹内容，并居中显示在父布局中
        setTitleWidthWrapContentAndCenter();
    }

    public void setLeftButtonText(String text) {
        leftTextView.setText(text);
    }

    public void setRightButtonText(String text) {
        rightTextView.setText(text);
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }


    public void setLeftButtonTextColor(int color) {
        leftTextView.setTextColor(color);
    }

    public void setRightButtonTextColor(int color) {
        rightTextView.setTextColor(color);
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels, whatever the parameter name
     * says.
     */
    public void setRightButtonTextSize(int dp) {
        rightTextView.setTextSize(dp);
    }

    public void setTitleTextColor(int color) {
        titleTextView.setTextColor(color);
    }

    /**
     * This only hides or shows the left icon, which starts visible with a close image; the text is
     * left as it is.
     */
    public void setLeftButtonDrawableLeft(boolean showDrawable) {
        if (showDrawable)
            leftImageView.setVisibility(VISIBLE);
        else
            leftImageView.setVisibility(GONE);
    }

    public void setRightButtonDrawableLeft(boolean showDrawable) {
        if (showDrawable)
            rightImageView.setVisibility(VISIBLE);
        else
            rightImageView.setVisibility(GONE);
    }

    public void setLeftButtonDrawable(int rid) {
        leftImageView.setImageResource(rid);
        leftImageView.setVisibility(VISIBLE);
    }

    /**
     * The cast holds because the text sits in a GroupTextAndImageView, a LinearLayout. The value
     * is multiplied by density, and the new margin only shows on the next layout pass.
     */
    public void setLeftButtonDrawablePadding(int pxPadding) {
        LayoutParams layoutParams = (LayoutParams) leftTextView.getLayoutParams();
        layoutParams.leftMargin = (int) (pxPadding * density);
    }

    public void setRightButtonDrawable(int rid) {
        rightImageView.setImageResource(rid);
        rightImageView.setVisibility(VISIBLE);
    }

    public void setRightButtonDrawablePadding(int pxPadding) {
        LayoutParams layoutParams = (LayoutParams) rightTextView.getLayoutParams();
        layoutParams.rightMargin = (int) (pxPadding * density);
    }

    /**
     * Any id of zero or less clears and hides the icon. Otherwise the image is set and the icon is
     * shown.
     */
    public void setTitleLeftDrawable(int rid) {
        if(rid<=0){
            titleLeftImageView.setImageDrawable(null);
            titleLeftImageView.setVisibility(GONE);
        }else {
            titleLeftImageView.setImageResource(rid);
            titleLeftImageView.setVisibility(VISIBLE);
        }
    }

    public void setTitleRightDrawable(int rid) {
        if(rid<=0){
            titleRightImageView.setImageDrawable(null);
            titleRightImageView.setVisibility(GONE);
        }else {
            titleRightImageView.setImageResource(rid);
            titleRightImageView.setVisibility(VISIBLE);
        }
    }

    /**
     * With a background, the padding is 8 dp left and right and 1 dp top and bottom, using
     * Define.DENSITY; at DENSITY 2 that is 16 px and 2 px. A null background sets the padding to
     * zero.
     */
    public void setTitleTextBackgroundDrawable(Drawable background) {
        if (background == null) {
            titleTextView.setPadding(0, 0, 0, 0);
        }
        else {
            int hPadding = (int) (8 * Define.DENSITY);
            int vPadding = (int) (1 * Define.DENSITY);
            titleTextView.setPadding(hPadding, vPadding, hPadding, vPadding);
        }
        titleTextView.setBackgroundDrawable(background);
    }

    /**
     * Same as the one-argument form, but the caller gives the padding in dp; it is converted with
     * Define.DENSITY.
     */
    public void setTitleTextBackgroundDrawable(Drawable background, int
        hPaddingDp, int vPaddingDp) {
        if (background == null) {
            titleTextView.setPadding(0, 0, 0, 0);
        }
        else {
            int hPaddingpx = (int) (hPaddingDp * Define.DENSITY);
            int vPaddingpx = (int) (vPaddingDp * Define.DENSITY);
            titleTextView.setPadding(hPaddingpx, vPaddingpx, hPaddingpx, vPaddingpx);
        }
        titleTextView.setBackgroundDrawable(background);
    }

    public void setRightButtonBackground(int color) {
        rightTextView.setBackgroundColor(color);
    }

    /**
     * Fixed padding of 8 dp on the sides, 5 dp on top and 6 dp at the bottom, converted with the
     * density field.
     */
    public void setRightButtonPadding() {
        rightTextView.setPadding((int) (8 * density), (int) (5 * density),
                (int) (8 * density), (int) (6 * density));
    }

    public void setRightButtonAlpha(float alpha) {
        rightTextView.setAlpha(alpha);
    }

    /**
     * This changes the clickable flag of the whole right group, which is where the click listener
     * is attached.
     */
    public void setRightButtonClickable(boolean isClick) {
        rightGroupTextAndImageView.setClickable(isClick);
    }

    public void setTopDividerVisibility(int visibility) {
        topDividerView.setVisibility(visibility);
    }

    public void setBottomDividerVisibility(int visibility) {
        bottomDividerView.setVisibility(visibility);
    }

    /**
     * 设置标题宽度为包裹内容，并居中显示在父布局中
     */
    public void setTitleWidthWrapContentAndCenter(){
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleGroupTextAndImageView.getLayoutParams();
        titleParams.addRule(RelativeLayout.RIGHT_OF, 0);
        titleParams.addRule(RelativeLayout.LEFT_OF, 0);
        // The listener removes itself after its first call, so the width is worked out only once,
        // on the first layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Each side's reserve is its 10 dp margin plus its measured width.
                int firstLeft = (int)(10*Define.DENSITY)+leftGroupTextAndImageView.getWidth();
                int firstRight = (int)(10*Define.DENSITY)+rightGroupTextAndImageView.getWidth();
                int offset = (int)(20*Define.DENSITY);//偏移量
                // The larger side counts twice, so the centred title clears both buttons. Example:
                // screen 1080, DENSITY 3, left group 60 px wide, right group 90 px wide. The sides
                // are 90 and 120, and 1080 - 240 - 60 = 780.
                int maxLenght = UIHelper.getScreenWidthPix(getContext()) - Math.max(firstLeft, firstRight)*2 - offset;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleGroupTextAndImageView.getLayoutParams();
                params.width = maxLenght;
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                if(calTitleMaxWidthCallback != null)
                    calTitleMaxWidthCallback.onCal(maxLenght);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 把左右两个图标范围设置更宽
     */
    public void setBothSizeViewRangeBigger(){
        RelativeLayout.LayoutParams params;
        if(leftGroupTextAndImageView != null){
            params = (RelativeLayout.LayoutParams) leftGroupTextAndImageView.getLayoutParams();
            params.width = iconHeight*2;
            leftGroupTextAndImageView.setLayoutParams(params);
            leftGroupTextAndImageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        }
        if(rightGroupTextAndImageView != null){
            params = (RelativeLayout.LayoutParams) rightGroupTextAndImageView.getLayoutParams();
            params.width = iconHeight*2;
            rightGroupTextAndImageView.setLayoutParams(params);
            rightGroupTextAndImageView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        }
    }

    /**
     * The left and right groups are gone in the partial modes but only invisible in MODE_NONE. Any
     * value that is not one of the four constants changes nothing.
     */
    public void setMode(@TitleBarMode int mode) {
        if (mode == MODE_BOTH) {
            leftGroupTextAndImageView.setVisibility(VISIBLE);
            rightGroupTextAndImageView.setVisibility(VISIBLE);
        }
        else if (mode == MODE_LEFT) {
            leftGroupTextAndImageView.setVisibility(VISIBLE);
            rightGroupTextAndImageView.setVisibility(GONE);
        }
        else if (mode == MODE_RIGHT) {
            leftGroupTextAndImageView.setVisibility(GONE);
            rightGroupTextAndImageView.setVisibility(VISIBLE);
        }
        else if (mode == MODE_NONE) {
            leftGroupTextAndImageView.setVisibility(INVISIBLE);
            rightGroupTextAndImageView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Colours only the inner bar, so the divider below keeps its own colour.
     */
    @Override
    public void setBackgroundColor(int color){
        relativeLayout.setBackgroundColor(color);
    }

    /**
     * The value is clamped to the range 0 to 1 before use; for example, 1.5 becomes 1.0 and -0.2
     * becomes 0.
     */
    public void setTitleTextAlpha(float alpha){
        if(alpha>1.0f){
            alpha = 1.0f;
        }
        if(alpha<0.0f){
            alpha = 0.0f;
        }
        titleTextView.setAlpha(alpha);
    }

    /**
     * Sets the title group's width and centres it, like the first-layout calculation but with a
     * width the caller gives.
     */
    public void setTitleMaxWidth(int width){
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleGroupTextAndImageView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    /**
     * This replaces only the field, not the view in the layout; later text and colour setters then
     * act on the view passed here.
     */
    public void setLeftTextView(TextView leftTextView) {
        this.leftTextView = leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public void setRightTextView(TextView rightTextView) {
        this.rightTextView = rightTextView;
    }

    /**
     * Returns the right button text with its ends trimmed, or an empty string if the field has
     * been set to null.
     */
    public String getRightTextString(){
        if(rightTextView != null)
            return rightTextView.getText().toString().trim();
        return "";
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void setTitleTextView(TextView titleTextView) {
        this.titleTextView = titleTextView;
    }

    public void setOnItemClickListener(OnTitleBarItemClickListener onTitleBarItemClickListener) {
        this.onTitleBarItemClickListener = onTitleBarItemClickListener;
    }

    /**
     * Only the left and right groups use this listener, so the value passed is MODE_LEFT or
     * MODE_RIGHT.
     */
    @Override
    public void onClick(View v) {
        if (onTitleBarItemClickListener != null) {
            onTitleBarItemClickListener.onTitleBarItemClick((Integer) v.getTag());
        }
    }

    public calTitleMaxWidthCallback getCalTitleMaxWidthCallback() {
        return calTitleMaxWidthCallback;
    }

    public void setCalTitleMaxWidthCallback(calTitleMaxWidthCallback calTitleMaxWidthCallback) {
        this.calTitleMaxWidthCallback = calTitleMaxWidthCallback;
    }

    public MultiClickListener getOnMultiClickListener() {
        return onMultiClickListener;
    }

    /**
     * Attached to the inner bar, so it receives taps on the bar that the left and right groups do
     * not handle.
     */
    public void setOnMultiClickListener(MultiClickListener onMultiClickListener) {
        this.onMultiClickListener = onMultiClickListener;
        relativeLayout.setOnClickListener(onMultiClickListener);
    }

    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    /**
     * Marks setMode's parameter in source only; it lists no allowed values.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TitleBarMode {}

    public interface OnTitleBarItemClickListener {
        void onTitleBarItemClick(int type);
    }

    public interface calTitleMaxWidthCallback{
        void onCal(int width);
    }

    /**
     * 由图标和文本组成的视图
     */
    private class GroupTextAndImageView extends LinearLayout {
        private ImageView leftImageView;
        private ImageView rightImageView;
        private TextView textView;

        public GroupTextAndImageView(Context context, ImageView leftImageView,
            ImageView rightImageView, TextView textView) {
            super(context);
            this.leftImageView = leftImageView;
            this.textView = textView;
            this.rightImageView = rightImageView;
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER);

            // The comparison is by identity and is true only for the title group, since title
            // icons are made before it. The title icon height is iconHeight plus 0.3 of the
            // remaining bar height; for example, 58 + 0.3 × 61 = 76 px.
            if(leftImageView == titleLeftImageView){
                float ratio = 0.3f;
                float offset = ((float) (titleBarHeight -iconHeight))*ratio;

                LinearLayout.LayoutParams titleLeftImageViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, (int)(iconHeight + offset));
                addView(leftImageView, titleLeftImageViewParams);
            }else{
                LinearLayout.LayoutParams leftImageParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, iconHeight);
                addView(leftImageView, leftImageParams);
            }

            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(textView, textParams);
            // The left and right button groups pass null here and hold only an icon and a text.
            if(rightImageView != null){
                if(rightImageView == titleRightImageView){
                    float ratio = 0.3f;
                    float offset = ((float) (titleBarHeight - iconHeight))*ratio;

                    LinearLayout.LayoutParams titleLeftImageViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int)(iconHeight+offset));
                    addView(rightImageView, titleLeftImageViewParams);
                }else{
                    LinearLayout.LayoutParams rightImageParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, iconHeight);
                    addView(rightImageView, rightImageParams);
                }
            }
        }

        /**
         * Returns the left icon only.
         */
        public ImageView getImageView() {
            return leftImageView;
        }

        public void setImageView(ImageView imageView) {
            this.leftImageView = imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }
    }
}
