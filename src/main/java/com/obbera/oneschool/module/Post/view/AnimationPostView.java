/*
 * Shows a popup panel with three option rows. The rows slide up from one screen height below into
 * place, or slide back down, and each tap is passed on to a PostCallback. setAnimationAction(0)
 * starts the opening slides and any other value starts the closing slides. In both cases the rows
 * start at 0, 50 and 100 ms, so they move in a cascade. The animation-end listeners set each row's
 * visibility and add or remove its oval icon background. The end of the last closing slide hides
 * the whole panel and clears the isAnimationNow flag, which only callers set to true.
 */
package com.obbera.oneschool.module.Post.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.Post.callback.PostCallback;

/**
 * 点击创建帖子弹出的控件
 */

public class AnimationPostView extends LinearLayout implements View.OnClickListener {

    /**
     * A single oval shape used as the background of all three icons while they are shown; it is
     * removed again on close.
     */
    private GradientDrawable buttonShape;
    private RelativeLayout selectCreatePostWayLinearLayout;

    private ImageView createTextAndPicturePostImageView;
    private LinearLayout talkLinearLayout;


    private ImageView iv_shortvideoStart;
    private LinearLayout activeLinearLayout;

    private ImageView iv_shortvideoUpload;
    private LinearLayout answerLinearLayout;


    private String topicColorString = "45D0FF";
    private TranslateAnimation textAndPictureAnimation;
    private TranslateAnimation svAndUploadAnimation;
    private TranslateAnimation svAndStartAnimation;

    private TranslateAnimation textAndPictureCloseAnimation;
    private TranslateAnimation svAndUploadCloseAnimation;
    private TranslateAnimation svAndStartCloseAnimation;

    //回调
    PostCallback postAnimatioCallback;

    private Context mContext;

    /**
     * Cleared when the bottom row's slide ends; nothing inside this class sets it to true, so
     * callers set it through setAnimationNow.
     */
    private boolean isAnimationNow = false;

    public boolean isAnimationNow() {
        return isAnimationNow;
    }

    public void setAnimationNow(boolean animationNow) {
        isAnimationNow = animationNow;
    }

    public AnimationPostView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Inflated without a parent and then added with MATCH_PARENT params, so these params
        // replace whatever the layout file's root asked for.
        addView(LayoutInflater.from(context).inflate(R.layout.animation_post_view,
                        null,false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Views must be looked up before the animations are built, because the animation listeners
        // refer to these fields.
        initview();
        initAnimation();
    }

    /**
     * The delays stagger the rows. The upload row starts at once, the start row after 50 ms and
     * the text-and-picture row after 100 ms, and each slide lasts 260 ms. The whole cascade
     * therefore ends about 360 ms after the call.
     */
    public void setAnimationAction(int action){
        if (action == 0){
            talkLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    talkLinearLayout.startAnimation(textAndPictureAnimation);
                }
            }, 100);

            activeLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activeLinearLayout.startAnimation(svAndStartAnimation);

                }
            }, 50);


            answerLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerLinearLayout.startAnimation(svAndUploadAnimation);

                }
            }, 0);
        }else{

            talkLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    talkLinearLayout.startAnimation(textAndPictureCloseAnimation);
                }
            }, 100);

            activeLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activeLinearLayout.startAnimation(svAndStartCloseAnimation);

                }
            }, 50);


            answerLinearLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answerLinearLayout.startAnimation(svAndUploadCloseAnimation);

                }
            }, 0);
        }
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE). The closing sequence sets the
     * panel to GONE, so it has to be made VISIBLE again here before the next opening.
     */
    public void setLayout(int b){
        selectCreatePostWayLinearLayout.setVisibility(b);
    }

    public void initview(){
        buttonShape =  new GradientDrawable();
        buttonShape.setShape(GradientDrawable.OVAL);
        selectCreatePostWayLinearLayout = findViewById(R.id.ll_select_create_post_way);

        createTextAndPicturePostImageView = findViewById(R.id.iv_create_text_and_picture_post);
        iv_shortvideoStart = findViewById(R.id.iv_sv_start);
        iv_shortvideoUpload =  findViewById(R.id.iv_sv_upload);

        talkLinearLayout = findViewById(R.id.ll_create_text_and_picture_post);
        activeLinearLayout =  findViewById(R.id.ll_sv_start);
        answerLinearLayout = findViewById(R.id.ll_sv_upload);

        // Tapping the panel's background, outside the three rows, ends up in onFinish. Taps on the
        // clickable rows are taken by the rows and do not reach it.
        selectCreatePostWayLinearLayout.setOnClickListener(this);
        talkLinearLayout.setOnClickListener(this);
        activeLinearLayout.setOnClickListener(this);
        answerLinearLayout.setOnClickListener(this);
    }

    private void initAnimation() {
        initCreatePostButtonAnimation();
    }

    private void initCreatePostButtonAnimation() {
        // The TranslateAnimation arguments are fromX, toX, fromY, toY in pixels. Starting at fromY
        // equal to the screen height places the row a full screen height below its laid-out spot,
        // and it then slides up to offset 0.
        textAndPictureAnimation = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(mContext), 0);
        textAndPictureAnimation.setDuration(260);
        textAndPictureAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                createTextAndPicturePostImageView.setBackgroundDrawable(buttonShape);
                // The row is made visible only once it has landed in place.
                talkLinearLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        svAndStartAnimation = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(mContext), 0);
        svAndStartAnimation.setDuration(260);
        svAndStartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_shortvideoStart.setBackgroundDrawable(buttonShape);
                activeLinearLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        svAndUploadAnimation = new TranslateAnimation(0, 0, UIHelper.getScreenHeightPix(mContext), 0);
        svAndUploadAnimation.setDuration(260);
        svAndUploadAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This slide has no delay, so it ends before the other two opening slides, which
                // are still moving at that point.
                isAnimationNow = false;
                iv_shortvideoUpload.setBackgroundDrawable(buttonShape);
                answerLinearLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The reverse of the opening slide, from the row's own place down by one screen height.
        textAndPictureCloseAnimation = new TranslateAnimation(0, 0, 0, UIHelper.getScreenHeightPix(mContext));
        textAndPictureCloseAnimation.setDuration(260);
        textAndPictureCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                createTextAndPicturePostImageView.setBackgroundDrawable(null);
                // INVISIBLE keeps the row's space in the layout, so positions are the same the
                // next time the panel opens.
                talkLinearLayout.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        svAndStartCloseAnimation = new TranslateAnimation(0, 0, 0, UIHelper.getScreenHeightPix(mContext));
        svAndStartCloseAnimation.setDuration(260);
        svAndStartCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_shortvideoStart.setBackgroundDrawable(null);
                activeLinearLayout.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        svAndUploadCloseAnimation = new TranslateAnimation(0, 0, 0, UIHelper.getScreenHeightPix(mContext));
        svAndUploadCloseAnimation.setDuration(260);
        svAndUploadCloseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv_shortvideoUpload.setBackgroundDrawable(null);
                answerLinearLayout.setVisibility(INVISIBLE);
                // Hides the whole panel together with the row. Because this slide starts with no
                // delay, it ends before the other two closing slides.
                selectCreatePostWayLinearLayout.setVisibility(GONE);
                isAnimationNow = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Each row reports a fixed code to onProgress: 0 for text-and-picture, 8 for upload and 9
        // for start. The callback has no null check, so setCallback must be called before the
        // panel can receive taps.
        switch (v.getId()){
            case R.id.ll_create_text_and_picture_post:
                postAnimatioCallback.onProgress(0);
                break;
            case R.id.ll_sv_upload:
                postAnimatioCallback.onProgress(8);
                break;
            case R.id.ll_sv_start:
                postAnimatioCallback.onProgress(9);
                break;
            case R.id.ll_select_create_post_way:

                postAnimatioCallback.onFinish();
                break;
        }
    }

    public void setCallback(PostCallback callback){
        this.postAnimatioCallback = callback;
    }
}
