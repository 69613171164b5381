/*
 * Lists posts for the logged-in user from the following_posts endpoint in a paged RecyclerView.
 * Rows are kept in two places: the local entries list that backs UserHomeAdapter in FOLLOWING
 * mode, and the static DataHolder.followingEntries, and both grow by the same page on each
 * successful response. onResume fetches page 1 while the list is empty and reloads from scratch
 * when HomeFragment.filterAppliedFollowing is set. Otherwise, if
 * DataHolder.FOLLOWING_ENTRIES_SELECTED_POS is set, it restores the shared copy and scrolls to
 * that row. Pull-to-refresh goes through updateList, and scrolling toward the end requests the
 * listener's next page. The response callbacks touch the progress bar, refresh layout and empty
 * view without null checks, so they depend on onViewCreated having set them.
 */
package com.king.klipking.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.king.klipking.R;
import com.king.klipking.adapters.UserHomeAdapter;
import com.king.klipking.helpers.DataHolder;
import com.king.klipking.helpers.EndlessRecyclerViewScrollListener;
import com.king.klipking.helpers.Helper;
import com.king.klipking.helpers.WrapContentLinearLayoutManager;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.Posts;
import com.king.klipking.models.ServiceRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFollowingEntriesFragment extends Fragment {

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;
    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    private ProgressBar loadingProgressBar;

    /**
     * Handed to the adapter by reference, so every change is made in place and followed by
     * notifyDataSetChanged.
     */
    List<Posts> entries = new ArrayList<>();

    UserHomeAdapter adapter;

    View noView;


    public static UserFollowingEntriesFragment newInstance() {
        return new UserFollowingEntriesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, when getActivity() already returns the host activity.
        adapter = new UserHomeAdapter(entries, getActivity(), UserHomeAdapter.FOLLOWING);
        // Turns on options-menu handling, while onCreateOptionsMenu only calls super.
        setHasOptionsMenu(true);
        // A new instance starts with both the shared and local lists empty and no selected row.
        DataHolder.followingEntries.clear();
        DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
        entries.clear();

    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_home, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Page 1 is requested on a resume only while no rows are loaded, so rows that are
            // already listed are not appended a second time.
            if (entries.isEmpty()) {
                getEntries(1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Checked after the page-1 request above. A set filter flag makes updateList clear
        // everything and request page 1 again.
        if (HomeFragment.filterAppliedFollowing) {
            updateList();
        } else if (DataHolder.FOLLOWING_ENTRIES_SELECTED_POS > -1) {
            entries.clear();
            adapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    entries.addAll(DataHolder.followingEntries);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(DataHolder.FOLLOWING_ENTRIES_SELECTED_POS);
                    DataHolder.FOLLOWING_ENTRIES_SELECTED_POS = -1;
                }
            }, 200);
        }

    }

    /**
     * Clears the flag, empties both lists and the adapter, fetches page 1 and restarts the page
     * count of the endless listener.
     */
    public void updateList() {
        // Clearing the flag before reloading keeps the following onResume from reloading a second
        // time.
        HomeFragment.filterAppliedFollowing = false;

        try {
            DataHolder.followingEntries.clear();
            entries.clear();
            // Notifying before the request removes the old rows from the screen right away.
            adapter.notifyDataSetChanged();
            getEntries(1);
            endlessRecyclerViewScrollListener.resetState();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_all_entries);

        // This layout manager is also passed to the endless scroll listener created below.
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        loadingProgressBar = view.findViewById(R.id.loading);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // Shows the empty view when the shared list has 0 rows at view creation and hides it
        // otherwise. It is skipped if the layout has no no_view.
        noView = view.findViewById(R.id.no_view);
        if (noView != null) {
            if (DataHolder.followingEntries.size() == 0) {
                noView.setVisibility(View.VISIBLE);
            } else {
                noView.setVisibility(View.GONE);
            }
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateList();
            }
        });

        // Requests whatever page number the listener passes. A JSONException while building the
        // body is printed, and nothing is sent.
        endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                try {
                    getEntries(page);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        recyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

    }

    /**
     * Posts user_id and page, wrapped in ServiceRequest and AppRequest, to the following_posts
     * endpoint. Needs an attached activity and a logged-in user. Offline, it hides the spinner,
     * stops the refresh indicator, updates the empty view and shows the internet error.
     */
    private void getEntries(final int page) throws JSONException {

        // getActivity() must be non-null, since it is used for the connectivity check and for the
        // user lookup.
        if (Helper.isInternetAvailable(getActivity().getApplicationContext())) {
            final Gson gson = new Gson();

            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Helper.getUser(getActivity()).getUserId());
            // The page number goes out as text, so page 2 is sent as "2".
            hashMap.put("page", "" + page);
            serviceRequest.setParams(hashMap);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            // AppRequest is serialized with Gson and parsed back into a JSONObject for
            // addJSONObjectBody. A parse failure propagates as JSONException.
            JSONObject requestBody = new JSONObject(gson.toJson(appRequest));

            // Logs the request body at debug level under the tag FollowingEntries before sending.
            Log.d("FollowingEntries", requestBody.toString());

            AndroidNetworking.enableLogging();
            // Caching is disabled and only network responses are accepted, so every page reflects
            // the server's current data.
            AndroidNetworking.post("https://api.sample.example/kk/appapi/following_posts")
                    .addJSONObjectBody(requestBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject object) {
                    // The spinner and refresh indicator stop on every response, whether or not it
                    // reports success.
                    loadingProgressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        // Rows are appended only when success equals 1, and any other value
                        // changes nothing. A missing key throws JSONException, which the catch
                        // handles.
                        if (object.getInt("success") == 1) {
                            JSONArray jsonArray = object.getJSONArray("entries");
                            // TypeToken keeps the element type, so Gson builds Posts objects for
                            // the list.
                            Type type = new TypeToken<ArrayList<Posts>>() {}.getType();
                            ArrayList<Posts> temp = gson.fromJson(jsonArray.toString(), type);

                            // The page is added to both lists in the same order, so the shared
                            // copy that onResume restores from matches the adapter.
                            DataHolder.followingEntries.addAll(temp);
                            entries.addAll(temp);
                            adapter.notifyDataSetChanged();

                            if (DataHolder.followingEntries.size() == 0) {
                                noView.setVisibility(View.VISIBLE);
                            } else {
                                noView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON appends nothing, but the empty view is still updated from
                        // the shared count.
                        e.printStackTrace();

                        if (DataHolder.followingEntries.size() == 0) {
                            noView.setVisibility(View.VISIBLE);
                        } else {
                            noView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // On a request failure, the indicators stop and the empty view is updated. The
                    // internet error is shown, and the error body, detail and code are logged.
                    loadingProgressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    if (DataHolder.followingEntries.size() == 0) {
                        noView.setVisibility(View.VISIBLE);
                    } else {
                        noView.setVisibility(View.GONE);
                    }

                    Helper.showInternetError(getActivity());
                    Log.e("ERROR", "" + anError.getErrorBody());
                    Log.e("ERROR", "" + anError.getErrorDetail());
                    Log.e("ERROR", "" + anError.getErrorCode());
                }
            });
        } else {
            // Views are null before onViewCreated. swipeRefreshLayout is only touched when the
            // progress bar was found.
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            if (noView != null) {
                if (DataHolder.followingEntries.size() == 0) {
                    noView.setVisibility(View.VISIBLE);
                } else {
                    noView.setVisibility(View.GONE);
                }
            }

            Helper.showInternetError(getActivity());
        }
    }
}
