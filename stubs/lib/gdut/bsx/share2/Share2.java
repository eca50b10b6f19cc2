/** Stand-in for the Share2 library (not served here): shares content through the system's ACTION_SEND chooser. */
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;

public class Share2 {
    private final Builder mBuilder;

    private Share2(Builder builder) {
        mBuilder = builder;
    }

    public void shareBySystem() {
        // Only text goes into the intent here, whatever the content type; the library also sends a
        // shared file's Uri for file content.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(mBuilder.mContentType)
                .putExtra(Intent.EXTRA_TEXT, mBuilder.mTextContent);
        mBuilder.mActivity.startActivity(Intent.createChooser(send, mBuilder.mTitle));
    }

    public static class Builder {
        private final Activity mActivity;
        private String mContentType = "text/plain";
        private String mTextContent;
        private String mTitle;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setContentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        public Builder setTextContent(String textContent) {
            mTextContent = textContent;
            return this;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
