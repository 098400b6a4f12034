/*
 * Reports the outcome of loading one video news item: either the parsed item or an error.
 */
package com.obbera.oneschool.module.Active.callback;

import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;

public interface VideoCallback {
    void onLoaded(XYNews news);

    void onFailed(ErrorData errorData);
}
