/*
 * Screen for uploading a video in two network steps. The button opens a gallery picker limited to
 * MP4 files. The picker's result arrives in onActivityResult, which takes the first path, reads
 * the video's width and height into fields, and passes the file to uploadPic. uploadPic sends the
 * file as multipart and, when the reply has success 1, stores the server's filename in finalName
 * and then calls addEntry. addEntry posts a JSON request with that filename, the user id and the
 * two dimensions. The fields carry state from one step to the next, so addEntry depends on the
 * metadata being read first and on the upload having succeeded.
 */
package com.king.klipking.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.helpers.Helper;
import com.king.klipking.models.AppRequest;
import com.king.klipking.models.ServiceRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPostActivity extends AppCompatActivity {

    Toolbar toolbar;

    AppCompatButton upload_btn;

    /**
     * Filename returned by the upload endpoint. addEntry sends it, not the local path.
     */
    String finalName="";

    private AdView mAdView;

    /**
     * Dimensions as the metadata strings returned by MediaMetadataRetriever. They are sent to the
     * server unchanged, not parsed as numbers.
     */
    String vid_width="";
    String vid_height="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addpost);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Upload Video");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        upload_btn = findViewById(R.id.upload_btn);
        upload_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Building the picker starts it, and the chosen file comes back through
               // onActivityResult under VIDEO_PICKER_REQUEST_CODE.
               new VideoPicker.Builder(AddPostActivity.this)
                        .mode(VideoPicker.Mode.GALLERY)
                        .directory(VideoPicker.Directory.DEFAULT)
                        .extension(VideoPicker.Extension.MP4)
                        .enableDebuggingMode(true)
                        .build();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from other requests and cancelled picks (any result other than RESULT_OK) are
        // ignored.
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == RESULT_OK){
            // The picker returns a list of paths, but only the first one is used, both for
            // metadata and for the upload.
            List<String> mPath = data.getStringArrayListExtra(VideoPicker.EXTRA_VIDEO_PATH);

            Log.d("UPLOADVIDEO",mPath.toString());

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(mPath.get(0));
            vid_height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            vid_width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            File file=new File(mPath.get(0));
            uploadPic(file);
        }
    }

    private void uploadPic(File file) {
        // The connectivity check comes before any dialog or request. When offline, only the
        // internet error is shown.
        if (Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);

            AndroidNetworking.enableLogging();

            // The file goes in the multipart field "filedata". The reply is neither cached nor
            // served from cache.
            AndroidNetworking.upload("https://www.videoshare.example/api/appapi/upload_file")
                    .addMultipartFile("filedata", file)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .setUploadProgressListener(new UploadProgressListener() {
                        @Override
                        public void onProgress(long bytesUploaded, long totalBytes) {
                            // Multiplying by 100 before dividing keeps the integer math
                            // meaningful. For example, 5,000,000 of 20,000,000 bytes gives
                            // 500,000,000 / 20,000,000 = 25, whereas dividing first would give 0
                            // until the upload finished.
                            Helper.percentProgressDialog((int)(bytesUploaded * 100 / totalBytes));
                        }
                    })
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS",okHttpResponse.headers().toString());
                            try {
                                // getInt throws JSONException when "success" is missing or not
                                // numeric. The catch below handles that like a failed reply,
                                // hiding the dialog and showing the generic error.
                                if (response.getInt("success") == 1) {

                                    finalName = response.getString("filename");

                                    Log.d("UPLOAD",finalName+"");

                                    // The second request is chained from inside the first
                                    // request's success callback, so it only runs once the server
                                    // has returned a filename.
                                    addEntry();

                                    Helper.hideProgressDialog();

                                    Toast.makeText(AddPostActivity.this,"Video upload complete!",Toast.LENGTH_SHORT).show();

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Every transport or HTTP failure, whatever its code, is shown to the
                            // user as an internet error. The details only go to the log.
                            Log.e("ERROR","" + anError.getErrorBody());
                            Log.e("ERROR",anError.getErrorDetail());
                            Log.e("ERROR",anError.getErrorCode()+"");

                            Helper.hideProgressDialog();
                            Helper.showInternetError(AddPostActivity.this);
                        }
                    });
        }else{
            Helper.showInternetError(this);
        }
    }

    /**
     * JSONException comes from parsing the Gson output into a JSONObject. uploadPic calls this
     * inside its try, so a parse failure ends in the same error alert.
     */
    private void addEntry() throws JSONException {

        if (Helper.isInternetAvailable(this)) {
            Helper.showProgressDialog(this);

            // The params map is wrapped in ServiceRequest and then AppRequest, serialized with
            // Gson and re-parsed into a JSONObject. The body's shape therefore follows those model
            // classes' fields.
            ServiceRequest serviceRequest = new ServiceRequest();
            HashMap<String, String> params = new HashMap<>();
            params.put("filename",finalName);
            // The user id comes from the user stored by Helper for this context.
            params.put("user_id",Helper.getUser(this).getUserId());
            params.put("vid_width",vid_width);
            params.put("vid_height",vid_height);
            serviceRequest.setParams(params);
            AppRequest appRequest = new AppRequest();
            appRequest.setServiceRequest(serviceRequest);

            Gson gson = new Gson();
            JSONObject jsonbody = new JSONObject(gson.toJson(appRequest));

            AndroidNetworking.enableLogging();

            AndroidNetworking.post("https://www.videoshare.example/api/appapi/add_entry")
                    .addJSONObjectBody(jsonbody)
                    .doNotCacheResponse()
                    .getResponseOnlyFromNetwork()
                    .build()
                    .getAsOkHttpResponseAndJSONObject(new OkHttpResponseAndJSONObjectRequestListener() {
                        @Override
                        public void onResponse(Response okHttpResponse, JSONObject response) {
                            Log.w("HEADERS",okHttpResponse.headers().toString());
                            try {
                                if (response.getInt("success") == 1) {

                                    Helper.hideProgressDialog();

                                    // The value is read but not kept. Its only effect is that a
                                    // success reply without "post_id" throws and ends in the catch
                                    // branch's error alert.
                                    response.getString("post_id");

                                } else {
                                    Helper.hideProgressDialog();
                                    Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Helper.hideProgressDialog();
                                Helper.showErrorAlertWithMessage(getString(R.string.error), AddPostActivity.this);
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            Log.e("ERROR","" + anError.getErrorBody());
                            Log.e("ERROR",anError.getErrorDetail());
                            Log.e("ERROR",anError.getErrorCode()+"");

                            Helper.hideProgressDialog();
                            Helper.showInternetError(AddPostActivity.this);
                        }
                    });
        }else{
            Helper.showInternetError(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves exactly like the back button. All other items go to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }
}
