/*
 * Shows the first intro slide: tapping its image opens a channel page through a view intent
 * restricted to one app package. The next button starts hidden and appears two seconds after that
 * tap, so the user cannot move on without tapping the image. The button then swaps the activity's
 * myframe container to a SecondSlide.
 */
package com.king.klipking.fragments;

import android.content.Intent;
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

public class SampleSlide extends Fragment
{
    ImageView subscribe_img;

    AppCompatButton nextbtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.intro1, container, false);

        subscribe_img = view.findViewById(R.id.subscribe_img);
        nextbtn = view.findViewById(R.id.nextbtn);
        nextbtn.setVisibility(View.GONE);
        subscribe_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/channel/UCexampleChannelId000000"));
                intent.setPackage("com.google.android.youtube");
                startActivity(intent);

                // The delay is scheduled only from the tap, and each tap posts another runnable;
                // 2000 ms later the button is shown on the main thread.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run() {

                        nextbtn.setVisibility(View.VISIBLE);
                    }
                }, 2000);

            }
        });

        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SecondSlide secondSlide = new SecondSlide();

                // replace removes this slide from myframe, and the transaction is not added to the
                // back stack.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.myframe, secondSlide).commit();
            }
        });

        return view;
    }

}
