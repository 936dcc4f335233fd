/*
 * Shows a photo the user takes or picks. onCreate wires a CameraHelper that reports back through
 * the callback methods here, and also a BillingHelper, and the button opens the helper's photo
 * dialog. The helper launches pickers through startIntent. Their answers come back via
 * onActivityResult into cameraHelper.onResult, and a delivered image path ends in onSuccessImage,
 * which decodes it into iv_photo.
 */
package com.app.pureple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.pureple.utils.helper.BillingHelper;
import com.app.pureple.utils.helper.CameraHelper;

import java.util.List;

public class MainActivity extends Activity implements CameraHelper.CameraHelperCallback {

    CameraHelper cameraHelper;
    BillingHelper billingHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        cameraHelper = new CameraHelper(this, this);
        billingHelper = new BillingHelper(this);
        // Runs after setContentView, so if it hands over a photo from an earlier, interrupted
        // session, onSuccessImage can already find iv_photo.
        cameraHelper.processInterruptedCameraPickerTasks();
        findViewById(R.id.btn_photo).setOnClickListener(v -> cameraHelper.initCameraDialog());
    }

    @Override
    public void startIntent(Intent intent, int action) {
        startActivityForResult(intent, action);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        cameraHelper.onResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccessImage(String imagePath) {
        ImageView imageView = findViewById(R.id.iv_photo);
        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    }

    @Override
    public void onSuccessMultipleImages(List<String> imagePaths) {
        // Only the first path is shown; an empty list leaves the current image as it is.
        if (!imagePaths.isEmpty()) {
            onSuccessImage(imagePaths.get(0));
        }
    }

    @Override
    public void onErrorImage(String imagePath) {
        Toast.makeText(this, R.string.image_error, Toast.LENGTH_SHORT).show();
    }
}
