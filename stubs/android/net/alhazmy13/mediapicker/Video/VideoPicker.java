// Stand-in for net.alhazmy13.mediapicker's video picker (not served): the builder that starts VideoPickerActivity for a result.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {
    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    public enum Mode {
        GALLERY
    }

    public enum Directory {
        DEFAULT
    }

    public enum Extension {
        MP4
    }

    /** Only the gallery, the cache directory and .mp4 copies exist here, so the options are accepted as they are. */
    public static class Builder {
        private final Activity activity;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            return this;
        }

        public Builder directory(Directory directory) {
            return this;
        }

        public Builder extension(Extension extension) {
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            return this;
        }

        public void build() {
            activity.startActivityForResult(new Intent(activity, VideoPickerActivity.class), VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
