/*
 * Shows an intro slide that loads a web page from Helper.getWeb2 into a WebView with JavaScript
 * enabled, and holds back its next button. The button is hidden when the view is created and shown
 * by a delayed task ten seconds later. Tapping it swaps the activity's myframe container to a
 * VideoSlide.
 */
package com.king.klipking.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.king.klipking.R;
import com.king.klipking.helpers.Helper;

public class ForthSlide extends Fragment
{
    AppCompatButton nextbtn;
    WebView mywebview;
    View v;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        v = inflater.inflate(R.layout.intro33, container, false);
        mywebview = v.findViewById(R.id.mywebview);
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.loadUrl(Helper.getWeb2(getActivity()));
        nextbtn = v.findViewById(R.id.nextbtn);
        // Stays hidden until the delayed task below runs, so the slide cannot be left during its
        // first 10000 ms.
        nextbtn.setVisibility(View.GONE);
        Toast.makeText(getActivity(), "Loading.. Please Wait", Toast.LENGTH_SHORT).show();

        // The no-argument Handler binds to the current thread's Looper, the main thread here, so
        // the runnable may change the button's visibility.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run() {

                nextbtn.setVisibility(View.VISIBLE);
            }
        }, 10000);

        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                VideoSlide videoSlide = new VideoSlide();

                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.myframe, videoSlide).commit();
            }
        });

        return v;
    }
}
