// Stand-in for Universal Image Loader (com.nostra13.universalimageloader), written from the app's calls.
package com.nostra13.universalimageloader.core;

import android.graphics.Bitmap;

/**
 * How ImageLoader shows one picture: whether it keeps it in the memory cache, the suffix added to
 * the URL to make its cache key (so one URL can be cached once per mask), and the mask the picture
 * is cut to (null: shown as downloaded). cacheOnDisk is kept but nothing is written to disk.
 */
public final class DisplayImageOptions {

    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final String cacheSuffix;
    private final Bitmap mask;

    private DisplayImageOptions(Builder builder) {
        cacheInMemory = builder.cacheInMemory;
        cacheOnDisk = builder.cacheOnDisk;
        cacheSuffix = builder.cacheSuffix;
        mask = builder.mask;
    }

    public boolean isCacheInMemory() {
        return cacheInMemory;
    }

    public boolean isCacheOnDisk() {
        return cacheOnDisk;
    }

    public String getCacheSuffix() {
        return cacheSuffix;
    }

    public Bitmap getMask() {
        return mask;
    }

    public static class Builder {

        private boolean cacheInMemory = false;
        private boolean cacheOnDisk = false;
        private String cacheSuffix = "";
        private Bitmap mask;

        public Builder cacheInMemory(boolean cacheInMemory) {
            this.cacheInMemory = cacheInMemory;
            return this;
        }

        public Builder cacheOnDisk(boolean cacheOnDisk) {
            this.cacheOnDisk = cacheOnDisk;
            return this;
        }

        public Builder setCacheSuffix(String cacheSuffix) {
            this.cacheSuffix = cacheSuffix;
            return this;
        }

        public Builder setMask(Bitmap mask) {
            this.mask = mask;
            return this;
        }

        public DisplayImageOptions build() {
            return new DisplayImageOptions(this);
        }
    }
}
