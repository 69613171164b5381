/*
 * Shows an intro slide whose Next button stays hidden until the user taps the image. The tap
 * builds a VIEW intent with newFacebookIntent and starts it, then shows Next two seconds later.
 * newFacebookIntent uses an app URI when the package com.facebook.katana is installed and the
 * given web URL otherwise. Next swaps the fragment in R.id.myframe for ThirdSlide.
 * getFacebookPageURL builds a URI string in a similar way, but also chooses by the installed app's
 * versionCode.
 */
package com.king.klipking.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.king.klipking.R;

public class SecondSlide extends Fragment {
    AppCompatButton nextbtn;
    View rootView;
    ImageView like_img;

    /**
     * Returns a URI string based on the package check. If the package is installed, it returns
     * either a facewebmodal link wrapping FACEBOOK_URL or a page link with FACEBOOK_PAGE_ID,
     * chosen by versionCode. If the package is absent, it returns FACEBOOK_URL itself.
     */
    public String getFacebookPageURL(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            // Newer Facebook app versions open the page through facewebmodal
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                return "fb://page/" + FACEBOOK_PAGE_ID;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means the package is not installed, so the plain web address
            // is returned instead of an app URI.
            return FACEBOOK_URL;
        }
    }

    /**
     * Only checks whether the package is installed and does not read its version. The page-id URI
     * is used whenever the package exists, and url is used only when it is missing.
     */
    public static Intent newFacebookIntent(PackageManager pm, String url) {
        Uri uri;
        try {
            pm.getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://page/" + FACEBOOK_PAGE_ID);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static String FACEBOOK_URL = "https://www.facebook.com/samplepage";
    public static String FACEBOOK_PAGE_ID = "YOUR_FACEBOOK_PAGE_ID";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intro2, container, false);
        nextbtn = rootView.findViewById(R.id.nextbtn);
        // Next starts hidden, and only the image tap's delayed runnable makes it visible.
        nextbtn.setVisibility(View.GONE);
        like_img = rootView.findViewById(R.id.like_img);

        like_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent facebookIntent = newFacebookIntent(getActivity()
                        .getPackageManager(), "https://www.facebook.com/sampleapps");
                startActivity(facebookIntent);
                // Runs 2000 ms after the external app is launched and then shows Next. Each tap
                // posts another runnable, which only sets VISIBLE again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextbtn.setVisibility(View.VISIBLE);
                    }
                }, 2000);
            }
        });

        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace swaps out this slide instead of stacking on it. There is no
                // addToBackStack, so Back does not return to this slide.
                ThirdSlide third = new ThirdSlide();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.myframe, third)
                        .commit();

            }
        });

        return rootView;
    }


}
