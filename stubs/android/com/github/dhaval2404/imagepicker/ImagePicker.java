// Stand-in for com.github.dhaval2404:imagepicker (not served): the builder that starts ImagePickerActivity for a result.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

public class ImagePicker {
    /** The request code the result comes back with (to the activity's or the fragment's onActivityResult). */
    public static final int REQUEST_CODE = 2020;
    static final String EXTRA_GALLERY_ONLY = "galleryOnly";
    static final String EXTRA_CROP_X = "cropX";
    static final String EXTRA_CROP_Y = "cropY";
    static final String EXTRA_MAX_KB = "maxKb";
    static final String EXTRA_MAX_WIDTH = "maxWidth";
    static final String EXTRA_MAX_HEIGHT = "maxHeight";

    public static class Companion {
        public static Builder with(Activity activity) {
            return new Builder(activity, null);
        }

        public static Builder with(Fragment fragment) {
            return new Builder(null, fragment);
        }
    }

    public static class Builder {
        private final Activity activity;
        private final Fragment fragment;
        private final Intent intent = new Intent();

        Builder(Activity activity, Fragment fragment) {
            this.activity = activity;
            this.fragment = fragment;
        }

        public Builder galleryOnly() {
            intent.putExtra(EXTRA_GALLERY_ONLY, true);
            return this;
        }

        public Builder crop(float x, float y) {
            intent.putExtra(EXTRA_CROP_X, x).putExtra(EXTRA_CROP_Y, y);
            return this;
        }

        /** The JPEG is made at most this many KB. */
        public Builder compress(int maxSize) {
            intent.putExtra(EXTRA_MAX_KB, maxSize);
            return this;
        }

        public Builder maxResultSize(int width, int height) {
            intent.putExtra(EXTRA_MAX_WIDTH, width).putExtra(EXTRA_MAX_HEIGHT, height);
            return this;
        }

        /**
         * This opens the picker activity directly, while the library first shows a
         * camera-or-gallery choice when neither galleryOnly nor cameraOnly was set.
         */
        public void start() {
            Context context = activity != null ? activity : fragment.requireContext();
            intent.setClass(context, ImagePickerActivity.class);
            if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE);
            } else {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }
}
