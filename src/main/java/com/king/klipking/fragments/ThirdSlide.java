/*
 * Shows a slide with a WebView that has JavaScript enabled and loads the address from
 * Helper.getWeb1. A short loading toast appears, and Next stays hidden for ten seconds. Next swaps
 * the fragment in R.id.myframe for ForthSlide.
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

public class ThirdSlide extends Fragment {
    AppCompatButton nextbtn;
    View rootView;
    WebView mywebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intro33, container, false);
        mywebview = rootView.findViewById(R.id.mywebview);
        // JavaScript is enabled before loadUrl, so scripts on the loaded page run.
        mywebview.getSettings().setJavaScriptEnabled(true);
        mywebview.loadUrl(Helper.getWeb1(getActivity()));
        nextbtn = rootView.findViewById(R.id.nextbtn);
        nextbtn.setVisibility(View.GONE);

        Toast.makeText(getActivity(), "Loading.. Please Wait", Toast.LENGTH_SHORT).show();

        // The 10000 ms delay counts from view creation, not from page-load completion. Next can
        // therefore appear before or after the page finishes loading.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextbtn.setVisibility(View.VISIBLE);
            }
        }, 10000);

        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no addToBackStack, so Back does not return to this slide.
                ForthSlide forth = new ForthSlide();
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.myframe, forth)
                        .commit();
            }
        });

        return rootView;
    }
}
