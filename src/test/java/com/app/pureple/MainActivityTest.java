/*
 * Drives MainActivity end to end with Robolectric: the photo button's dialog, camera and gallery
 * intents, the crop screen, and photos that reach iv_photo. Native graphics mode makes bitmaps
 * real, so encoded JPEGs decode with their true sizes and crops can be checked by width and
 * height. Picker answers are fed back through answer, which also runs the main looper. takePhoto
 * plays the camera app by writing into the output uri, and crop runs CropImageActivity on the very
 * intent MainActivity started.
 */
package com.app.pureple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.app.pureple.utils.App;
import com.app.pureple.utils.image.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws ReflectiveOperationException {
        // FileProvider keeps the folders it saw first for the whole process; each test has new ones.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is static, so get(null) reads it without an instance; it is cleared before setup
        // builds the activity.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsWithTheAppAndOpensThePhotoDialog() {
        // The application Robolectric created is App itself, and its onCreate has set the static
        // instance.
        assertSame(App.getInstance(), RuntimeEnvironment.getApplication());

        Dialog dialog = openDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Take photo", ((TextView) dialog.findViewById(R.id.tv_camera)).getText().toString());
        assertEquals("Choose from gallery", ((TextView) dialog.findViewById(R.id.tv_gallery)).getText().toString());
        assertEquals("Cancel", ((TextView) dialog.findViewById(R.id.tv_cancel)).getText().toString());
    }

    @Test
    public void dialogStartsCameraOrGalleryOrCloses() {
        openDialog().findViewById(R.id.tv_camera).performClick();
        assertNull("no camera app, nothing to start", shadowOf(activity).getNextStartedActivityForResult());

        installCamera();
        Dialog dialog = openDialog();
        dialog.findViewById(R.id.tv_camera).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output uri is expected to come from the app's FileProvider, which is why the cache
        // reset in start matters.
        assertEquals("com.app.pureple.fileprovider", output.getAuthority());
        assertFalse(dialog.isShowing());

        openDialog().findViewById(R.id.tv_gallery).performClick();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, gallery.getData());
        // By default the gallery pick asks for one image; setExtraAllowMultiple(true) is expected
        // to add EXTRA_ALLOW_MULTIPLE.
        assertFalse(gallery.hasExtra(Intent.EXTRA_ALLOW_MULTIPLE));

        activity.cameraHelper.setExtraAllowMultiple(true);
        openDialog().findViewById(R.id.tv_gallery).performClick();
        gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        assertTrue(gallery.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        dialog = openDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cameraPhotoIsCroppedToSquareOrGivenAsTaken() throws IOException {
        installCamera();
        // A 300x200 photo with cropping on goes through CropImageActivity: width min(300, 200) =
        // 200 and height 200, so 200x200 is shown.
        answer(takePhoto(activity, 300, 200), Activity.RESULT_OK, null);
        crop();
        assertShown(200, 200);

        activity.cameraHelper.setCropping(false);
        answer(takePhoto(activity, 300, 200), Activity.RESULT_OK, null);
        // With cropping off, the result is expected to reach iv_photo directly, at the size taken.
        assertShown(300, 200);
        // A fresh activity runs processInterruptedCameraPickerTasks; after a delivered result it
        // must find nothing to show.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull("delivered photos are not handed over again", shownBitmap(restarted));
    }

    @Test
    public void galleryPhotoIsCroppedOrGivenAsPicked() throws IOException {
        // galleryIntent is called directly rather than through the dialog; the next started intent
        // is the pick.
        activity.cameraHelper.galleryIntent();
        // A file uri goes through the crop just like a camera photo.
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo(300, 200))));
        crop();
        assertShown(200, 200);

        activity.cameraHelper.setCropping(false);
        activity.cameraHelper.galleryIntent();
        // The content uri only has an input stream registered, so showing 120x80 means the image
        // was read through the content resolver, not looked up by path.
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
                new Intent().setData(galleryUri("content://media/external/images/media/7", photo(120, 80))));
        assertShown(120, 80);
    }

    @Test
    public void severalGalleryPhotosReachTheCallback() throws IOException {
        activity.cameraHelper.galleryMultipleIntent();
        Intent picked = new Intent();
        // Two picks arrive in ClipData, one content uri and one file uri; MainActivity shows only
        // the first, so 90x60 is expected.
        picked.setClipData(new ClipData("photos", new String[]{"image/jpeg"},
                new ClipData.Item(galleryUri("content://media/external/images/media/1", photo(90, 60)))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(photo(50, 50))));
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK, picked);
        assertShown(90, 60);

        activity.cameraHelper.galleryMultipleIntent();
        // A single pick comes back in setData rather than ClipData, and is expected to be handled
        // too.
        answer(shadowOf(activity).getNextStartedActivityForResult(), Activity.RESULT_OK,
                new Intent().setData(galleryUri("content://media/external/images/media/2", photo(40, 30))));
        assertShown(40, 30);
    }

    @Test
    public void cropIsSquareOr32AndCancelsOnUnreadableImage() throws IOException {
        installCamera();
        activity.cameraHelper.set32Ratio(true);
        answer(takePhoto(activity, 300, 300), Activity.RESULT_OK, null);
        // peek leaves the crop intent queued, so crop() can still take it.
        Intent cropIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("fromAddPost", cropIntent.getStringExtra("UniqId"));
        crop();
        // Ratio 1.5 on 300x300 gives width min(300, 450) = 300 and height round(300 / 1.5) = 200.
        assertShown(300, 200);

        // The path cannot be decoded, so onCreate finishes at once with the RESULT_CANCELED set
        // before decoding.
        CropImageActivity unreadable = Robolectric.buildActivity(CropImageActivity.class,
                new Intent(activity, CropImageActivity.class).putExtra("imagePath", "/missing.jpg")).create().get();
        assertTrue(unreadable.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(unreadable).getResultCode());
    }

    @Test
    public void photoTakenWhileStoppedArrivesAtNextStartAndCancelledOneIsDropped() throws IOException {
        installCamera();
        // The photo is written but no result is delivered, as when the camera outlives the
        // activity; the test expects the next start to find and show it.
        takePhoto(activity, 64, 48);
        controller.pause().stop().destroy();

        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(64, shownBitmap(restarted).getWidth());

        // A cancelled capture is expected to leave nothing for the following start to show.
        shadowOf(restarted).receiveResult(takePhoto(restarted, 64, 48).intent, Activity.RESULT_CANCELED, null);
        assertNull(shownBitmap(Robolectric.buildActivity(MainActivity.class).setup().get()));
    }

    /**
     * Returns the most recent dialog, which the click just opened.
     */
    private Dialog openDialog() {
        activity.findViewById(R.id.btn_photo).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "CameraActivity";
        // Makes ACTION_IMAGE_CAPTURE resolve, so the helper finds a camera app; the package and
        // class names are arbitrary.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Opens the camera from the dialog and writes a photo through its output uri, as a camera app does. */
    private ShadowActivity.IntentForResult takePhoto(MainActivity screen, int width, int height) throws IOException {
        screen.findViewById(R.id.btn_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // Takes the started intent off the queue, so later getNext calls see only newer ones; the
        // screen parameter lets this work on a restarted activity too.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = screen.getContentResolver().openOutputStream(output)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return camera;
    }

    private File photo(int width, int height) throws IOException {
        // Writes a blank ARGB JPEG of the given size into the cache dir and returns the file, for
        // use as a picked image.
        File file = File.createTempFile("picked", ".jpg", activity.getCacheDir());
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private Uri galleryUri(String uri, File photo) {
        Uri contentUri = Uri.parse(uri);
        // Each call opens a new stream on the file, so the image can be read more than once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(contentUri, () -> {
            try {
                return new FileInputStream(photo);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        return contentUri;
    }

    /** Hands the started activity's answer back to MainActivity, as Android does. */
    private void answer(ShadowActivity.IntentForResult started, int resultCode, Intent data) {
        // Always answers the test's own activity. Idling the main looper lets work posted while
        // handling the result finish before the test checks the screen.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the crop screen that MainActivity started and hands its result back. */
    private void crop() {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), started.intent.getComponent().getClassName());
        // create runs onCreate, which crops and finishes at once, so the result code and intent
        // are ready without idling.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, started.intent).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        answer(started, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
    }

    private void assertShown(int width, int height) {
        Bitmap shown = shownBitmap(activity);
        assertNotNull(shown);
        // Compares one string so that a failure shows both sizes.
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
    }

    private static Bitmap shownBitmap(MainActivity screen) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_photo)).getDrawable();
        // Null when iv_photo has no drawable yet, meaning nothing was shown.
        return drawable == null ? null : drawable.getBitmap();
    }
}
