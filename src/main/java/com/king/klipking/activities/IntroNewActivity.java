/*
 * Hosts a single SampleSlide fragment, placed in the myframe container when the activity is
 * created.
 */
package com.king.klipking.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.king.klipking.R;
import com.king.klipking.fragments.SampleSlide;

public class IntroNewActivity extends AppCompatActivity {

    FrameLayout myframe;

    FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intronew);
        myframe= findViewById(R.id.myframe);


        ft=getSupportFragmentManager().beginTransaction();

        // replace swaps out whatever fragment is already in myframe, so recreating the activity
        // leaves one slide instead of stacking them.
        ft.replace(R.id.myframe,new SampleSlide());
        ft.commit();
    }
}
