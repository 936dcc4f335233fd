/*
 * Lets a screen get image file paths from the camera or the gallery, optionally passing single
 * images through CropImageActivity, and reports them through CameraHelperCallback. The host must
 * launch each intent it gets in startIntent with the given request code and forward the outcome to
 * onResult, which dispatches on that code. When cropping is on, a single pick or a capture makes a
 * second round trip with REQUEST_CROP. The path being worked on is held in imagePath between
 * launch and result. Each camera target is also recorded in a private SharedPreferences file so
 * processInterruptedCameraPickerTasks can deliver photos whose result never came back.
 */
package com.app.pureple.utils.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.pureple.R;
import com.app.pureple.utils.Utility;
import com.app.pureple.utils.image.CropImageActivity;
import com.app.pureple.utils.image.ImageFilePath;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import lombok.SneakyThrows;

public class CameraHelper {

    /**
     * Request codes handed to startIntent and matched in onResult; the host must return them
     * unchanged.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1;
    private static final int REQUEST_CROP = 2;
    private static final int SELECT_FILE_MULTIPLE = 3;

    private final CameraHelperCallback callback;
    private final Context context;
    private Dialog dialog = null;
    /**
     * Set by cameraIntent before the camera opens and read again when REQUEST_CAMERA returns, so
     * it must hold across that round trip.
     */
    private String imagePath;
    /**
     * Cropping is on by default; turning it off makes single picks and captures report their path
     * directly.
     */
    private boolean isCropping = true;
    /**
     * When true, every crop intent carries the "fromAddPost" extra.
     */
    private boolean is32Ratio = false;
    /**
     * Makes the dialog's gallery option use the multi-pick intent, whose results go to
     * onSuccessMultipleImages.
     */
    private boolean allowMultiple = false;
    public void setCropping(boolean cropping) {
        isCropping = cropping;
    }

    public void set32Ratio(boolean is32Ratio) {
        this.is32Ratio = is32Ratio;
    }

    public void setExtraAllowMultiple(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public CameraHelper(Context context, CameraHelperCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call builds and shows a new bottom-aligned dialog; the camera and gallery options
     * dismiss it after handing off their intent.
     */
    public void initCameraDialog() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(R.layout.dialog_select_photo);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView tvCamera = dialog.findViewById(R.id.tv_camera);
        TextView tvGallery = dialog.findViewById(R.id.tv_gallery);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);

        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraIntent();
                dialog.dismiss();
            }
        });

        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(allowMultiple) {
                    galleryMultipleIntent();
                } else {
                    galleryIntent();
                }
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(view -> dialog.dismiss());
        dialog.create();
        dialog.show();
    }

    public void galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        callback.startIntent(intent, SELECT_FILE);
    }

    public void galleryMultipleIntent() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        callback.startIntent(intent, SELECT_FILE_MULTIPLE);
    }

    /**
     * The path from Utility.createImageFile is recorded as a pending task before the File is
     * returned, so the record exists before the camera app starts.
     */
    private File createImageFile(Context context) throws IOException {
        // Create an image file name
        imagePath = Utility.createImageFile(context);
        putCameraTask(imagePath);

        return new File(imagePath);
    }

    @SneakyThrows
    private void putCameraTask(String imagePath) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("path", imagePath);

        // Keying by the path's hash lets put and remove for the same path reach the same entry;
        // two paths with equal hashes share one entry.
        String key = String.valueOf(imagePath.hashCode());
        getCameraTaskSharedPreferences().edit().putString(key, jsonObject.toString()).apply();
    }

    private void removeCameraTask(String imagePath) {
        String key = String.valueOf(imagePath.hashCode());
        getCameraTaskSharedPreferences().edit().remove(key).apply();
    }

    private static String CAMERA_TASKS_SHARED_PREF = "camera_tasks";

    private SharedPreferences getCameraTaskSharedPreferences() {
        return context.getSharedPreferences(CAMERA_TASKS_SHARED_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Every stored task is removed whether or not it is delivered. Only files the camera actually
     * wrote, with a non-zero length, are reported, since a missing file also has length 0. For
     * example, with two records where one file holds 2048 bytes and the other was never written,
     * one onSuccessImage call is made and both entries are removed.
     */
    @SneakyThrows
    public void processInterruptedCameraPickerTasks() {
        Map<String, ?> map = getCameraTaskSharedPreferences().getAll();
        for (Object o : map.values()) {
            JSONObject jsonObject = new JSONObject((String) o);
            String imagePath = jsonObject.getString("path");
            File imageFile = new File(imagePath);
            if (imageFile.length() > 0) {
                callback.onSuccessImage(imagePath);
            }

            removeCameraTask(imagePath);
        }
    }

    @SneakyThrows
    public void cameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // An IOException from createImageFile escapes unchecked through @SneakyThrows.
            File photoFile = createImageFile(context);
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider" and must match the
                // provider declared for the app.
                Uri imageUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                callback.startIntent(intent, REQUEST_CAMERA);
            }
        }
    }

    @SneakyThrows
    public void onResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_FILE:
                    // Without cropping, the path comes from Utility.getAccurateImage, or from
                    // ImageFilePath.getPath when that gives null; the result is passed on even if
                    // it is null.
                    if (isCropping) {
                        onSelectFromGalleryResult(data);
                    } else {
                        // Get image path from gallery
                        Uri pfpUri = data.getData();
                        String accurateImagePath = Utility.getAccurateImage(context, pfpUri);
                        if (accurateImagePath != null) {
                            imagePath = accurateImagePath;
                        } else {
                            imagePath = ImageFilePath.getPath(context, pfpUri);
                        }
                        callback.onSuccessImage(imagePath);
                    }
                    break;
                case REQUEST_CAMERA:
                    if (isCropping) {
                        onCaptureImageResult();
                    } else {
                        // Without cropping, the pending record is dropped here because the photo
                        // is delivered now.
                        removeCameraTask(imagePath);
                        callback.onSuccessImage(imagePath);
                    }
                    break;
                case REQUEST_CROP:
                    // The crop screen returns its output path in the "imagePath" extra, which
                    // replaces the earlier path.
                    imagePath = data.getStringExtra("imagePath");
                    callback.onSuccessImage(imagePath);
                    break;
                case SELECT_FILE_MULTIPLE:
                    List<String> imagePaths = new ArrayList<>();
                    // A multi-pick returns several items in ClipData and a single item in getData.
                    // Each clip item tries getAccurateImage and then ImageFilePath, and unresolved
                    // items are skipped, so three items with one unresolved give a list of two.
                    if(data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        if(clipData != null) {
                            for (int i = 0; i < clipData.getItemCount(); i++) {
                                ClipData.Item item = clipData.getItemAt(i);
                                Uri uri = item.getUri();
                                String accurateImagePath = Utility.getAccurateImage(context, uri);
                                if (accurateImagePath != null) {
                                    imagePaths.add(accurateImagePath);
                                } else {
                                    String imagePath = ImageFilePath.getPath(context, uri);
                                    if (imagePath != null) {
                                        imagePaths.add(imagePath);
                                    }
                                }
                            }
                        }
                    } else if(data.getData() != null) {
                        // A lone item tries only getAccurateImage here.
                        Uri uri = data.getData();
                        String accurateImagePath = Utility.getAccurateImage(context, uri);
                        if (accurateImagePath != null) {
                            imagePaths.add(accurateImagePath);
                        }
                    }
                    // Last resort: getRealPathFromURI on getData, so the list passed on can still
                    // be empty.
                    if (imagePaths.isEmpty()) {
                        String imagePath = Utility.getRealPathFromURI(context, data.getData());
                        if (imagePath != null) {
                            imagePaths.add(imagePath);
                        }
                    }
                    callback.onSuccessMultipleImages(imagePaths);
                    break;
            }
        } else {
            // A cancelled or failed capture drops its pending record so a later recovery pass
            // skips it.
            if (requestCode == CameraHelper.REQUEST_CAMERA) {
                removeCameraTask(imagePath);
            }
            // Any dialog still held is hidden and released after a non-OK result.
            if (dialog != null) {
                dialog.hide();
                dialog = null;
            }

        }
    }

    private void onCaptureImageResult() {
        // The record is removed before cropping because the capture has returned normally.
        removeCameraTask(imagePath);
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("imagePath", imagePath);

        if(is32Ratio) {
            intent.putExtra("UniqId","fromAddPost");
        }

        callback.startIntent(intent, REQUEST_CROP);
    }

    private void onSelectFromGalleryResult(Intent data) {
        Uri selectedImageUri = data.getData();
        // This path is resolved only through ImageFilePath, unlike the branch without cropping.
        imagePath = ImageFilePath.getPath(context, selectedImageUri);

        // Open the crop screen with the selected image
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.putExtra("imagePath", imagePath);
        if (is32Ratio) {
            intent.putExtra("UniqId", "fromAddPost");
        }

        callback.startIntent(intent, REQUEST_CROP);
    }

    /**
     * startIntent must launch for a result with the given code; onSuccessImage receives single
     * paths from captures, single picks, crops and recovered tasks, and onSuccessMultipleImages
     * receives multi-pick lists.
     */
    public interface CameraHelperCallback {
        void startIntent(Intent intent, int action);
        void onSuccessImage(String imagePath);
        void onSuccessMultipleImages(List<String> imagePaths);
        void onErrorImage(String imagePath);
    }
}
