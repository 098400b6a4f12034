/*
 * Plays one short video inside a fragment. newInstance stores uid, pid and position as arguments,
 * and onCreateView supplies a view that is inflated once and then reused. onActivityCreated loads
 * the video by pid through VideoLoader. If the item arrives while the fragment is still attached,
 * it is added to NewsCache and handed to the player, its cover is loaded with Glide, and playback
 * is started. getPlayer exposes the player to the host.
 */
package com.obbera.oneschool.module.Active.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.module.Active.callback.VideoCallback;
import com.obbera.oneschool.module.Active.cache.NewsCache;
import com.obbera.oneschool.module.Active.customview.MyJZVideoPlayerStandardForList;
import com.obbera.oneschool.module.Active.loader.VideoLoader;

public class FragmentInner extends Fragment {

    View rootView;
    MyJZVideoPlayerStandardForList player;

    public static FragmentInner newInstance(long uid,long pid,int position){
        Bundle bundle = new Bundle();
        bundle.putLong("uid",uid);
        bundle.putLong("pid",pid);
        bundle.putInt("position",position);
        FragmentInner fragment = new FragmentInner();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating only when rootView is null keeps the same view across onCreateView calls; -1
        // is MATCH_PARENT for both width and height.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_inner, container, false);
            rootView.setLayoutParams(new RelativeLayout.LayoutParams(-1,-1));
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // Detached first, because a view that is still inside another parent cannot be returned
        // and added again.
        if (parent != null) {
            parent.removeView(rootView);
        }
        Log.d("VideoDebug", "进入视频播放界面=========onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up here, after onCreateView, because rootView exists by this point.
        player = (MyJZVideoPlayerStandardForList) rootView.findViewById(R.id.jz_video);
        Bundle bundle = getArguments();
        long uid = bundle.getLong("uid");
        long pid = bundle.getLong("pid");
        final int position = bundle.getInt("position");
        // A pid of 0, which is also what a missing key yields, skips loading and leaves the player
        // without content.
        if(pid!=0){
            VideoLoader.getInstance().loadVideo(getContext(), String.valueOf(pid), new VideoCallback() {
                @Override
                public void onLoaded(XYNews news) {
                    // 页面已离开：不再加载封面、不再播放
                    if (!isAdded()) return;
                    if(news != null) {
                        Log.d("VideoDebug", "获取短视频单个成功=========" + news.toString()+"position"+position);
                        //利用暂存器将该视频站存下来
                        NewsCache.getInstance().getNews().add(news);
                        player.setUp(1, news, 0);
                        // portrait and landscape covers are loaded with different scaling
                        if(news.getAnnotation().getVideoCoverHeight() > news.getAnnotation().getVideoCoverWidth()){
                            // Example: a cover 720 wide and 1280 high is taller than wide, so it
                            // is center-cropped to fill the thumbnail, while a square or wide
                            // cover is fitted inside it whole. RESULT caches the transformed image
                            // on disk.
                            Glide.with(FragmentInner.this).load(news.getAnnotation().getVideoCover()).centerCrop().diskCacheStrategy(DiskCacheStrategy.RESULT).into(player.thumbImageView);
                        }else {
                            Glide.with(FragmentInner.this).load(news.getAnnotation().getVideoCover()).fitCenter().diskCacheStrategy(DiskCacheStrategy.RESULT).into(player.thumbImageView);
                        }
                        // Simulating a tap on the start button begins playback without any user
                        // input.
                        player.startButton.performClick();
                    }else {
                        // A null item only shows a toast, and the player stays unset.
                        Toast.makeText(getActivity(), "返回数据为空", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailed(ErrorData errorData) {
                    // Failures are only logged, so the player simply stays empty.
                    Log.d("VideoDebug","获取短视频单个失败========="+errorData.getErrorMsg());
                }
            });
        }

    }

    /**
     * Returns null until onActivityCreated has run.
     */
    public MyJZVideoPlayerStandardForList getPlayer() {
        return player;
    }
}
