// Stand-in for com.github.dhaval2404:imagepicker's picker screen (not served): asks the gallery (or the camera), then returns the image cropped, scaled and compressed as a JPEG file.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImagePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent ask = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        if (!getIntent().getBooleanExtra(ImagePicker.EXTRA_GALLERY_ONLY, false)) {
            ask = Intent.createChooser(ask, null).putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        }
        startActivityForResult(ask, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any failure here ends as RESULT_CANCELED, whereas the library reports errors with its
        // own ImagePicker.RESULT_ERROR code and an error message extra.
        setResult(RESULT_CANCELED);
        if (resultCode == RESULT_OK && data != null) {
            try {
                File file = save(picked(data));
                setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }

    /** The gallery answers with a Uri, the camera with a small bitmap in the "data" extra. */
    private Bitmap picked(Intent data) throws IOException {
        Bitmap bitmap;
        if (data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        } else {
            bitmap = (Bitmap) data.getParcelableExtra("data");
        }
        if (bitmap == null) {
            throw new IOException("no image picked");
        }
        return bitmap;
    }

    private File save(Bitmap bitmap) throws IOException {
        Intent options = getIntent();
        float cropX = options.getFloatExtra(ImagePicker.EXTRA_CROP_X, 0);
        float cropY = options.getFloatExtra(ImagePicker.EXTRA_CROP_Y, 0);
        // The crop takes the largest centred region of the asked ratio, with no crop screen. The
        // library lets the user choose the region in its uCrop screen.
        if (cropX > 0 && cropY > 0) {
            int width = Math.min(bitmap.getWidth(), Math.round(bitmap.getHeight() * cropX / cropY));
            int height = Math.min(bitmap.getHeight(), Math.round(width * cropY / cropX));
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2,
                    (bitmap.getHeight() - height) / 2, width, height);
        }
        int maxWidth = options.getIntExtra(ImagePicker.EXTRA_MAX_WIDTH, 0);
        int maxHeight = options.getIntExtra(ImagePicker.EXTRA_MAX_HEIGHT, 0);
        if (maxWidth > 0 && maxHeight > 0) {
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                        Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        int maxBytes = options.getIntExtra(ImagePicker.EXTRA_MAX_KB, 0) * 1024;
        ByteArrayOutputStream jpeg;
        int quality = 100;
        do {
            jpeg = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            quality -= 10;
        } while (maxBytes > 0 && jpeg.size() > maxBytes && quality > 0);
        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            jpeg.writeTo(out);
        }
        return file;
    }
}
