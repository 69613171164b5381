/*
 * Final intro slide. It plays a YouTube video, identified by Helper.getVid3, in a player view tied
 * to the fragment's lifecycle. A countdown runs for 60 seconds on screen, and Next is shown after
 * the same 60 seconds. Next writes FIRST = false to the "INTRO" preferences, opens
 * DashboardActivity and finishes the host activity.
 */
package com.king.klipking.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.king.klipking.R;
import com.king.klipking.activities.DashboardActivity;
import com.king.klipking.helpers.Helper;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class VideoSlide extends Fragment {
    AppCompatButton nextbtn;
    TextView timeleft;
    View rootView;
    SharedPreferences sp;
    SharedPreferences.Editor spEditor;
    int countdownSeconds = 60;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Private preferences file "INTRO". Next writes FIRST = false to it.
        sp = getActivity().getSharedPreferences("INTRO", Context.MODE_PRIVATE);
        spEditor = sp.edit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.intro3, container, false);
        nextbtn = rootView.findViewById(R.id.nextbtn);
        timeleft = rootView.findViewById(R.id.timeleft);

        YouTubePlayerView youTubePlayerView = rootView.findViewById(R.id.youtube_player_view);
        // The player view is added as a lifecycle observer, so it follows the fragment's
        // lifecycle.
        getLifecycle().addObserver(youTubePlayerView);

        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(YouTubePlayer youTubePlayer) {
                // loadVideo can only be called once the player reports ready. It starts playback
                // at second 0.
                youTubePlayer.loadVideo(Helper.getVid3(getActivity()), 0);
            }
        });

        nextbtn.setVisibility(View.GONE);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply writes FIRST in the background, so starting the dashboard does not wait on
                // storage.
                spEditor.putBoolean("FIRST", false);
                spEditor.apply();
                Intent main = new Intent(getActivity(), DashboardActivity.class);
                startActivity(main);
                // Finishing the host activity removes the intro, so Back from the dashboard does
                // not return to it.
                getActivity().finish();
            }
        });

        // This runs separately from the countdown below. Both use 60000 ms, so Next appears at
        // about the time the text changes to "done!".
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextbtn.setVisibility(View.VISIBLE);
            }
        }, 60000);


        // Ticks every 1000 ms and shows whole seconds by integer division, so 59500 ms left
        // displays "Wait 59 seconds".
        new CountDownTimer(60000, 1000) {
            public void onTick(long millisUntilFinished) {
                timeleft.setText("Wait " + millisUntilFinished / 1000 + " seconds");
            }

            public void onFinish() {
                timeleft.setText("done!");
            }
        }.start();


        return rootView;
    }


}
