/*
 * Lets the user pick a photo from the camera or the gallery, corrects its EXIF rotation, sends it
 * through a crop screen and reports the cropped file's URI to a listener. onAddPhotoClicked shows
 * the choice, and the PermissionHandler then calls back permissionGranted, permissionDenied or
 * rationaleShouldBeShown. A granted permission launches the camera or gallery intent. The host
 * activity must forward its onActivityResult here: the capture or pick result goes through
 * prepareToRotate into the crop intent, and the crop result triggers onComplete. The intermediate
 * images are stored as not_cropped.png and cropped.png in one directory under the app's files dir
 * and shared through the com.belnonix FileProvider authority.
 */
package com.belnonix.utils.network;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.android.camera.CropImageIntentBuilder;
import com.belnonix.R;
import com.belnonix.model.results.UriResult;
import com.belnonix.utils.PermissionCallback;
import com.belnonix.utils.PermissionHandler;
import com.karumi.dexter.PermissionToken;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.welrovia.vautils.interfaces.OnSimpleCompleteListener;

import roboguice.RoboGuice;
import roboguice.inject.InjectResource;

public class ImagePicker implements PermissionCallback {

    public static final String PICK_COMPLETE = "PickComplete";
    public static final String PICK_ERROR = "PickError";

    public static final int DEFAULT_BITMAP_ROTATION = 0;

    /**
     * These match the positions of the two dialog items built in onAddPhotoClicked.
     */
    private static final int ACTION_CAMERA_CHOSE = 0;
    private static final int ACTION_GALLERY_CHOSE = 1;

    /**
     * Request codes for startActivityForResult. onOkCode recognises only these three.
     */
    private static final int PHOTO_IMAGE_BROWSE_REQUEST = 4;
    private static final int PHOTO_CAMERA_REQUEST = 5;
    private static final int REQUEST_CROP_PICTURE = 12;

    private final Activity activity;
    private final OnSimpleCompleteListener handlers;

    /**
     * Filled by RoboGuice when the constructor calls injectMembers.
     */
    @InjectResource(R.string.take_a_photo)
    protected String takePhoto;
    @InjectResource(R.string.choose_from_gallery)
    protected String chooseFromGallery;
    private final PermissionHandler permissionHandler;


    public ImagePicker(final Activity activity, final OnSimpleCompleteListener handlers, final PermissionHandler permissionHandler) {
        this.activity = activity;
        this.handlers = handlers;
        this.permissionHandler = permissionHandler;
        // Must run before onAddPhotoClicked, which reads the injected labels.
        RoboGuice.injectMembers(activity, this);
    }

    public void onAddPhotoClicked() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(new String[]{takePhoto,
                        chooseFromGallery
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // which is the index of the tapped item. Each choice first asks for the
                        // permission it needs, and the action itself starts only in
                        // permissionGranted.
                        switch (which) {
                            case ACTION_CAMERA_CHOSE:
                                permissionHandler.handlePermission(Manifest.permission.CAMERA, ImagePicker.this);
                                break;
                            case ACTION_GALLERY_CHOSE:
                                permissionHandler.handlePermission(Manifest.permission.READ_EXTERNAL_STORAGE, ImagePicker.this);
                                break;
                        }
                    }
                }
        );
        builder.setCancelable(true);
        // Tapping outside or pressing back dismisses the dialog without any callback to the
        // listener.
        builder.show().setCanceledOnTouchOutside(true);
    }

    private void onTakePhoto() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full image to not_cropped.png through FileProvider. The authority
        // "com.belnonix" and the images/cached path must match the provider declared for the app,
        // or getUriForFile throws.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getOutputImageFileUri(activity));
        // The result returns under PHOTO_CAMERA_REQUEST.
        activity.startActivityForResult(intent, PHOTO_CAMERA_REQUEST);
    }

    private String getTempDirectoryPath(final Context context) {
        final File cache;
        // Both temporary images are kept in images/cached under the internal files dir, which is
        // created on first use. The names are fixed, so each new pick overwrites the previous
        // files.
        cache = new File(context.getFilesDir(), "images/cached");

        if (!cache.exists())
            cache.mkdirs();
        return cache.getAbsolutePath();
    }

    public Uri getOutputImageFileUri(final Context context) {
        return FileProvider.getUriForFile(context, "com.belnonix", new File(getTempDirectoryPath(context), "not_cropped.png"));
    }

    private Uri getCroppedImageOutputUri(final Context context) {
        return FileProvider.getUriForFile(context, "com.belnonix", new File(getTempDirectoryPath(context), "cropped.png"));
    }

    private void onChooseFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // ACTION_PICK with an image MIME type returns the chosen image's URI in the result data.
        activity.startActivityForResult(intent, PHOTO_IMAGE_BROWSE_REQUEST);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code other than RESULT_CANCELED is processed, not only RESULT_OK. The return
        // value tells the host whether one of this class's request codes was consumed. A
        // cancellation returns false even for these codes, and no listener callback follows.
        switch (resultCode) {
            case Activity.RESULT_OK:
                return onOkCode(requestCode, data);
            case Activity.RESULT_CANCELED:
                return false;
            default:
                return onOkCode(requestCode, data);
        }
    }

    private boolean onOkCode(int requestCode, Intent data) {
        switch (requestCode) {
            // Camera and gallery results share one path. The gallery supplies a content URI in
            // data, while the camera writes to the EXTRA_OUTPUT file and may return no data.
            case PHOTO_CAMERA_REQUEST:
                onCameraCapture(data);
                return true;
            case PHOTO_IMAGE_BROWSE_REQUEST:
                onCameraCapture(data);
                return true;
            case REQUEST_CROP_PICTURE:
                onCropCompleted(data);
                return true;
            default:
                return false;
        }
    }

    private void onCameraCapture(final Intent data) {
        // A null intent or a missing data URI means the image is in not_cropped.png.
        onCameraCapture(data != null ? data.getData() : null);
    }

    private void onCameraCapture(final Uri result) {
        final Uri outputUri;
        outputUri = getCroppedImageOutputUri(activity);
        final Intent i;
        i = new Intent();
        i.setType("image/*");
        i.setAction(Intent.ACTION_GET_CONTENT);


        Uri imageFile;
        if (result == null) {
            imageFile = getOutputImageFileUri(activity);
        } else {
            imageFile = result;
        }

        // The crop output is cropped.png. The source is the URI after any EXIF rotation, which can
        // be not_cropped.png even for a gallery pick.
        CropImageIntentBuilder cropImage = new CropImageIntentBuilder(0, 0, outputUri);
        cropImage.setSourceImage(prepareToRotate(imageFile));
        // The crop result comes back under REQUEST_CROP_PICTURE and reaches onCropCompleted.
        activity.startActivityForResult(cropImage.getIntent(activity), REQUEST_CROP_PICTURE);
    }

    private void onCropCompleted(final Intent data) {
        // A crop that returns no intent ends silently, with neither onComplete nor onError.
        if (data == null)
            return;
        try {
            // The reported URI is always the fixed cropped.png location; the contents of the
            // intent are not read.
            final Uri outputUri = getCroppedImageOutputUri(activity);
            handlers.onComplete(new UriResult(PICK_COMPLETE, outputUri));
        } catch (Error e) {
            handlers.onError(PICK_ERROR, new Exception(e.toString()));
            e.printStackTrace();
            Log.e("BelnoNix", e.toString());
        }
    }

    @Override
    public void permissionGranted(String permissionName) {
        // Only the two permissions requested in onAddPhotoClicked are expected; any other name
        // throws.
        switch (permissionName) {
            case Manifest.permission.CAMERA:
                onTakePhoto();
                break;

            case Manifest.permission.READ_EXTERNAL_STORAGE:
                onChooseFromGallery();
                break;
            default:
                throw new IllegalArgumentException("Invalid argument type");
        }
    }

    @Override
    public void permissionDenied(String permissionName, boolean permanentlyDenied) {
        // The same dialog is shown whether or not the denial is permanent. Nothing else happens,
        // and the listener is not called.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.image_picker_permission_denied_title)
                .setMessage(providePermissionDeniedMessage(permissionName))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void rationaleShouldBeShown(String permissionName, final PermissionToken permissionToken) {
        // The dialog cannot be dismissed by back or by tapping outside, so the permission token is
        // always resolved: continued on yes and cancelled on no.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.image_picker_rationale_title)
                .setMessage(provideRationaleMessage(permissionName))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        permissionToken.continuePermissionRequest();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        permissionToken.cancelPermissionRequest();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onError() {
        // The failure is only logged; neither the user nor the listener is told.
        Log.e(ImagePicker.class.getSimpleName(), "Error in handling of permission");
    }

    private String provideRationaleMessage(String permissionName) {
        switch (permissionName) {
            case Manifest.permission.CAMERA:
                return activity.getString(R.string.image_picker_rationale_message_camera);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return activity.getString(R.string.image_picker_rationale_message_storage);
            default:
                throw new IllegalArgumentException("Invalid permission name");
        }
    }

    private String providePermissionDeniedMessage(String permissionName) {
        switch (permissionName) {
            case Manifest.permission.CAMERA:
                return activity.getString(R.string.image_picker_permission_denied_camera);
            case Manifest.permission.READ_EXTERNAL_STORAGE:
                return activity.getString(R.string.image_picker_permission_denied_storage);
            default:
                throw new IllegalArgumentException("Invalid permission name");
        }
    }


    private Uri prepareToRotate(Uri uri) {

        // try-with-resources closes the stream, which is opened only to read the EXIF data.
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            ExifInterface exif = new ExifInterface(in);
            // Only the three pure rotations are handled. Undefined, normal and mirrored
            // orientations return the URI unchanged, as does an IOException.
            int  rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (rotation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return rotateImage(uri, 90);
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return  rotateImage(uri, 180);
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return rotateImage(uri, 270);
                default:
                    return uri;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return uri;
        }
    }


    /**
     * Writes the rotated image over not_cropped.png and returns that URI, or the source URI
     * unchanged on IOException. When the source is that same file, its contents are replaced.
     */
    private Uri rotateImage(Uri uri, float angle) {

        try {
            // The full image is decoded at full resolution, and then a second, rotated copy is
            // made from it.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            Bitmap newBitmap = null;
            Matrix matrix = new Matrix();
            matrix.setRotate(angle);
            // filter set to true smooths the rotated pixels. For 90 and 270 degrees the width and
            // height swap.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            Uri newUri = getOutputImageFileUri(activity);
            OutputStream os = activity.getContentResolver().openOutputStream(newUri);
            // PNG is lossless, so the quality value of 100 has no effect.
            newBitmap.compress(Bitmap.CompressFormat.PNG,100 ,os);
            os.close();
            return newUri;
        } catch (IOException e) {
            e.printStackTrace();
            return uri;
        }
    }
}
