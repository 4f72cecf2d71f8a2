// Stand-in for org.devio.takephoto.compress.CompressConfig (TakePhoto library): the size limit for
// compressed photos.
package org.devio.takephoto.compress;

public class CompressConfig {
    private int maxSize = 100 * 1024;

    /** Bytes. */
    public int getMaxSize() {
        return maxSize;
    }

    public static class Builder {
        private final CompressConfig config = new CompressConfig();

        public Builder setMaxSize(int maxSize) {
            config.maxSize = maxSize;
            return this;
        }

        public CompressConfig create() {
            return config;
        }
    }
}
