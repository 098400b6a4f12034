/*
 * Shows one post in detail: a header, the body text with tappable mention and link spans, the
 * author's school, then either a column of picture views or a video cover, and finally the comment
 * and like counts. A post reaches the view in one of two ways: loadDataThenShow fetches it by id
 * through NewsManager and reports the result to the optional GetNewsCallback, or a caller passes
 * it straight to setUpData. Picture views are only added while the picture container is empty, so
 * clearMemory, which empties it, has to run before another post's pictures can appear.
 * loadOrReleasePictureWhenScroll walks those same child views while the list scrolls.
 */
package com.obbera.oneschool.module.News.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.interfaces.HasNewsClickListener;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.ErrorDataUtil;
import com.obbera.oneschool.base.utils.NewsOperateUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.ThumbnailUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.base.view.LinkMovementMethodOverride;
import com.obbera.oneschool.module.Active.activity.VideoActivity;
import com.obbera.oneschool.module.News.manager.NewsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章头部View（文章内容详情等）
 */
public class NewsDetailView extends LinearLayout implements ClearMemoryObject {

    private Context context;
    /**
     * Passed to the header on every setUpData call, so it decides whether the author is shown or
     * hidden.
     */
    private boolean isAnonymous;
    private Rect checkPictureVisibleRect;

    /**
     * The post last given to setUpData; the video click listener reads it when it fires.
     */
    private XYNews news;

    //组件
    private NewsItemHeadView headView;
    private TextView newsContentTextView;
    private TextView commentLikeCountTextView;
    private SelectorImageview videoSelectorImageview;
    private LinearLayout pictureContentLinearLayout;
    private TextView topic_belong_to;
    /**
     * Optional; while it is null, the fetch results and failures in loadDataThenShow are dropped
     * without notice.
     */
    private GetNewsCallback getNewsCallback;

    /**
     * The comment and like labels get fixed text in initViews; the two count views are filled at
     * the end of setUpData.
     */
    public TextView tv_comment;
    public TextView tv_commentcount;
    public TextView tv_like;
    public TextView tv_likecount;

    public NewsDetailView(Context context, boolean isAnonymous) {
        super(context);

        this.context = context;
        this.isAnonymous = isAnonymous;

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated without attaching and then added with MATCH_PARENT width and
        // WRAP_CONTENT height; it has to be added before init so that findViewById can reach its
        // children.
        addView(inflater.inflate(R.layout.news_detail_two_point_view, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        headView = (NewsItemHeadView) findViewById(R.id.head_view);
        newsContentTextView = (TextView) findViewById(R.id.tv_news_content);
        commentLikeCountTextView = (TextView) findViewById(R.id.tv_comment_like_count);
        videoSelectorImageview = (SelectorImageview) findViewById(R.id.iv_video);
        pictureContentLinearLayout = (LinearLayout) findViewById(R.id.ll_picture_content);
        topic_belong_to = (TextView) findViewById(R.id.belong_to_topic);


        checkPictureVisibleRect = new Rect();

        tv_comment=(TextView)findViewById(R.id.comment);
        tv_comment.setText("评论");
        tv_like=(TextView)findViewById(R.id.like);
        tv_like.setText("赞");
        tv_commentcount=(TextView)findViewById(R.id.comment_count);
        tv_likecount=(TextView)findViewById(R.id.like_count);

    }

    
    /**
     * 通过帖子Id，加载数据然后展示
     *
     * @param newsId
     */
    public void loadDataThenShow(long newsId) {
        //获取新的数据
        NewsManager.getInstance().getPost(newsId, new com.obbera.oneschool.base.interfaces.BaseResponseCallBack<XYNews>() {

            @Override
            public void onResponse(XYNews xyNews) {
                // A null post and a view without a context are both treated as failure, and a
                // fixed error is built to report it.
                if (xyNews != null && context != null) {
                    // The object returned by ThumbnailUtil, not the raw response, is the one
                    // displayed and handed to the callback.
                    XYNews news = ThumbnailUtil.setNewThumbnailUrl(xyNews);
                    //加载数据
                    setUpData(news);

                    if (getNewsCallback != null) {
                        getNewsCallback.onGetNewsComplete(news);
                    }
                } else {
                    if (getNewsCallback != null) {
                        getNewsCallback.onGetNewsFail(ErrorDataUtil.createCustomErrorData("获取的帖子为空"));
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Logged first, then forwarded unchanged to the callback if one is set.
                Logger.getInstance().error(errorData);

                if (getNewsCallback != null) {
                    getNewsCallback.onGetNewsFail(errorData);
                }
            }
        });

    }

    /**
     * 设置帖子详情数据
     *
     * @param news
     */
    public void setUpData(final XYNews news) {
        //设置帖子
        this.news = news;

        //设置头部
        headView.setNews(news, isAnonymous);

        //设置文章内容
        if (!TextUtils.isEmpty(news.getText())) {
            // Runs before the text is copied into the builder below, so whatever it sets on the
            // post is in place when getText is read again.
            NewsOperateUtil.setStickMarkTextForNews(news);

            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(news.getText());
            // The mention and URL helpers both scan the raw text for positions and add spans to
            // the same builder, so the builder's text has to stay identical to getText.
            StringUtil.createAtPeopleSpan(news.getText(), spannableStringBuilder, context, false, null);
            ToolUtil.checkAndSetUrl(news.getText(), spannableStringBuilder, context, false, null);
            // LinkMovementMethod makes ClickableSpans react to taps; LinkMovementMethodOverride is
            // also attached as the touch listener.
            newsContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
            newsContentTextView.setOnTouchListener(new LinkMovementMethodOverride());
            newsContentTextView.setText(spannableStringBuilder);
            newsContentTextView.setVisibility(View.VISIBLE);
            ToolUtil.setTextViewLongClickCopyText(newsContentTextView);
        } else {
            // Clearing the text as well as hiding the view keeps a reused view from showing the
            // previous post's body.
            newsContentTextView.setText("");
            newsContentTextView.setVisibility(View.GONE);
        }

        // The author's school, or empty text when the post has no user.
        topic_belong_to.setText(news.getUser() != null ? news.getUser().getSchool() : "");

        //设置帖子图片和视频
        if (NewsOperateUtil.hasPicture(news)) {
            // Multi-photo posts whose picture count is not 1 lay out the whole list; a count of
            // exactly 1 takes the single-picture path but still passes the multi-photo size lists,
            // and setUpPicture uses them only if each list has one entry; plain picture posts pass
            // no sizes and fall back to 4:3.
            if (NewsOperateUtil.isWithMultiPhotos(news)) {
                if (NewsOperateUtil.getNewsPictureSize(news) != 1) {
                    setUpPicture(
                            news.getAnnotation().getMultiPhotos(),
                            news.getAnnotation().getMultiPhotosWidths(),
                            news.getAnnotation().getMultiPhotosHeights()
                    );
                } else {
                    //图片模式为单张图片
                    setUpSinglePictureForNews(news,
                            news.getAnnotation().getMultiPhotosWidths(),
                            news.getAnnotation().getMultiPhotosHeights());
                }
            } else {
                //图片模式为单张图片
                setUpSinglePictureForNews(news, null, null);
            }
        } else {
            if (NewsOperateUtil.isVideoPost(news)) {
                // A portrait cover (width less than height) gets a fixed 225×300 dp box with a 30
                // px left margin; any other cover, equal sides included, is full width and 189 dp
                // tall with 30 px and 40 px side margins. Margins are raw pixels, while the sizes
                // are converted from dp.
                if (news.getAnnotation().getVideoCoverWidth() < news.getAnnotation().getVideoCoverHeight()) {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(UIHelper.dipToPx(225), UIHelper.dipToPx(300));
                    layoutParams.setMargins(30, 0, 0, 0);
                    videoSelectorImageview.setLayoutParams(layoutParams);
                } else {
                    LinearLayout.LayoutParams layoutParams =
                            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIHelper.dipToPx(189));
                    layoutParams.setMargins(30, 0, 40, 0);
                    videoSelectorImageview.setLayoutParams(layoutParams);
                }
                videoSelectorImageview.setVisibility(View.VISIBLE);
                videoSelectorImageview.setDrawableWidthAndHeight(150, 150);
                videoSelectorImageview.setDrawExtraResource(getResources().getDrawable(R.drawable.jz_play_normal));
                videoSelectorImageview.setDrawPosition(1000);
                videoSelectorImageview.setOnClickListener(gotoVideoActivityClickListener);
                // With no cover, an empty URL is requested; the same gray color serves as the
                // placeholder for all three states.
                ImageCacheManager.getInstance().getImage(
                        NewsOperateUtil.hasVideoCover(news) ? news.getAnnotation().getVideoCover() : "",
                        videoSelectorImageview,
                        R.color.gray,
                        R.color.gray,
                        R.color.gray
                );
            } else {
                //不是图片，不是视频，就不需要加载图片了
                pictureContentLinearLayout.setVisibility(View.GONE);
            }
        }

        //底部信息栏----评论量，赞量
        tv_commentcount.setText(ToolUtil.changeDouble(news.getCommentsCount()));
        // Both counts are formatted through ToolUtil.changeDouble before display.
        tv_likecount.setText(ToolUtil.changeDouble(news.getLikeCount()));
    }

    /**
     * 设置单张图片的图片内容
     *
     * @param news
     */
    private void setUpSinglePictureForNews(XYNews news, List<Integer> multiPhotoWidths, List<Integer> multiPhotoHeights) {
        // Always produces exactly one URL: the first multi-photo if the list is not empty,
        // otherwise the post's imageUrl.
        List<String> urls = new ArrayList<>();
        if (NewsOperateUtil.isWithMultiPhotos(news)) {
            List<String> multiPhotos = news.getAnnotation().getMultiPhotos();
            if (multiPhotos.size() > 0) {
                urls.add(multiPhotos.get(0));
            } else {
                urls.add(news.getImageUrl());
            }
        } else {
            urls.add(news.getImageUrl());
        }
        setUpPicture(urls, multiPhotoWidths, multiPhotoHeights);
    }


    /**
     * 在帖子或主题下设置图片
     *
     * @param urls
     * @param widths
     * @param heights
     */
    private void setUpPicture(List<String> urls, List<Integer> widths, List<Integer> heights) {
        boolean hasWH = false;
        // Sizes are used only when both lists exist and each matches the URL count; a single
        // mismatch makes every image fall back to 4:3.
        if (widths != null && heights != null && widths.size() == urls.size() && heights.size() == urls.size()) {
            hasWH = true;
        }
        LinearLayout.LayoutParams pictureContentLinearLayoutLayoutParams = (LinearLayout.LayoutParams) pictureContentLinearLayout.getLayoutParams();
        // The usable width is the screen width minus the container's side margins, for example
        // 1080 − 30 − 30 = 1020 px.
        float maxPictureWidth = UIHelper.getScreenWidthPix(context) - pictureContentLinearLayoutLayoutParams.leftMargin - pictureContentLinearLayoutLayoutParams.rightMargin;
        // Only builds into an empty container; a second call without clearMemory adds nothing.
        if (pictureContentLinearLayout.getChildCount() == 0) {
            //对内容图片进行设置
            for (int i = 0; i < urls.size(); i++) {
                int imageHeight;
                if (hasWH) {
                    // Height = maxWidth × h / w; for example an 800×600 photo at 1020 px gives
                    // 1020 / 1.333 = 765. A height of 0 in the data gives an infinite scale and a
                    // height of 0; a width of 0 gives infinity, which the int cast turns into
                    // Integer.MAX_VALUE and the clamp below cuts down.
                    float imageScale = (float) widths.get(i) / (float) heights.get(i);
                    imageHeight = (int) (maxPictureWidth / imageScale);
                } else {
                    // 没有宽高信息时按 4:3 的比例显示
                    imageHeight = (int) (maxPictureWidth / 1.3333334F);
                }

                final int maxHeight = UIHelper.getScreenHeightPix(getContext());
                // No image may be taller than the screen.
                if (imageHeight > maxHeight) {
                    imageHeight = maxHeight;
                }

                LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight);
                if (i != 0) {
                    // Every image after the first gets a 10 dp top gap, rounded to the nearest
                    // pixel by adding 0.5.
                    imageLayoutParams.topMargin = (int) (10f * Define.DENSITY + 0.5f);
                }
                // The GIF check and the click listener both use index i, so the URL list has to be
                // in the post's own picture order.
                boolean isGif = NewsOperateUtil.isGif(news, i);
                final HasUrlAndResizeAfterLoadCompleteImageViews newsPictureImageViews = new HasUrlAndResizeAfterLoadCompleteImageViews(context, urls.get(i), isGif);
                newsPictureImageViews.setScaleType(ImageView.ScaleType.FIT_XY);

                newsPictureImageViews.setOnClickListener(
                        new HasNewsClickListener(news, urls.get(i), context, false, 0, i));

                pictureContentLinearLayout.addView(newsPictureImageViews, imageLayoutParams);
            }
        }

    }

    /**
     * 滑动的时候加载图片或回收图片
     */
    public void loadOrReleasePictureWhenScroll() {
        if (pictureContentLinearLayout == null || pictureContentLinearLayout.getChildCount() <= 0) {
            return;
        }

        // Each child is cast without a check, which holds because setUpPicture adds only this
        // type.
        for (int i = 0; i < pictureContentLinearLayout.getChildCount(); i++) {
            final HasUrlAndResizeAfterLoadCompleteImageViews newsPictureImageViews =
                    (HasUrlAndResizeAfterLoadCompleteImageViews) pictureContentLinearLayout.getChildAt(i);
            newsPictureImageViews.loadOrReleasePicture();
        }
    }

    /**
     * 数据获取的回调接口
     */
    public interface GetNewsCallback {
        void onGetNewsStart();

        void onGetNewsComplete(XYNews news);

        void onGetNewsFail(ErrorData errorData);
    }

    public GetNewsCallback getGetNewsCallback() {
        return getNewsCallback;
    }

    public void setGetNewsCallback(GetNewsCallback getNewsCallback) {
        this.getNewsCallback = getNewsCallback;
    }



    @Override
    public void clearMemory(boolean releaseView) {
        if (pictureContentLinearLayout == null)
            return;

        // Bitmaps are cleared first, then all children are removed, which lets the next
        // setUpPicture build again.
        if (pictureContentLinearLayout.getChildCount() > 0) {
            for (int i = 0; i < pictureContentLinearLayout.getChildCount(); i++) {
                View view = pictureContentLinearLayout.getChildAt(i);
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(null);
                }
            }
        }

        pictureContentLinearLayout.removeAllViews();
    }

    // 播放视频
    private OnClickListener gotoVideoActivityClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Needs a post and a non-empty video URL; only the post id goes to the player, under
            // the key "topicid".
            if (news != null && !TextUtils.isEmpty(news.getVideoUrl())) {
                Intent intent = new Intent(context, VideoActivity.class);
                intent.putExtra("topicid", news.getId());
                context.startActivity(intent);
            }
        }
    };

}
