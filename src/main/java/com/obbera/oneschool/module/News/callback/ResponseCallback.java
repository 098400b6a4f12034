/*
 * Result callback for a comment fetch: the loaded comment data, or the error data on failure.
 */
package com.obbera.oneschool.module.News.callback;

import com.obbera.oneschool.base.data.CommentData;
import com.obbera.oneschool.base.data.ErrorData;

public interface ResponseCallback {

    void onCommentsLoaded(CommentData data);

    void onLoadFailed(ErrorData errorData);
}
