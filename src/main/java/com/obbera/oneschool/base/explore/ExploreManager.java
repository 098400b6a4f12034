/*
 * Builds and queues the network requests behind the explore screen. There is one shared instance.
 * Each method sets an endpoint path and query parameters on a UrlBuilder, and wraps the built URL
 * and parameter map in a GsonRequest that parses the response into the given type. It then hands
 * the request to RequestManager's queue and returns at once. The result reaches the caller only
 * later, through the callback it passed in.
 */
package com.obbera.oneschool.base.explore;

import com.obbera.oneschool.ads.bean.AdPromotion;
import com.obbera.oneschool.base.bean.XYSpecialSubjectData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.data.TopicData;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.utils.UrlBuilder;

/**
 * 发现管理类
 */
public class ExploreManager extends BaseManager {
    /**
     * Single shared instance, created on the first getInstance call and reused after that.
     */
    private static ExploreManager mInstance;

    /**
     * Double-checked creation. The outer null check skips the lock once the instance exists. The
     * inner check, run under the class lock, stops two threads that both passed the outer check
     * from each creating an instance.
     */
    public static ExploreManager getInstance() {
        if (mInstance == null) {
            synchronized (ExploreManager.class) {
                if (mInstance == null) {
                    mInstance = new ExploreManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取顶部广告数据
     */
    public void getHeaderBannerData(BaseResponseCallBack<AdPromotion[]> baseResponseCallBack) {
        UrlBuilder uri = new UrlBuilder().setPath("/recommendation/banners").build();
        // The same callback object fills both of the last two constructor slots, so it receives
        // the parsed array as well as any error. Method code 0 and the builder's parameter map are
        // passed through unchanged.
        GsonRequest<AdPromotion[]> request = new GsonRequest<>(0, uri.getUrl(), uri.getMap(), AdPromotion[].class, baseResponseCallBack, baseResponseCallBack);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取热门跟帖数据
     */
    public void getCiyoHotPosts(String tab, String cursor, int count, BaseResponseCallBack<NewsData> baseResponseCallBack) {
        // A count of 0 means "use the default page size", so the request sends
        // TopicData.DEFAULT_PAGE_COUNT. Any other count is sent as its decimal string, for example
        // 20 becomes "20". The cursor and tab values are passed as given.
        UrlBuilder uri = new UrlBuilder()
                .setPath("/recommendation/posts/tab")
                .addParam("cursor", cursor)
                .addParam("tab", tab)
                .addParam("count", count == 0 ? (TopicData.DEFAULT_PAGE_COUNT + "") : (count + ""))
                .build();
        GsonRequest<NewsData> request = new GsonRequest<>(0, uri.getUrl(), uri.getMap(), NewsData.class, baseResponseCallBack, baseResponseCallBack);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取精选
     */
    public void getJingxuanPosts(String type, String cursor, int count, String search, BaseResponseCallBack<NewsData> baseResponseCallBack) {
        // The type must not be null, because equals is called on it. Only the "talk" type adds the
        // search parameter; for every other type the search argument is ignored and the request
        // has just type, cursor and count.
        if (type.equals("talk")) {
            UrlBuilder uri = new UrlBuilder()
                    .setPath("/recommendation/posts/jingxuan")
                    .addParam("type", type)
                    .addParam("cursor", cursor)
                    .addParam("count", count == 0 ? (TopicData.DEFAULT_PAGE_COUNT + "") : (count + ""))
                    .addParam("search", search)
                    .build();
            GsonRequest<NewsData> request = new GsonRequest<>(0, uri.getUrl(), uri.getMap(), NewsData.class, baseResponseCallBack, baseResponseCallBack);
            RequestManager.addToRequestQueue(request);
        } else {
            UrlBuilder uri = new UrlBuilder()
                    .setPath("/recommendation/posts/jingxuan")
                    .addParam("type", type)
                    .addParam("cursor", cursor)
                    .addParam("count", count == 0 ? (TopicData.DEFAULT_PAGE_COUNT + "") : (count + ""))
                    .build();
            GsonRequest<NewsData> request = new GsonRequest<>(0, uri.getUrl(), uri.getMap(), NewsData.class, baseResponseCallBack, baseResponseCallBack);
            RequestManager.addToRequestQueue(request);
        }
    }

    /**
     * 获取专题列表数据
     */
    public void getSubjectBannerDatas(String cursor, int count, BaseResponseCallBack<XYSpecialSubjectData> baseResponseCallBack) {
        // Unlike the post lists, this request falls back to a fixed "5" items when count is 0, not
        // to TopicData.DEFAULT_PAGE_COUNT.
        UrlBuilder uri = new UrlBuilder()
                .setPath("/recommendation/special_subject/list")
                .addParam("cursor", cursor)
                .addParam("count", count == 0 ? "5" : (count + ""))
                .build();
        GsonRequest<XYSpecialSubjectData> request = new GsonRequest<>(0, uri.getUrl(), uri.getMap(), XYSpecialSubjectData.class, baseResponseCallBack, baseResponseCallBack);
        RequestManager.addToRequestQueue(request);
    }
}
