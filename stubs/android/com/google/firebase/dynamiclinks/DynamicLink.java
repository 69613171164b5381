// Stand-in for Firebase Dynamic Links' link builder (its server cannot be had here): the short link is made locally, a code derived from the long link under the domain prefix.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DynamicLink {
    public static class AndroidParameters {
        final String packageName;

        AndroidParameters(String packageName) {
            this.packageName = packageName;
        }

        public static class Builder {
            private final String packageName;

            public Builder(String packageName) {
                this.packageName = packageName;
            }

            public AndroidParameters build() {
                return new AndroidParameters(packageName);
            }
        }
    }

    public static class Builder {
        private static final String DIGITS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        private Uri link;
        private String prefix;
        private AndroidParameters androidParameters;

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            this.prefix = prefix;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters) {
            this.androidParameters = androidParameters;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            String longLink = prefix + "/?link=" + Uri.encode(link.toString())
                    + (androidParameters == null ? "" : "&apn=" + androidParameters.packageName);
            StringBuilder code = new StringBuilder();
            for (long h = longLink.hashCode() & 0xffffffffL; h > 0; h /= 62) {
                code.append(DIGITS.charAt((int) (h % 62)));
            }
            final String shortLink = prefix + "/" + code;
            // The task is handed back already complete. The library's task completes only once its
            // server answers. A code computed from the hash is not registered with any server.
            return Tasks.<ShortDynamicLink>forResult(new ShortDynamicLink() {
                @Override
                public Uri getShortLink() {
                    return Uri.parse(shortLink);
                }

                @Override
                public Uri getPreviewLink() {
                    return Uri.parse(shortLink + "?d=1");
                }
            });
        }
    }
}
