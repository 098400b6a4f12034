/*
 * Callbacks for user actions on a news item; onStick passes a flag.
 */
package com.obbera.oneschool.module.News.callback;

public interface NewsActionListener {

    void onFavourite();

    void onReport();

    void onDefriend();

    void onAnnounce();

    void onDelete();

    void onStick(boolean isStick);

}
