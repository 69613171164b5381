/*
 * Builds the home screen: a toolbar, a tab strip bound to a view pager whose pages come from
 * HomeTabsPagerAdater, and a floating button that opens AddPostActivity. The host activity must
 * implement OnUserHomeInteractionListener, which onAttach enforces. onResume hands the host the
 * toolbar found in onViewCreated; that method runs earlier in the lifecycle, so the toolbar is
 * already set.
 */
package com.king.klipking.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.king.klipking.R;
import com.king.klipking.activities.AddPostActivity;
import com.king.klipking.adapters.HomeTabsPagerAdater;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class HomeFragment extends Fragment
{
    private OnUserHomeInteractionListener mListener;
    RtlViewPager tabsViewPager;
    SmartTabLayout tabsTabLayout;
    public static boolean filterAppliedFollowing;
    public static boolean filterAppliedAll;
    FloatingActionButton fab;
    Toolbar toolbar;
    HomeTabsPagerAdater adapter;

    public HomeFragment()
    {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance survives configuration changes, so its fields persist while its
        // views are rebuilt; the options flag lets onOptionsItemSelected receive menu clicks.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_search:
            {
                // Search clicks are marked handled and nothing else happens; other items fall
                // through to the default handling.
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null)
        {
            // Runs on every resume, so the host receives the toolbar again each time this screen
            // returns to the foreground.
            mListener.onHomeFragmentInitialised(toolbar);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        tabsViewPager = view.findViewById(R.id.homePager);
        // Keeps three pages on each side of the current one alive, so switching between nearby
        // tabs does not rebuild them.
        tabsViewPager.setOffscreenPageLimit(3);
        tabsTabLayout = view.findViewById(R.id.viewpagertabs);
        // Each tab is inflated from custom_tab_text, with its title placed in the custom_text
        // view.
        tabsTabLayout.setCustomTabView(R.layout.custom_tab_text, R.id.custom_text);

        // The child fragment manager makes the pages children of this fragment, so their lifecycle
        // follows it. The adapter is set before setViewPager because the strip builds its tabs
        // from the pager's adapter.
        adapter = new HomeTabsPagerAdater(getActivity(), getChildFragmentManager());
        tabsViewPager.setAdapter(adapter);
        tabsTabLayout.setViewPager(tabsViewPager);

        fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(getActivity(), AddPostActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnUserHomeInteractionListener)
        {
            mListener = (OnUserHomeInteractionListener) context;
        } else {
            // Fails at attach time, before the toolbar callback in onResume would be needed.
            throw new RuntimeException(context.toString()
                    + " must implement OnUserHomeInteractionListener");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        mListener = null;
    }

    public interface OnUserHomeInteractionListener
    {
        void onHomeFragmentInitialised(Toolbar toolbar);
    }
}
