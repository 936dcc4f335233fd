/*
 * Runs with no layout: onCreate crops, saves and finishes in one go, so a caller that started it
 * for a result gets its answer as soon as this activity is created.
 */
package com.app.pureple.utils.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.app.pureple.utils.Utility;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the centre of the image in extra "imagePath" to a square, or to 3:2 (width:height) when
 * "UniqId" is "fromAddPost", and finishes with the cropped JPEG's path in extra "imagePath".
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that an undecodable image or a failed save finishes with RESULT_CANCELED.
        setResult(RESULT_CANCELED);

        Bitmap source = BitmapFactory.decodeFile(getIntent().getStringExtra("imagePath"));
        if (source != null) {
            float ratio = "fromAddPost".equals(getIntent().getStringExtra("UniqId")) ? 1.5f : 1f;
            // Takes the largest centred box of the ratio that fits. A 300x200 source with ratio 1
            // gives width min(300, 200) = 200, height 200 and left edge 50. A 300x300 source with
            // ratio 1.5 gives width 300, height round(300 / 1.5) = 200 and top edge 50.
            int width = Math.min(source.getWidth(), Math.round(source.getHeight() * ratio));
            int height = Math.min(source.getHeight(), Math.round(width / ratio));
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            try {
                String croppedPath = Utility.createImageFile(this);
                try (FileOutputStream out = new FileOutputStream(croppedPath)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
                setResult(RESULT_OK, new Intent().putExtra("imagePath", croppedPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        finish();
    }
}
