/*
 * Holds three display flags that the constructor fixes and the getters only read back. The class
 * has no way to change them afterwards, so a different combination needs a new instance.
 */
package com.soldaria.caloriecounter.util.imageloader;

public class DisplayImageOptions {

    private boolean resetViewBeforeLoading;
    private boolean showStubImageWhileLoading;
    private boolean cacheLoadedImage;

    public DisplayImageOptions(boolean resetViewBeforeLoading, boolean showStubImageWhileLoading, boolean cacheLoadedImage) {
        this.resetViewBeforeLoading = resetViewBeforeLoading;
        this.showStubImageWhileLoading = showStubImageWhileLoading;
        this.cacheLoadedImage = cacheLoadedImage;
    }

    public boolean isResetViewBeforeLoading() {
        return resetViewBeforeLoading;
    }

    public boolean isShowStubImageWhileLoading() {
        return showStubImageWhileLoading;
    }

    public boolean isCacheLoadedImage() {
        return cacheLoadedImage;
    }

}
