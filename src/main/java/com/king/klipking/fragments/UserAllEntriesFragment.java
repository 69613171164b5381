/*
 * Lists the logged-in user's posts from the all_posts endpoint in a paged RecyclerView. Rows are
 * held in two places: the local entries list that backs UserHomeAdapter, and the static
 * DataHolder.allEntries, and every successful page is appended to both. onResume loads page 1
 * while the list is empty and reloads from scratch when HomeFragment.filterAppliedAll is set.
 * Otherwise, if DataHolder.ALL_ENTRIES_SELECTED_POS is set, it refills from the shared copy and
 * scrolls to that row. Swipe-to-refresh calls updateList, and scrolling calls getEntries with the
 * scroll listener's page. The response callbacks use the progress bar, refresh layout and empty
 * view without null checks, so they rely on onViewCreated having found those views.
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

public class UserAllEntriesFragment extends Fragment {

    RecyclerView recyclerView;

    SwipeRefreshLayout swipeRefreshLayout;

    EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener;

    private ProgressBar loadingProgressBar;

    /**
     * Passed to the adapter by reference, so it is changed in place, followed by
     * notifyDataSetChanged, and never reassigned.
     */
    List<Posts> entries = new ArrayList<>();
    UserHomeAdapter adapter;

    View noView;


    public static UserAllEntriesFragment newInstance() {
        return new UserAllEntriesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate, when the fragment is attached, so getActivity() gives the adapter its
        // host activity.
        adapter = new UserHomeAdapter(entries, getActivity(), UserHomeAdapter.ALL);
        // Turns on options-menu handling, although onCreateOptionsMenu only calls super.
        setHasOptionsMenu(true);
        // Each new instance starts with both lists empty and no selected row, so the shared copy
        // and the adapter copy begin in step and onResume loads page 1 once.
        DataHolder.allEntries.clear();
        DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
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

        // Checked after the page-1 request above. When the filter flag is set, updateList clears
        // both lists and requests page 1 again.
        if (HomeFragment.filterAppliedAll) {
            updateList();
        } else if (DataHolder.ALL_ENTRIES_SELECTED_POS > -1) {
            entries.clear();
            adapter.notifyDataSetChanged();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    entries.addAll(DataHolder.allEntries);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(DataHolder.ALL_ENTRIES_SELECTED_POS);
                    DataHolder.ALL_ENTRIES_SELECTED_POS = -1;
                }
            }, 200);
        }

    }

    public void updateList() {
        // Clears the flag first, so the next onResume does not trigger another reload.
        HomeFragment.filterAppliedAll = false;

        try {
            // Empties both lists together so they stay in step. The adapter is notified before the
            // request, so old rows disappear at once instead of waiting for the response.
            DataHolder.allEntries.clear();
            entries.clear();
            adapter.notifyDataSetChanged();
            getEntries(1);
            // Resets the scroll listener together with the cleared list, so later onLoadMore calls
            // start again alongside the new page 1.
            endlessRecyclerViewScrollListener.resetState();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycler_all_entries);

        // The same layout manager is also handed to the endless scroll listener below.
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        loadingProgressBar = view.findViewById(R.id.loading);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        // The empty view reflects the shared list at view creation: it is visible with 0 rows and
        // hidden otherwise. The null check allows a layout that has no no_view.
        noView = view.findViewById(R.id.no_view);
        if (noView != null) {
            if (DataHolder.allEntries.size() == 0) {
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

        // Forwards the page number that the listener supplies. A JSONException while building the
        // request body is only printed, and no request is sent.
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
     * Posts user_id and page, wrapped in ServiceRequest and AppRequest, as a JSON body. Needs an
     * attached activity and a logged-in user. When offline it only hides the spinner, stops the
     * refresh indicator, updates the empty view and shows the internet error.
     */
    private void getEntries(final int page) throws JSONException {

        // Needs getActivity() to be non-null here. The connectivity check uses the application
        // context.
        if (Helper.isInternetAvailable(getActivity().getApplicationContext())) {
            final Gson gson = new Gson();
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("user_id", Helper.getUser(getActivity()).getUserId());
            // The page is sent as a string, so page 3 becomes "3".
            hashMap.put("page", "" + page);
            serviceRequest.setParams(hashMap);

            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            // The Gson output of AppRequest is parsed back into a JSONObject because the request
            // builder takes a JSONObject body. A parse failure throws JSONException to the caller.
            JSONObject requestBody = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();
            // doNotCacheResponse and getResponseOnlyFromNetwork make every page come from the
            // server rather than a cached copy.
            AndroidNetworking.post("https://api.sample.example/kk/appapi/all_posts")
                    .addJSONObjectBody(requestBody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .setPriority(Priority.HIGH)
                    .build().getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                @Override
                public void onResponse(Response response, JSONObject object) {
                    // The spinner and refresh indicator are stopped on every response, before
                    // success is checked.
                    loadingProgressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        // Only success == 1 appends rows. Any other value leaves both lists and
                        // the empty view unchanged. A missing "success" or "entries" key throws
                        // JSONException, which is caught below.
                        if (object.getInt("success") == 1) {
                            JSONArray jsonArray = object.getJSONArray("entries");
                            // TypeToken keeps the generic ArrayList<Posts> type, which Gson needs
                            // to build Posts objects instead of plain maps.
                            Type type = new TypeToken<ArrayList<Posts>>() {}.getType();
                            ArrayList<Posts> temp = gson.fromJson(jsonArray.toString(), type);
                            // The same page is appended to both lists so that the shared copy,
                            // which onResume restores from, matches the adapter's rows.
                            DataHolder.allEntries.addAll(temp);
                            entries.addAll(temp);
                            adapter.notifyDataSetChanged();

                            if (DataHolder.allEntries.size() == 0) {
                                noView.setVisibility(View.VISIBLE);
                            } else {
                                noView.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // On malformed JSON nothing is appended, but the empty view is still set
                        // from the shared count.
                        e.printStackTrace();

                        if (DataHolder.allEntries.size() == 0) {
                            noView.setVisibility(View.VISIBLE);
                        } else {
                            noView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onError(ANError anError) {
                    // On a network or HTTP error, the indicators stop and the empty view is
                    // updated. The internet error is then shown, and the error body, detail and
                    // code are logged.
                    loadingProgressBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);

                    if (DataHolder.allEntries.size() == 0) {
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
            // View fields are null until onViewCreated. swipeRefreshLayout is assumed to be
            // present whenever the progress bar is.
            if (loadingProgressBar != null) {
                loadingProgressBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }

            if (noView != null) {
                if (DataHolder.allEntries.size() == 0) {
                    noView.setVisibility(View.VISIBLE);
                } else {
                    noView.setVisibility(View.GONE);
                }
            }

            Helper.showInternetError(getActivity());
        }
    }

}
