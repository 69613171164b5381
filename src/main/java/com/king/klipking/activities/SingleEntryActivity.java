/*
 * Plays a single post. The "ENTRY" extra holds a Gson JSON string of a Posts object. Its author
 * name is shown, and its file name is appended to the uploads URL and played in a VideoView as
 * soon as the screen is created.
 */
package com.king.klipking.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.king.klipking.R;
import com.king.klipking.models.Posts;

public class SingleEntryActivity extends AppCompatActivity {

    Posts entry;
    TextView userName;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_entry);

        // The extra must be present, because entry is dereferenced right after decoding.
        entry = new Gson().fromJson(getIntent().getStringExtra("ENTRY"), Posts.class);

        userName = findViewById(R.id.entry_user_name);
        videoView = findViewById(R.id.entry_video);

        userName.setText(entry.getFirstname() + " " + entry.getLastname());
        videoView.setVideoURI(Uri.parse("https://www.app-server.example/uploads/" + entry.getFilename()));
        videoView.start();
    }
}
