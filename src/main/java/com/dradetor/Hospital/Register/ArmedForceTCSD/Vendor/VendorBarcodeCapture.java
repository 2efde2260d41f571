/*
 * Gets the camera permission, hands a file Uri to the camera app, and decodes the saved picture
 * with the Play services barcode detector. The picture field is the one piece of shared state:
 * onCreate sets it, takePicture passes it out through FileProvider, and onActivityResult reads it
 * and then deletes it. The activity finishes after one attempt whatever the outcome.
 */
package com.dradetor.Hospital.Register.ArmedForceTCSD.Vendor;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.File;

/**
 * Barcode scanner for Vendor and VendorDeviceList: takes a picture with the device's camera app
 * (which focuses and lights on its own, so the callers' "AutoFocus"/"UseFlash" extras are not
 * needed) and reads the barcode in it. Answers CommonStatusCodes.SUCCESS with the Barcode under
 * "Barcode"; without data when nothing was read or the picture was cancelled.
 */
public class VendorBarcodeCapture extends CommonFunctionCallBackActivity {
    /**
     * getUriForFile needs a provider declared with this authority whose paths cover the external
     * pictures directory; otherwise it throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.dradetor.Hospital.Register.ArmedForceTCSD.fileprovider";
    private File picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The path is set before the saved-state check so a recreated activity still knows where
        // the camera app wrote.
        picture = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "VendorBarcode.jpg");
        // Saved state means the activity was recreated while the camera app or permission dialog
        // was open, so no second capture is started.
        if (savedInstanceState != null) {
            return;
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 5013);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the dialog is dismissed, counts as a denial. The activity
        // then finishes with the default RESULT_CANCELED.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        } else {
            finish();
        }
    }

    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, picture));
        // Lets the camera app write into the FileProvider Uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, 5013);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // decodeFile returns null when the file is missing or is not an image, which skips
        // detection.
        Bitmap bitmap = resultCode == RESULT_OK ? BitmapFactory.decodeFile(picture.getPath()) : null;
        if (bitmap != null) {
            BarcodeDetector detector = new BarcodeDetector.Builder(this).build();
            SparseArray<Barcode> barcodes = detector.detect(new Frame.Builder().setBitmap(bitmap).build());
            // Each picture gets its own detector, so it is released as soon as the one frame is
            // processed.
            detector.release();
            if (barcodes.size() > 0) {
                // When several barcodes are found, only the first entry of the SparseArray is
                // returned.
                setResult(CommonStatusCodes.SUCCESS, new Intent().putExtra("Barcode", barcodes.valueAt(0)));
            }
        }
        // The file is deleted on every path, so the fixed file name starts empty on the next scan.
        picture.delete();
        finish();
    }
}
