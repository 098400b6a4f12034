/*
 * Renders one row of a notification list. The constructor inflates a layout and caches its child
 * views. Then setNotification or setLikeNotification fills in the title, time, avatar, an optional
 * post thumbnail or quoted text, and the click handlers for that kind of notification.
 * setNotification picks a per-type method from the notification's type string, while
 * setLikeNotification picks a liked comment or a liked post by which reference is non-null. Each
 * fill pass overwrites shared widgets such as the topic-manager badge, the picture and the row's
 * click listener, so a reused row does not keep the previous item's state. An OutOfMemoryError
 * during inflation or in setNotification sends a "clearFragment" broadcast instead of propagating.
 */
package com.obbera.oneschool.module.IM.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.NotificationDisplayData;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYLikeNotification;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.module.IM.bean.XYNotification;

/**
 * 描述：Notification的自定义视图<br>
 */
public class NotificationItemView extends LinearLayout {

    private static final String ILLEGAL_CONTENT_BASE = "次元成员 %1$s 发布的帖子\"%2$s\"因带有违规内容，已被删除。";

    private static final String MY_ILLEGAL_CONTENT_BASE = "您的帖子\"%1$s\" 因带有违规内容，已被删除。请点击“我的”页面查看《次元社文明规范》";


    /**
     * Internal codes chosen by setLikeNotification. Its starting value of -1 means neither a
     * comment nor a post was present and leads to the unsupported-message branch.
     */
    private static final int TYPE_LIKE_COMMENT = 3;
    private static final int TYPE_LIKE_POST = 4;

    private TextView titleTextView;

    private TextView school_tv;

    private TextView contenTextView;

    private TextView topicNameAndTimeTextView;

    private RelativeLayout avatarGroupRelativeLayout;
    private RoundedImageView avatarImageView;
    private RoundedImageView pictureImageView;

    private ImageView topicManageImageView;

    private Context context;

    private String topicNameAndTimeFormat = "%1$s | %2$s";

    /**
     * Stored by setNeedDividerMarginLeft; the margin it selects is applied immediately there.
     */
    private boolean needDividerMarginLeft = false;

    private XYComment replyComment;
    private View divider;
    /**
     * Pixel width of 70dp, computed in init. It is the left margin used when an inset divider is
     * requested.
     */
    private int dividerMarginLef = 0;
    /**
     * Holds the divider's margin from the layout file, captured on the first
     * setNeedDividerMarginLeft call. Zero means it has not been captured yet, so a layout margin
     * of 0 is simply read again each time.
     */
    private int defaultDividerMarginLeft = 0;

    private TextView newsContent_tv;

    /**
     * Inflates with a null parent and then adds the view with MATCH_PARENT params, so the layout
     * root takes these params rather than any it declares. init must run after inflation because
     * findViewById needs the children. If inflation throws OutOfMemoryError, init is skipped and
     * avatarImageView stays null, which checkIsNotInit later detects so both setters return
     * without touching views.
     */
    public NotificationItemView(Context context) {
        super(context);
        this.context = context;
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            addView(inflater.inflate(R.layout.notification_and_like_item, null),
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            init();
        } catch (OutOfMemoryError e) {
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);
            // Only a request to the runtime; the view is left without its children.
            System.gc();
        }
    }

    private void init() {
        // Converts the 70dp inset to pixels once, so later calls to setNeedDividerMarginLeft only
        // pick between stored values.
        dividerMarginLef = UIHelper.dipToPx(70);
        initViews();
    }

    private void initViews() {
        topicManageImageView = (ImageView) findViewById(R.id.iv_topic_manage);
        titleTextView = (TextView) findViewById(R.id.tv_title);
        contenTextView = (TextView) findViewById(R.id.tv_content);
        topicNameAndTimeTextView = (TextView) findViewById(R.id.tv_topic_name_and_time);
        avatarImageView = (RoundedImageView) findViewById(R.id.riv_avatar);
        pictureImageView = (RoundedImageView) findViewById(R.id.iv_notification_picture);
        avatarGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_avatar_group);
        divider = findViewById(R.id.divider);
        school_tv = (TextView) findViewById(R.id.school_tv);
        newsContent_tv = (TextView) findViewById(R.id.tv_news_content);
    }

    /**
     * The divider's params are cast to LinearLayout's LayoutParams, so the divider must sit in a
     * LinearLayout parent or the cast throws. Calls are ignored when the divider was not found.
     */
    public void setNeedDividerMarginLeft(boolean needDividerMarginLeft) {
        this.needDividerMarginLeft = needDividerMarginLeft;
        if (divider != null) {
            LayoutParams layoutParams = (LayoutParams) divider.getLayoutParams();
            // Records the original layout margin before the first change, so switching back to
            // false restores it instead of the 70dp inset.
            if (defaultDividerMarginLeft == 0) {
                defaultDividerMarginLeft = layoutParams.leftMargin;
            }
            // Example: with the default margin 0 and true, leftMargin becomes the pixels for 70dp;
            // a later false call sets it back to 0.
            layoutParams.leftMargin = needDividerMarginLeft ? dividerMarginLef : defaultDividerMarginLeft;
            divider.setLayoutParams(layoutParams);
        }
    }

    /**
     * 检查是否初始化
     */
    private boolean checkIsNotInit() {
        // avatarImageView serves as the marker because initViews assigns it and it stays null when
        // the constructor's inflation failed.
        if (avatarImageView == null) {
            return true;
        }
        return false;
    }

    private void reSetTopicManagerIcon() {
        // Hides the badge at the start of each binding; the comment and mention methods turn it on
        // again when their author is the topic manager.
        topicManageImageView.setVisibility(View.GONE);
    }

    /**
     * 设置Notification的显示提示信息的内容,显示类型，发布者等内容<br>
     */
    public void setNotification(final XYNotification notification) {
        try {
            if (checkIsNotInit()) {
                return;
            }

            reSetTopicManagerIcon();

            long time = notification.getTime();
            String type = notification.getType();
            // Only month and day go into the label, through the pattern "MM月dd日".
            String timeStr = DateUtil.timestampToStr(time, "MM月dd日");

            setTopicNameAndTime(timeStr);

            // Clears any thumbnail or quoted text left from the previous binding. Types that refer
            // to a post call setPostPicture again with their own data.
            setPostPicture(null, false);
            final NotificationDisplayData displayData = notification.getDisplayData();
            // Title and content come from the display data for every type. The follow branch
            // overwrites both afterwards.
            titleTextView.setText(displayData.getTitle());
            contenTextView.setText(displayData.getContent());

            if (type.equals("commented")) {
                setCommendTypeView(notification);
            } else if (type.equals("mention")) {
                if(notification.getComment() != null) {
                    setMentionViewForCommend(notification);
                }else if(notification.getPost() != null) {
                    setMentionViewForPost(notification);
                }
            } else if (type.equals("follow")) {
                setFollowTypeView(notification);
            } else if (type.equals("topic_announcement")) {
                setTopicAnnouncementView(notification);
             //本人帖子违规删除通知
            } else if(type.equals("my_illegal_post_deleted")) {
                setMyIllegalPostDeletedView(notification);
             //他人帖子违规删除通知
            } else if(type.equals("illegal_post_deleted")) {
                setIllegalPostDeletedView(notification);
            } else {
                // Any type string not matched above shows the upgrade prompt in place of content.
                setUnSupportMessage("请升级版本查看此通知");
            }
        } catch(OutOfMemoryError e){
            Intent intent = new Intent();
            intent.setAction("clearFragment");
            context.sendBroadcast(intent);
        }
    }

    /**
     * The row opens the follower's user card. The avatar's own listener is cleared at the end, so
     * a tap on the avatar is not handled separately from the row.
     */
    private void setFollowTypeView(final XYNotification notification) {
        final XYUser user = notification.getFollow();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (user == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, user.getId());
            }
        });
        setAvatarView(user.getAvatarUrl(), user.isCertificate());
        titleTextView.setText("关注");
        contenTextView.setText(user.getNickName() + "关注了你");
        school_tv.setText(user.getSchool());
        avatarImageView.setOnClickListener(null);
    }

    /**
     * Also keeps the comment in replyComment. A row tap shows the deleted-content toast when the
     * comment's post is missing or flagged deleted. Otherwise it opens the comment detail screen
     * when the notification lists a replied comment, or the post detail screen focused on this
     * comment.
     */
    private void setCommendTypeView(final XYNotification notification) {
        replyComment = notification.getComment();
        final XYComment comment = notification.getComment();
        Log.d("sdfesfvg", "count:" + comment.getReplyedCount());
        if (comment.getNews() != null) {
            setPostPicture(comment.getNews(), true);
        }
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.getNews() == null) {
                    Toast.makeText(context, "该内容已被删除~", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (notification.getComment().getNews().isDeleted()) {
                    Toast.makeText(context, "该内容已被删除~", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (notification.getList() != null && notification.getList().getReplied() != null) {
                    ActivityLauncher.startToConmentDetailActivity(context, notification.getList().getReplied());
                } else {
                    // The anonymous flag is passed as a boolean derived from the string "true";
                    // any other value means not anonymous.
                    ActivityLauncher.startToNewsDetailActivity(context, comment.getNews().getId(), comment.getId()
                            , comment.getNews().getIs_anonymous().equals("true"));
                }
            }
        });
        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment == null || comment.getUser() == null) {
                    UIHelper.ToastBadMessage(R.string.toast_empty_user);
                    return;
                }
                InfoCardManager.openUserCard(context, comment.getUser().getId());
            }
        });
        setAvatarView(comment.getUser().getAvatarUrl(), comment.getUser().isCertificate());
        school_tv.setText(comment.getUser().getSchool());
        if (comment.getNews() != null && comment.getNews().getTopic() != null
                && comment.getNews().getTopic().getManager() != null && comment.getUser() != null) {
            // The badge is visible only when the commenter's id equals the id of the manager of
            // the post's topic; any missing link in that chain hides it.
            if (comment.getNews().getTopic().getManager().getId() == comment.getUser().getId()) {
                topicManageImageView.setVisibility(View.VISIBLE);
            } else {
                topicManageImageView.setVisibility(View.GONE);
            }
        } else {
            topicManageImageView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置不支持的类型或异常类型
     */
    private void setUnSupportMessage(String message) {
        // Puts the same message into the title, content and time fields, passes an empty avatar
        // URL, and removes both click listeners so a recycled row keeps no handler from an earlier
        // item.
        titleTextView.setText(message);
        contenTextView.setText(message);
        topicNameAndTimeTextView.setText(message);
        setAvatarView("", false);
        setOnClickListener(null);
        avatarImageView.setOnClickListener(null);
    }

    /**
     * 设置话题动态通知的View<br>
     */
    private void setTopicAnnouncementView(final XYNotification notification) {
        // Shows the announced post's picture or quoted text. The avatar is the topic manager's
        // only when that manager has a non-empty avatar URL; otherwise an empty URL and no
        // certification are passed.
        setPostPicture(notification.getPost(), true);
        String avatarUrl = "";
        boolean certificated = false;
        if (notification.getTopic() != null && notification.getTopic().getManager() != null
                && !TextUtils.isEmpty(notification.getTopic().getManager().getAvatarUrl())) {
            avatarUrl = notification.getTopic().getManager().getAvatarUrl();
            certificated = notification.getTopic().getManager().isCertificate();
        }
        setAvatarView(avatarUrl, certificated);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getPost() == null) {
                    return;
                }
                // Opens the post without a comment to focus, and does nothing when the
                // notification carries no post.
                ActivityLauncher.startToNewsDetailActivity(context, notification.getPost().getId(), false);
            }
        });

        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getTopic() == null || notification.getTopic().getManager() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, notification.getTopic().getManager().getId());
            }
        });
    }

    /**
     * 被@的评论类型的View
     */
    private void setMentionViewForCommend(final XYNotification notification) {
        // The thumbnail, avatar and school come from the comment and its author. The topic-manager
        // badge follows the same rule as for comment notifications.
        setPostPicture(notification.getComment().getNews(), true);
        setAvatarView(notification.getComment().getUser().getAvatarUrl(), notification.getComment().getUser().isCertificate());
        final XYComment comment = notification.getComment();
        school_tv.setText(notification.getComment().getUser().getSchool());
        if (comment.getNews() != null && comment.getNews().getTopic() != null
                && comment.getNews().getTopic().getManager() != null && comment.getUser() != null) {
            if (comment.getNews().getTopic().getManager().getId() == comment.getUser().getId()) {
                topicManageImageView.setVisibility(View.VISIBLE);
            } else {
                topicManageImageView.setVisibility(View.GONE);
            }
        } else {
            topicManageImageView.setVisibility(View.GONE);
        }

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getComment().getNews() == null) {
                    Toast.makeText(context, "该内容已被删除~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes the comment id so the detail screen can locate the mentioning comment.
                // The anonymous flag again comes from comparing the string with "true".
                ActivityLauncher.startToNewsDetailActivity(context, notification.getComment().getNews().getId(), notification.getComment().getId(), notification.getComment().getNews().getIs_anonymous().equals("true"));
            }
        });

        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getComment() == null || notification.getComment().getUser() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, notification.getComment().getUser().getId());
            }
        });
    }

    /**
     * 被@的发帖类型的View
     */
    private void setMentionViewForPost(final XYNotification notification) {
        // A post without a user gets an empty avatar URL, no certification mark and an empty
        // school.
        setPostPicture(notification.getPost(), true);
        setAvatarView(notification.getPost().getUser() == null ? "" : notification.getPost().getUser().getAvatarUrl(),
                notification.getPost().getUser() != null && notification.getPost().getUser().isCertificate());
        school_tv.setText(notification.getPost().getUser() != null ? notification.getPost().getUser().getSchool() : "");
        if (notification.getPost().getTopic() != null && notification.getPost().getTopic().getManager() != null && notification.getPost().getUser() != null) {
            if (notification.getPost().getTopic().getManager().getId() == notification.getPost().getUser().getId()) {
                topicManageImageView.setVisibility(View.VISIBLE);
            } else {
                topicManageImageView.setVisibility(View.GONE);
            }
        } else {
            topicManageImageView.setVisibility(View.GONE);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getPost() == null) {
                    return;
                }
                if (notification.getPost().isDeleted()) {
                    Toast.makeText(context, "该内容已被删除~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Passes 0L as the comment id because a mention inside a post has no comment to
                // focus.
                ActivityLauncher.startToNewsDetailActivity(context, notification.getPost().getId(), 0L, notification.getPost().getIs_anonymous().equals("true"));
            }
        });

        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getPost() == null || notification.getPost().getUser() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, notification.getPost().getUser().getId());
            }
        });
    }

    /**
     * Title and content were already set from the display data in setNotification. This method
     * adds the deleter's avatar, always without a certification mark, and the school of the
     * comment's author when there is one.
     */
    private void setMyIllegalPostDeletedView(final XYNotification notification) {
        setAvatarView(getDeleterAvatarUrl(notification), false);

        school_tv.setText(notification.getComment() != null && notification.getComment().getUser() != null ? notification.getComment().getUser().getSchool() : "");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getPost() == null) {
                    return;
                }
                // A tap opens the removed post's detail screen when a post is attached. The avatar
                // tap opens the deleter's card instead.
                ActivityLauncher.startToNewsDetailActivity(context, notification.getPost().getId(), false);
            }
        });

        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getDeleter() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, notification.getDeleter().getId());
            }
        });
    }

    /**
     * Same arrangement as the own-post case: deleter avatar, school from the comment author if
     * present, the row opens the post, and the avatar opens the deleter's card.
     */
    private void setIllegalPostDeletedView(final XYNotification notification) {
        setAvatarView(getDeleterAvatarUrl(notification), false);

        school_tv.setText(notification.getComment() != null && notification.getComment().getUser() != null ? notification.getComment().getUser().getSchool() : "");

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getPost() == null) {
                    return;
                }
                ActivityLauncher.startToNewsDetailActivity(context, notification.getPost().getId(), false);

            }
        });

        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notification.getDeleter() == null) {
                    return;
                }
                InfoCardManager.openUserCard(context, notification.getDeleter().getId());
            }
        });
    }

    /**
     * Returns an empty string when there is no deleter or the nickname is empty, so callers never
     * get null.
     */
    private String getDeleterNickName(XYNotification notification) {
        String nickName = "";
        if (notification.getDeleter() != null &&
                !TextUtils.isEmpty(notification.getDeleter().getNickName())) {
            nickName = notification.getDeleter().getNickName();
        }
        return nickName;
    }

    /**
     * Falls back to an empty string in the same way; both deletion views pass the result straight
     * to setAvatarView.
     */
    private String getDeleterAvatarUrl(XYNotification notification) {
        String avatarUrl = "";
        if (notification.getDeleter() != null &&
                !TextUtils.isEmpty(notification.getDeleter().getAvatarUrl())) {
            avatarUrl = notification.getDeleter().getAvatarUrl();
        }
        return avatarUrl;
    }

    /**
     * Unlike setNotification, this has no OutOfMemoryError handling and no badge reset before the
     * switch, so each branch sets the badge itself. A comment takes priority: when the like
     * carries both a comment and a post, the comment branch is used.
     */
    public void setLikeNotification(final XYLikeNotification likeNotification) {
        if (checkIsNotInit()) {
            return;
        }

        int type = -1;
        String timeStr = DateUtil.timestampToStr(likeNotification.getTime(), "MM月dd日");
        if (likeNotification.getComment() != null) {
            type = TYPE_LIKE_COMMENT;
        } else if (likeNotification.getPost() != null) {
            type = TYPE_LIKE_POST;
        }

        school_tv.setText(likeNotification.getLiker().getSchool());

        // The trailing space separates the liker's name in the title from what follows.
        String userName = likeNotification.getLiker().getNickName() + " ";
        switch (type) {
            case TYPE_LIKE_COMMENT:
                titleTextView.setText(userName);
                String commentContent = likeNotification.getComment().getContent();
                contenTextView.setText("赞了你的神评论  “" + commentContent + "”");
                // Passing false means only an image of the commented post can appear; the post's
                // text is never quoted here.
                setPostPicture(likeNotification.getComment().getNews(), false);

                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A post id of 0 is treated as no target, so the tap does nothing.
                        if (likeNotification.getComment() == null || likeNotification.getComment().getPost_id() == 0) {
                            return;
                        }
                        ActivityLauncher.startToNewsDetailActivity(context, likeNotification.getComment().getPost_id(), false);
                    }
                });

                if (likeNotification.getComment() == null || likeNotification.getComment().getNews() == null
                        || likeNotification.getComment().getNews().getTopic() == null
                        || likeNotification.getComment().getNews().getTopic().getManager() == null) {
                    topicManageImageView.setVisibility(View.GONE);
                } else if (likeNotification.getComment().getNews().getTopic().getManager().getId() == likeNotification.getLiker().getId()) {
                    topicManageImageView.setVisibility(View.VISIBLE);
                } else {
                    topicManageImageView.setVisibility(View.GONE);
                }

                setTopicNameAndTime(timeStr);
                break;
            case TYPE_LIKE_POST:
                titleTextView.setText(userName);
                String newsContent =likeNotification.getPost().getContent();
                // An empty or null post text gives the shorter message without quotes.
                if (newsContent != null && !TextUtils.isEmpty(newsContent)) {
                    contenTextView.setText("赞了你的帖子  “" + newsContent+ "”");
                } else {
                    contenTextView.setText("赞了你的帖子");
                }
                // Wraps only the liked post's image URL in a fresh XYNews so setPostPicture can be
                // reused. With no text set and false passed, no quote appears.
                XYNews post = new XYNews();
                post.setImageUrl(likeNotification.getPost().getImgeUrl());
                setPostPicture(post, false);

                //判断是否已删除
                if (likeNotification.getPost().getDeleted() == 1) {
                    newsContent_tv.setText("该内容已被删除~");
                    newsContent_tv.setVisibility(VISIBLE);
                }

                this.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (likeNotification.getPost().getDeleted() == 1) {
                            Toast.makeText(context, "该内容已被删除~", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The post id is a string here, so it is trimmed and parsed; an id that is
                        // not a number makes parseLong throw NumberFormatException.
                        ActivityLauncher.startToNewsDetailActivity(context, Long.parseLong(likeNotification.getPost().getId().trim()), false);
                    }
                });

                if (likeNotification.getPost() == null || likeNotification.getPost().getTopic() == null
                        || likeNotification.getPost().getTopic().getManager() == null) {
                    topicManageImageView.setVisibility(View.GONE);
                } else if (likeNotification.getPost().getTopic().getManager().getId() == likeNotification.getLiker().getId()) {
                    topicManageImageView.setVisibility(View.VISIBLE);
                } else {
                    topicManageImageView.setVisibility(View.GONE);
                }

                setTopicNameAndTime(timeStr);
                break;
            default:
                setUnSupportMessage("请升级版本查看此通知");
                break;
        }

        // Runs for every branch, including the default one. It replaces the avatar listener that
        // setUnSupportMessage cleared, and the avatar image set there.
        avatarImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InfoCardManager.openUserCard(context, likeNotification.getLiker().getId());
            }
        });
        // Loads the liker's avatar with the dark default drawable in all three drawable slots,
        // unlike setAvatarView, which uses the light one.
        ImageCacheManager.getInstance().getImage(likeNotification.getLiker().getAvatarUrl(), avatarImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
                R.drawable.default_146px_dark);
        avatarImageView.setShowCertificationIcon(likeNotification.getLiker().isCertificate(), 15);
    }

    /**
     * 设置通知时间的文本信息
     */
    private void setTopicNameAndTime(String timeStr) {
        // Only the time text is shown; no topic name is combined with it here.
        topicNameAndTimeTextView.setText(timeStr);
    }

    /**
     * An image URL takes precedence. With one, the quoted text is hidden and a 50dp by 50dp
     * thumbnail is requested. Without one, text is shown only when isNeedShowContent is true. The
     * deleted-content message is shown as is; other text is wrapped in quotes, so "hi" is
     * displayed as “hi”.
     */
    private void setPostPicture(XYNews post, boolean isNeedShowContent) {
        if (post != null && !TextUtils.isEmpty(post.getImageUrl())) {
            newsContent_tv.setVisibility(GONE);
            pictureImageView.setVisibility(View.VISIBLE);
            ImageCacheManager.getInstance().getThumbnailImageByWidthAndHeight(post.getImageUrl(), UIHelper.dipToPx(50), UIHelper.dipToPx(50), pictureImageView, R.drawable.hui, R.drawable.hui,
                    R.drawable.hui);
        } else {
            if (post != null && post.getText() != null && isNeedShowContent) {
                if (post.getText().equals("该内容已被删除~")) {
                    newsContent_tv.setText(post.getText());
                } else {
                    newsContent_tv.setText("“" + post.getText() + "”");
                }
                newsContent_tv.setVisibility(VISIBLE);
            } else {
                newsContent_tv.setVisibility(GONE);
            }
            // The picture view is handed a null URL before it is hidden, so no post leaves the
            // thumbnail area empty and gone.
            ImageCacheManager.getInstance().getImage(null, pictureImageView);
            pictureImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Every avatar in the per-type views goes through here with the light default drawable in all
     * three drawable slots, and the certification mark is toggled on each call, so a recycled row
     * does not keep an earlier mark.
     */
    private void setAvatarView(String avatarUrl, boolean isCertificated) {
        ImageCacheManager.getInstance().getImage(avatarUrl, avatarImageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
        avatarImageView.setShowCertificationIcon(isCertificated, 15);
    }

}
