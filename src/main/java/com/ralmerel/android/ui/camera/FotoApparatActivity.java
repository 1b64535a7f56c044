/*
 * Runs a full-screen camera screen built on the Fotoapparat library, but only builds the camera in
 * landscape; in portrait it shows just a cancel button. onCreate asks for camera permission, wires
 * the buttons and builds the camera, which onResume starts and onPause stops. takePicture saves
 * the shot to one JPEG in the app's files directory and opens PhotoActivity with this screen's
 * extras plus the file URI. Each flash tap moves to the next FlashMode, and the lens toggle
 * switches between front and back. Several rotation changes call recreate, so onCreate runs again
 * and picks the layout and camera setup for the new orientation.
 */
package com.ralmerel.android.ui.camera;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ralmerel.android.R;

import io.fotoapparat.Fotoapparat;
import io.fotoapparat.configuration.CameraConfiguration;
import io.fotoapparat.configuration.UpdateConfiguration;
import io.fotoapparat.parameter.ScaleType;
import io.fotoapparat.result.BitmapPhoto;
import io.fotoapparat.result.PhotoResult;
import io.fotoapparat.selector.LensPositionSelectorsKt;
import io.fotoapparat.view.CameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import kotlin.jvm.functions.Function1;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER;
import static io.fotoapparat.selector.AspectRatioSelectorsKt.standardRatio;
import static io.fotoapparat.selector.FlashSelectorsKt.autoFlash;
import static io.fotoapparat.selector.FlashSelectorsKt.off;
import static io.fotoapparat.selector.FlashSelectorsKt.on;
import static io.fotoapparat.selector.FlashSelectorsKt.torch;
import static io.fotoapparat.selector.FocusModeSelectorsKt.autoFocus;
import static io.fotoapparat.selector.FocusModeSelectorsKt.continuousFocusPicture;
import static io.fotoapparat.selector.FocusModeSelectorsKt.fixed;
import static io.fotoapparat.selector.PreviewFpsRangeSelectorsKt.highestFps;
import static io.fotoapparat.selector.ResolutionSelectorsKt.highestResolution;
import static io.fotoapparat.selector.SelectorsKt.firstAvailable;
import static io.fotoapparat.selector.SensorSensitivitySelectorsKt.highestSensorSensitivity;

public class FotoApparatActivity extends BasePhotoActivity {

    private static final String TAG = FotoApparatActivity.class.getSimpleName();

    private Button cancelButton;
    private CameraView cameraView;
    private ImageButton changeCameraButton;
    private ImageButton takePictureButton;
    private ImageButton flashButton;

    private Fotoapparat fotoapparat;
    private CameraConfiguration cameraConfiguration;

    /**
     * Current flash setting shown on the button; it starts at AUTO, matching the autoFlash
     * selector that the initial configuration tries first.
     */
    private FlashMode flashMode = FlashMode.AUTO;

    private static final int PERMISSION_REQUEST_CAMERA = 1;

    /**
     * Enabled in onCreate and disabled in onDestroy.
     */
    private OrientationEventListener orientationEventListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        orientationEventListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            // Rotation at creation time; each callback compares against it and then overwrites it.
            int lastRotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

            @Override
            public void onOrientationChanged(int orientation) {
                int rotation = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
                // Recreates only on entering ROTATION_270 from another rotation, or on going from
                // 270 to 90; e.g. 90 to 270 recreates, 270 to 90 recreates, and 0 to 90 does not.
                if (lastRotation != rotation && (rotation == Surface.ROTATION_270 || (lastRotation == Surface.ROTATION_270 && rotation == Surface.ROTATION_90)))
                    recreate();
                lastRotation = rotation;
            }
        };
        orientationEventListener.enable();

        setContentView(R.layout.activity_fotoapparat);

        // Runtime permission exists only from API 23 on. The answer arrives in
        // onRequestPermissionsResult, which recreates the activity when granted, while this
        // onCreate carries on in the meantime.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }

        // In portrait no camera is built and fotoapparat stays null, which is why onResume,
        // onPause and onKeyDown check it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            cancelButton = findViewById(R.id.button_cancel);
            cancelButton.setOnClickListener(v -> {
                finish();
            });

            return;
        }

        cameraView = findViewById(R.id.camera);
        changeCameraButton = findViewById(R.id.button_change_camera);
        takePictureButton = findViewById(R.id.button_take_picture);

        flashButton = findViewById(R.id.button_flash);
        flashButton.setOnClickListener(FotoApparatActivity.this::onFlashClick);

        takePictureButton.setOnClickListener(v -> {
            takePicture();
        });

        // Each firstAvailable picks the first selector the device supports, so focus falls back
        // from continuous to auto to fixed, and flash from auto to torch to off. This
        // configuration is passed only to switchTo below.
        cameraConfiguration = CameraConfiguration.builder()
                .photoResolution(standardRatio(
                        highestResolution()
                ))
                .focusMode(firstAvailable(
                        continuousFocusPicture(),
                        autoFocus(),
                        fixed()
                ))
                .flash(firstAvailable(
                        autoFlash(),
                        torch(),
                        off()
                ))
                .previewFpsRange(highestFps())
                .sensorSensitivity(highestSensorSensitivity())
                .build();

        // The front lens is preferred, falling back to the back lens; CenterCrop fills the view by
        // cropping the preview.
        fotoapparat = Fotoapparat
                .with(this)
                .into(cameraView)
                .previewScaleType(ScaleType.CenterCrop)
                .lensPosition(firstAvailable(
                        LensPositionSelectorsKt.front(),
                        LensPositionSelectorsKt.back()
                ))
                .build();

        boolean frontLensAvailable = fotoapparat.isAvailable(LensPositionSelectorsKt.front());

        // The switch button is shown only when a front lens exists.
        changeCameraButton.setVisibility(frontLensAvailable ? View.VISIBLE : View.GONE);

        if (frontLensAvailable) {
                changeCameraButton.setOnClickListener(new View.OnClickListener() {
                // Starts false because the front lens is opened first when it exists; each click
                // flips it, so the first click goes to the back lens.
                private boolean activeCameraBack = false;

                @Override
                public void onClick(View v) {
                    activeCameraBack = !activeCameraBack;
                    fotoapparat.switchTo(
                            activeCameraBack ?
                                    LensPositionSelectorsKt.back() :
                                    LensPositionSelectorsKt.front(),
                            cameraConfiguration
                    );
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "CONFIG CHANGED: " + newConfig.orientation + " :: " +
            ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());

        // Any configuration change that leaves the display at a rotation other than 270 rebuilds
        // the activity; at 270 the current instance is kept.
        int curRot = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        if (curRot != Surface.ROTATION_270)
            recreate();
    }

    private void takePicture() {
        PhotoResult result = fotoapparat.takePicture();
        // Makes sure the directory exists before the output stream is opened below.
        getFilesDir().mkdirs();
        // The same file is used on every capture, so each new photo overwrites the last;
        // PhotoActivity drops its cached image for this reason.
        final File photo = new File(getFilesDir(), "photo.jpg");
        result
            .toBitmap()
            .transform(bitmapPhoto -> {
                // In reverse landscape the bitmap is turned 180 degrees to match the screen.
                // Rotation 0 is passed because the pixels are already turned.
                if (getScreenOrientation() == SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(180);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(
                            bitmapPhoto.bitmap,
                            0, 0, bitmapPhoto.bitmap.getWidth(), bitmapPhoto.bitmap.getHeight(),
                            matrix, true
                    );
                    return new BitmapPhoto(rotatedBitmap, 0);
                } else {
                    return bitmapPhoto;
                }
            })
            .whenDone(bitmapPhoto -> {
                // A null result means capture failed; nothing is saved and no screen opens.
                if (bitmapPhoto == null) {
                    Log.e("PHOTO", "Couldn't capture photo.");
                    return;
                }

                // On IOException the stack trace is printed and PhotoActivity is not opened.
                try (FileOutputStream out = new FileOutputStream(photo)) {
                    // JPEG quality 95 on a 0 to 100 scale.
                    bitmapPhoto.bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                Intent showPhotoIntent = new Intent(this, PhotoActivity.class);
                // Forwards every extra this screen received, then adds the file URI as a string.
                showPhotoIntent.putExtras(getIntent());
                String photoPath = Uri.fromFile(photo).toString();
                showPhotoIntent.putExtra(PhotoActivity.EXTRA_IMAGE_URI, photoPath);
                startActivity(showPhotoIntent);
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when the activity was built in portrait; see onCreate.
        if (fotoapparat != null) {
            fotoapparat.start();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In portrait no camera is built, so the keys keep their usual meaning.
        if (fotoapparat == null) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            // Both the camera key and volume up take a picture and return true, consuming the key,
            // so volume up does not change the volume here.
            case KeyEvent.KEYCODE_CAMERA:
                //Press camera key
                takePicture();
                break;

            case KeyEvent.KEYCODE_VOLUME_UP:
                takePicture();
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        // Stops the camera before the base pause runs.
        if (fotoapparat != null) {
            fotoapparat.stop();
        }
        super.onPause();
    }

    private void onFlashClick(View v) {
        // Cycles in enum order AUTO, ON, OFF; e.g. OFF has ordinal 2, and (2 + 1) % 3 = 0 gives
        // AUTO.
        FlashMode newFlashMode = FlashMode.values()[(flashMode.ordinal() + 1) % FlashMode.values().length];

        // Set up front to satisfy Java's definite-assignment rule; every case overwrites it.
        Function1 flashSelector = autoFlash();
        switch (newFlashMode) {
            case AUTO:
                flashButton.setImageResource(R.drawable.icon_flash_auto);
                flashSelector = autoFlash();
                break;
            case ON:
                flashButton.setImageResource(R.drawable.icon_flash_on);
                flashSelector = on();
                break;
            case OFF:
                flashButton.setImageResource(R.drawable.icon_flash_off);
                flashSelector = off();
                break;
        }

        flashMode = newFlashMode;

        // Changes only the flash on the running camera and leaves the other settings as built.
        fotoapparat.updateConfiguration(
                UpdateConfiguration.builder()
                    .flash(flashSelector)
                    .build()
            );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the orientation callbacks registered in onCreate.
        orientationEventListener.disable();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CAMERA:
                // An empty result array, as from an interrupted request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    recreate();
                } else {
                    Toast.makeText(this, R.string.camera_permission_request, Toast.LENGTH_LONG).show();
                    finish();
                }
        }

    }

    /**
     * Maps the display rotation to an ActivityInfo orientation constant, first inferring the
     * device's natural orientation from whether the current width and height agree with the
     * rotation; takePicture only checks it for REVERSE_LANDSCAPE.
     */
    private int getScreenOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
            // if the device's natural orientation is landscape or if the device
            // is square:
        } else {
            // E.g. a device whose natural orientation is landscape, at ROTATION_180, yields
            // REVERSE_LANDSCAPE here.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = SCREEN_ORIENTATION_PORTRAIT;
                    break;
                default:
                    Log.e(TAG, "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

    @Override
    protected int[] fullScreenOrientations() {
        return new int[]{SCREEN_ORIENTATION_USER, SCREEN_ORIENTATION_LANDSCAPE};
    }

    /**
     * The declaration order is the cycle order used by onFlashClick.
     */
    enum FlashMode {
        AUTO,
        ON,
        OFF
    }
}
