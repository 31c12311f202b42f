/*
 * Runs as a short-lived screen. On first creation it opens the system chooser for any image,
 * decodes what comes back, centre-crops and scales it, then returns the Bitmap in the result
 * intent and finishes. Each failure path ends in RESULT_CANCELED.
 */
package com.landario.mycampuz;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;

/**
 * Lets the user pick an image through the system chooser, crops it to the ratio
 * setCustomRatioa:setCustomRatiob, scales it to width x hight and returns the Bitmap as "imageUri".
 */
public class ImagePickerActivity extends AppCompatActivity {
    private static final int PICK_IMAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on first creation, so a recreated activity waits for the pending chooser
        // result instead of opening a second chooser.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            startActivityForResult(Intent.createChooser(pick, "Select image"), PICK_IMAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap picked = null;
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                picked = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                picked = null;
            }
        }
        // A cancel, missing data, an unreadable stream or bytes that BitmapFactory cannot decode
        // (it returns null) all end up here.
        if (picked == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("imageUri", cropAndScale(picked));
            setResult(RESULT_OK, result);
        }
        finish();
    }

    private Bitmap cropAndScale(Bitmap source) {
        Intent in = getIntent();
        int ratioA = in.getIntExtra("setCustomRatioa", source.getWidth());
        int ratioB = in.getIntExtra("setCustomRatiob", source.getHeight());
        int cropWidth = source.getWidth();
        // Integer math fits the full width first. For a 400x300 image with ratio 8:9 this asks for
        // 450 rows, which is too tall, so the height becomes 300 and the width 300*8/9 = 266,
        // centred at x = 67. With no ratio extras the ratio equals the image's own size, so
        // nothing is cut, and missing width or hight extras keep the cropped size.
        int cropHeight = cropWidth * ratioB / ratioA;
        if (cropHeight > source.getHeight()) {
            cropHeight = source.getHeight();
            cropWidth = cropHeight * ratioA / ratioB;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, in.getIntExtra("width", cropWidth), in.getIntExtra("hight", cropHeight), true);
    }
}
