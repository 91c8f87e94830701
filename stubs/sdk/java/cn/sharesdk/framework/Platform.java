// Stand-in for ShareSDK (cn.sharesdk): a place to share to. No platform app or account is on the
// device, so share() always ends in the listener's onError.
package cn.sharesdk.framework;

public abstract class Platform {
    public static final int SHARE_WEBPAGE = 4;
    private static final int ACTION_SHARE = 9;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener != null)
            listener.onError(this, ACTION_SHARE, new IllegalStateException(getName() + " is not available on this device"));
    }

    /**
     * What to share. Nothing is shared, so nothing is kept.
     */
    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setTitleUrl(String titleUrl) {
        }

        public void setText(String text) {
        }

        public void setImageUrl(String imageUrl) {
        }

        public void setUrl(String url) {
        }

        public void setSite(String site) {
        }

        public void setSiteUrl(String siteUrl) {
        }

        public void setShareType(int shareType) {
        }
    }
}
