/*
 * Contract for reporting integer progress updates and a final finish event.
 */
package com.obbera.oneschool.module.Post.callback;

public interface PostCallback {

    void onProgress(int progress);

    void onFinish();

}
