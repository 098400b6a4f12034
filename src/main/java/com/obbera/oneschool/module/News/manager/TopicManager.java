/*
 * Keeps a short most-recently-used list of topics in a disk cache and also sends a one-off mission
 * request. addRecentTopic reads the list through loadTopicCache, reorders or extends it, and
 * writes it back through saveTopicCache. Both of those go through the shared TopicDataSource
 * singleton and point it at a cache file name before each load or save. requestMission posts to a
 * mission path and only logs the outcome.
 */
package com.obbera.oneschool.module.News.manager;

import android.net.Uri;
import android.util.Log;

import com.google.gson.JsonObject;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.TopicData;
import com.obbera.oneschool.base.data.TopicDataSource;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TopicManager extends BaseManager {

    private static TopicManager instance = null;

    public static TopicManager getInstance(){
        if(instance == null){
            synchronized (TopicManager.class){
                if(instance == null){
                    instance = new TopicManager();
                }
            }
        }
        return instance;
    }

   /**
    * Puts the topic first in the recent list. If its id is already present, the stored copy is
    * moved to the front and kept instead of the argument; otherwise the new topic is inserted.
    */
   public void addRecentTopic(XYTopic topic){
       // load topic cache from disk
       TopicData cache  =  loadTopicCache("recent_topics");
       if(cache == null){
           // With no cache on disk, starts from an empty list, passing the text 0 as the first
           // argument.
           cache = new TopicData(String.valueOf(0),new ArrayList<XYTopic>());
       }
       List<XYTopic> recentTopics = cache.getTopicList();

       // find a topic with right id
       for(XYTopic item:recentTopics){
           // Returning right after the remove and insert matters here. Continuing the for-each
           // over a list that was just changed would make a fail-fast iterator, such as
           // ArrayList's, throw.
           if(item.getId() == topic.getId()){
               recentTopics.remove(item);
               // move topic to top
               recentTopics.add(0,item);
               cache.setTopicList(recentTopics);
               saveTopicCache(cache,"recent_topics");
               // already exists, no need to add
               return;
           }
       }
       // Trims only when more than 10 entries are stored, and does so before inserting. The list
       // therefore settles at 11: with 11 entries one is dropped and one added, while with 10
       // nothing is dropped and the list grows to 11.
       if(recentTopics.size() > 10){
           recentTopics.remove(recentTopics.size() - 1);
       }
       recentTopics.add(0,topic);
       cache.setTopicList(recentTopics);
       saveTopicCache(cache,"recent_topics");
   }


    public TopicData loadTopicCache(String fileName){
        // Locking on TopicDataSource.class makes setting the shared path and loading one step, so
        // another caller of these methods cannot switch the file in between.
        synchronized(TopicDataSource.class) {
            TopicDataSource source = TopicDataSource.getInstance();
            source.setCachePath(fileName);
            source.loadCacheFromDisk();
            return source.getTopicData();
        }
    }

    public void saveTopicCache(TopicData topicData,String fileName){
        // The same lock covers setting the path, the data and the disk write, so a save cannot
        // land in a file chosen by a concurrent load.
        synchronized(TopicDataSource.class) {
            TopicDataSource source = TopicDataSource.getInstance();
            source.setCachePath(fileName);
            source.setTopicData(topicData);
            source.saveCacheToDisk();
        }
    }

    /**
     * 请求mission
     */
    public void requestMission(String missionId) {

        // missionId is joined straight into the path. The request sends no parameters and uses
        // method code 1.
        String newsUrl = Uri.parse("https://www.campus-app.example/v1/mission/" + missionId).buildUpon().build().toString();
        HashMap<String, String> paramsMap = new HashMap<>();
        GsonRequest request = new GsonRequest(1, newsUrl, paramsMap, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                handleResponse(response);

            }

            private void handleResponse(JsonObject response) {
                // Outcomes are only written to the log under the tag mytime, so callers get no
                // result back.
                Log.i("mytime","true");
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                Log.i("mytime","false");
            }
        });
        RequestManager.addToRequestQueue(request, newsUrl);
    }
}
