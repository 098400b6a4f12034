// Stand-in for danikula AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache; served
// by no registry reachable here). It runs no local proxy and caches nothing: getProxyUrl hands the
// original URL back, so players stream straight from it.
package com.danikula.videocache;

import android.content.Context;

/**
 * Video cache proxy; build it with Builder.
 */
public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {

        /**
         * The context is ignored here; the library's Builder uses it to pick the cache directory.
         */
        public Builder(Context context) {
        }

        /**
         * The cache limits are taken but unused: nothing is cached.
         */
        public Builder maxCacheFilesCount(int count) {
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
