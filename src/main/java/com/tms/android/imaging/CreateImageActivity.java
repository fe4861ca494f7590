package com.tms.android.imaging;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.tms.android.R;
import com.tms.android.lib.TmsResponse;
import com.tms.android.lib.Util;
import com.tms.android.lib.WebServiceQuery;
import com.tms.android.parsers.DocumentTypeParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * This is the CreateImageActivity class. It allows a user to capture or choose a photograph and upload it to the
 * LoadMaster server.
 * 
 */
public class CreateImageActivity extends ActionBarActivity {

    ArrayAdapter<DocumentType> typeAdapter;
    Spinner typeSpinner;
    Button btnImage;
    /**
     * Set by TypeSelectedListener and null until the spinner reports a selection. sendImage
     * refuses a null type.
     */
    DocumentType imageType;
    ProgressBar pb;
    ProgressDialog pd;
    Handler uiHandler = new Handler();
    Dialog dialog;
    ImageView imageView;
    /**
     * After setThumbNail this holds only the quarter-size preview. The uploaded bytes are decoded
     * again from imageUri in encodeImage.
     */
    Bitmap image;
    String parentRowId;
    String parentRowType;
    /**
     * Holds the camera output file, or a new file that receives the crop of a chosen gallery
     * image. Captured photos are cropped in place; gallery files are left untouched.
     */
    Uri imageUri;
    /** The image that the crop reads; it is shown as is when the crop is cancelled. */
    Uri cropSource;

    // Activity request codes
    public static final int CAPTURE_IMAGE = 0;
    public static final int SELECT_IMAGE = 1;
    public static final int CROP = 2;

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v7.app.ActionBarActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("imageUri");
            cropSource = savedInstanceState.getParcelable("cropSource");
        }

        setContentView(R.layout.activity_image_create);
        pb = (ProgressBar) findViewById(R.id.progressBar);
        pb.setVisibility(View.GONE);

        Intent i = getIntent();
        parentRowId = i.getStringExtra("id");
        parentRowType = i.getStringExtra("type");

        typeSpinner = (Spinner) findViewById(R.id.image_type);
        typeAdapter = new ArrayAdapter<DocumentType>(this, android.R.layout.simple_spinner_item);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new TypeSelectedListener());

        btnImage = (Button) findViewById(R.id.btnImage);
        btnImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        imageView = (ImageView) findViewById(R.id.previewImage);

        // Asks the server for the document types whenever no type has been chosen yet.
        if (imageType == null) {
            fillImageTypes();
        } else {
            typeAdapter.clear();
            typeAdapter.add(imageType);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.report_send, menu);

        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.support.v7.app.ActionBarActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_report_send:
                sendImage();
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * This method accesses the LoadMaster server and fills the Spinner with the list of DocumentTypes.
     */
    private void fillImageTypes() {
        pb.setVisibility(View.VISIBLE);
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();

                try {
                    WebServiceQuery ws;

                    // Builds the document-type path. For example, type "load" and id "42" give
                    // "/images/load/42/documentTypes".
                    StringBuilder builder = new StringBuilder("/images/");
                    builder.append(parentRowType).append("/").append(parentRowId).append("/").append(
                            "documentTypes");

                    ws = new WebServiceQuery(getApplicationContext(), builder.toString(), WebServiceQuery.PREFORMATTED);

                    TmsResponse response = ws.callWebService();

                    if (!Util.isEmptyString(response.getBody())) {
                        DocumentTypeParser parser = new DocumentTypeParser();
                        final List<DocumentType> types = parser.parseDataSet(response.getBody());

                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // A null result leaves the spinner as it was.
                                if (types != null) {
                                    typeAdapter.clear();
                                    // A default-constructed DocumentType heads the list, ahead of
                                    // the server's types.
                                    typeAdapter.add(new DocumentType());
                                    for (DocumentType t : types) {
                                        typeAdapter.add(t);
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    Log.d("Loadmaster", "Unable to get document types.");
                    Log.d("Loadmaster", String.valueOf(ex.getMessage()), ex);
                } finally {
                    // In a finally block, so the progress bar is hidden whether the request
                    // succeeds or throws.
                    uiHandler.post(new DismissProgressBarRunnable());
                }
            }
        };

        t.start();
    }

    /**
     * This method displays a menu to Capture or Select an image.
     */
    private void selectImage() {
        dialog = new Dialog(CreateImageActivity.this);
        dialog.setContentView(R.layout.attachment_dialog);
        dialog.setTitle("Select Image");
        dialog.setCancelable(true);
        final Button btnCaptureImage = (Button) dialog.findViewById(R.id.btnCaptureImage);
        final Button btnSelectImage = (Button) dialog.findViewById(R.id.btnSelectImage);
        final Button btnSelectFile = (Button) dialog.findViewById(R.id.btnSelectFile);
        btnSelectFile.setVisibility(View.GONE);

        if (!(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))) {
            btnCaptureImage.setVisibility(View.GONE);
        } else {
            btnCaptureImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Check if there is a camera.
                    if (Util.isIntentAvailable(CreateImageActivity.this, MediaStore.ACTION_IMAGE_CAPTURE)) {
                        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        // Set before the camera starts so the full-size photo is written to this
                        // file. The crop and preview steps later read imageUri.
                        Uri output = getOutputMediaFileUri();
                        if (output == null) {
                            Toast.makeText(CreateImageActivity.this, "Unable to create image file.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                        imageUri = output;
                        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(i, CAPTURE_IMAGE);
                    }
                }
            });
        }

        btnSelectImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setType("image/*");
                i.setAction(Intent.ACTION_GET_CONTENT);

                startActivityForResult(Intent.createChooser(i, "Select Picture"), SELECT_IMAGE);
            }
        });

        dialog.show();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful capture or selection results start the crop. The chooser dialog is
        // dismissed first.
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case SELECT_IMAGE:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (data != null) {
                        // The content Uri is turned into a file path through MediaStore's DATA
                        // column and used as the crop source. The crop writes to a new file kept
                        // as imageUri.
                        Uri source = Uri.parse(getImagePath(data.getData()));
                        Uri output = getOutputMediaFileUri();
                        if (output == null) {
                            Toast.makeText(this, "Unable to create image file.", Toast.LENGTH_SHORT).show();
                        } else {
                            imageUri = output;
                            performCrop(source, imageUri);
                        }
                    }

                    break;
                case CAPTURE_IMAGE:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    performCrop(imageUri, imageUri);
                    break;
            }
        }
        // Runs for any crop result code; a cancelled crop shows the uncropped image.
        if (requestCode == CROP) {
            if (resultCode != RESULT_OK) {
                imageUri = cropSource;
            }
            showImageFromUri();
        }
    }

    /**
     * Loads the image at imageUri and shows its preview when it could be read.
     */
    private void showImageFromUri() {
        getImageFromPath(imageUri.getPath());
        if (image != null) {
            btnImage.setText(imageUri.getPath());
            setThumbNail();
        }
    }

    /**
     * This method converts the selected image from the given path to a Bitmap object.
     * 
     * @param path
     *            String path to the image.
     */
    public void getImageFromPath(String path) {
        FileInputStream fis = null;
        try {

            fis = new FileInputStream(path);

            image = BitmapFactory.decodeStream(fis);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            image.compress(Bitmap.CompressFormat.JPEG, 80, baos);

            // Every loaded image is turned 90 degrees and then greyed. encodeImage repeats the
            // same two steps on the file before upload.
            image = rotateImage(image);
            greyScaleImage(image);
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            Log.e("Loadmaster", "Unable to convert image" + sw.toString());
            image = null;
            Toast.makeText(this, "Unable to load the image.", Toast.LENGTH_SHORT).show();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    Log.e("Loadmaster", "Unable to close image file", e);
                }
            }
        }
    }

    /**
     * Rotates the give image 90 degrees.
     * 
     * @param src
     *            the image to be rotated.
     * @return the rotated image.
     */
    public Bitmap rotateImage(Bitmap src) {
        Matrix matrix = new Matrix();
        // A quarter turn swaps the dimensions. For example, 4000x3000 becomes 3000x4000.
        matrix.postRotate(90);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Converts the image to grey scale
     * 
     * @param bmp
     *            the image to be converted.
     * @return the grey scale version of the original image.
     */
    public Bitmap greyScaleImage(Bitmap bmp) {

        // Draws the bitmap onto itself through a zero-saturation filter. The pixels change in
        // place, and the same object is returned.
        Canvas canvas = new Canvas(bmp);
        ColorMatrix ma = new ColorMatrix();
        ma.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(ma));
        canvas.drawBitmap(bmp, 0, 0, paint);
        return bmp;
    }

    /**
     * Resizes the image to a thumbnail size for quick display on the phone.
     */
    public void setThumbNail() {
        Bitmap bmpThumb;
        // Each side is divided by 4. For example, 3000x4000 becomes 750x1000, one sixteenth of the
        // pixels.
        bmpThumb = Bitmap.createScaledBitmap(image, image.getWidth() / 4, image.getHeight() / 4, true);
        // The full-size bitmap is recycled, so from here on image refers only to the thumbnail.
        image.recycle();
        // try add to encourage garbage collection
        System.gc();
        image = bmpThumb;
        imageView.setImageBitmap(bmpThumb);
    }

    /**
     * This method converts a Uri object to a string since the Intent result from selecting an image will return a Uri
     * object.
     * 
     * @param uri
     *            the Uri to be converted.
     * @return the path to the image.
     */
    public String getImagePath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // Reads the DATA column of the first row as the file path for the picked image.
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }

    }

    private void performCrop(Uri picUri, Uri outputUri) {
        try {
            cropSource = picUri;
            // call the standard crop action intent (the user device may not support it)
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            // indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
            // set crop properties
            cropIntent.putExtra("scale", "true");
            final int aspectY = 1728;
            // This is the same value used as the upload width in encodeImage.
            cropIntent.putExtra("aspectY", aspectY);
            cropIntent.putExtra("scaleUpIfNeeded", true);
            // retrieve data on return
            cropIntent.putExtra("return-data", false);

            // The cropped result is written to the output Uri.
            cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, CROP);
        }
        // respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
            Toast.makeText(this, "Cropping is not supported; the image is used as is.", Toast.LENGTH_SHORT)
                    .show();
            imageUri = picUri;
            showImageFromUri();
        }
    }

    /**
     * This method encodes an Image Bitmap, into a byte array.
     * 
     * @return the byte[] of the image
     */
    private byte[] encodeImage() {
        // Decodes the file at imageUri again, not the preview bitmap. It then rotates, greys and
        // scales it before JPEG encoding.
        try {
            Bitmap bm;
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // A sample size of 1 decodes at full resolution.
            o2.inSampleSize = 1;
            o2.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(imageUri.getPath(), o2);
            bm = rotateImage(bm);
            bm = greyScaleImage(bm);
            int actWidth = bm.getWidth();
            int actHeight = bm.getHeight();
            int desWidth = 1728;
            // Keeps the aspect ratio at the fixed width. For example, 3000x4000 becomes 1728x2304,
            // since 4000*1728/3000 = 2304.
            int desHeight = actHeight * desWidth / actWidth;
            Bitmap tmp = Bitmap.createScaledBitmap(bm, desWidth, desHeight, false);
            bm.recycle();
            bm = tmp;
            System.gc();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                // Quality 60 for the upload. The preview path uses 80.
                bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                baos.flush();
            } catch (Exception e) {
                Log.e("Loadmaster", e.getMessage(), e);
            }
            return baos.toByteArray();

        } catch (Exception ex) {
            Log.e("Loadmaster", ex.getMessage(), ex);
        }

        // Returns null if decoding or scaling throws. sendImage passes this value straight on to
        // the upload.
        return null;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
        outState.putParcelable("cropSource", cropSource);
    }

    /** Create a file Uri for saving an image or video */
    private static Uri getOutputMediaFileUri() {
        File file = getOutputMediaFile();
        return file == null ? null : Uri.fromFile(file);
    }

    /**
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile() {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "Loadmaster");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // Returns null when the directory cannot be created.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("Loadmaster", "failed to create directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name has one-second resolution (IMG_yyyyMMdd_HHmmss.jpg), so two captures in the
        // same second share a file.
        return new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");

    }

    /**
     * Sends the new Image to the LoadMaster Server as an encoded JPEG.
     */
    private void sendImage() {
        // Checks the document type first, then the image. Only one message is shown per attempt.
        if (imageType == null || Util.isEmptyString(imageType.getId())) {
            Toast.makeText(CreateImageActivity.this, "Document type is required to create this record.",
                    Toast.LENGTH_SHORT).show();
        } else if (image == null) {
            Toast.makeText(CreateImageActivity.this, "An image is required to create this record.",
                    Toast.LENGTH_SHORT).show();
        } else {
            pd = ProgressDialog.show(this, "", "Encoding and sending image...");
            Thread t = new Thread() {

                public void run() {

                    StringBuilder results = new StringBuilder();
                    try {
                        byte[] encodedImage = encodeImage();

                        String parentRowType = CreateImageActivity.this.parentRowType;
                        String parentRowId = CreateImageActivity.this.parentRowId;
                        String id = CreateImageActivity.this.imageType.getId();

                        // Upload path is "/images/" + parent type + "/" + parent id + "/" +
                        // document type id.
                        WebServiceQuery ws = new WebServiceQuery(CreateImageActivity.this
                                .getApplicationContext(), "/images/" + parentRowType + "/" + parentRowId + "/" + id,
                                WebServiceQuery.NEW_IMAGE);
                        TmsResponse response = ws.sendImage(encodedImage);

                        uiHandler.post(new DismissProgressBarRunnable());

                        // Only 201 Created shows the confirmation and finishes with RESULT_OK. Any
                        // other code just closes the progress dialog.
                        if (HttpURLConnection.HTTP_CREATED == response.getCode()) {
                            results.append("Image added successfully with confirmation number:\n\n");
                            results.append(response.getBody());

                            uiHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    new AlertDialog.Builder(CreateImageActivity.this).setTitle("Results").setMessage(
                                            results.toString()).setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    CreateImageActivity.this.setResult(RESULT_OK);
                                                    CreateImageActivity.this.finish();

                                                }
                                            }).show();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("Loadmaster", "Unable to create new image.", e);
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                Toast.makeText(CreateImageActivity.this, "Unable to create new image.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    } finally {
                        // The progress dialog is dismissed on every path, including exceptions.
                        uiHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                pd.dismiss();
                            }
                        });
                    }

                };
            };

            t.start();
        }
    }

    private class SendHandlerRunnable implements Runnable {

        @Override
        public void run() {
            CreateImageActivity.this.setResult(RESULT_OK);
            CreateImageActivity.this.finish();

        }
    }

    private class TypeSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            // Position 0 selects the default-constructed entry added in fillImageTypes.
            imageType = (DocumentType) parent.getItemAtPosition(pos);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    private class DismissProgressBarRunnable implements Runnable {

        @Override
        public void run() {
            pb.setVisibility(View.GONE);
        }
    }
}
