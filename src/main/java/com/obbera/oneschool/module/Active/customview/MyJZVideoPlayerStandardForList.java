/*
 * Keeps all the behaviour of JZVideoPlayerStandard and changes only the layout the player uses.
 */
package com.obbera.oneschool.module.Active.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.obbera.oneschool.R;
import com.obbera.oneschool.module.Active.videoplayer.JZVideoPlayerStandard;

/**
 * The short-video page's player, with the like, comment, share and follow overlay.
 */
public class MyJZVideoPlayerStandardForList extends JZVideoPlayerStandard {

    public MyJZVideoPlayerStandardForList(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandardForList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout returned here must still contain the views the standard player looks up by id,
     * such as R.id.thumb and R.id.surface_container.
     */
    @Override
    public int getLayoutId() {
        return R.layout.my_jz_video_player_standard_for_list;
    }
}
