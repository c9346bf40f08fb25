/*
 * The three buttons start a camera capture, start a gallery pick, or close the dialog.
 * onActivityResult then resolves the picture's Uri, copies it with copy, and reports through the
 * listener before closing.
 */
package com.renvoto.antlink.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvoto.antlink.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the camera or picks one from the gallery, copies it into the cache folder
 * and hands the local file path to the listener. The dialog stays until the picture comes back,
 * because the result is delivered to this fragment.
 */
public class TakePhotoDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Request codes that tell onActivityResult which source answered.
     */
    private static final int CAMERA = 1;
    private static final int GALLERY = 2;

    private TakePhotoListener listener;
    /**
     * Set when the camera starts and read when its result arrives, because the camera's result
     * intent is not used for the Uri.
     */
    private Uri photoUri;

    public void setTakePhotoListener(TakePhotoListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_take_photo, container, false);
        view.findViewById(R.id.dialog_photo_camera).setOnClickListener(this);
        view.findViewById(R.id.dialog_photo_gallery).setOnClickListener(this);
        view.findViewById(R.id.dialog_photo_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_photo_camera) {
            // A new MediaStore row is inserted first, so the camera writes its JPEG into that
            // entry through EXTRA_OUTPUT.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            photoUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult.
            startActivityForResult(intent, CAMERA);
        } else if (id == R.id.dialog_photo_gallery) {
            // The gallery answers with the chosen item's Uri in the result intent.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), GALLERY);
        } else {
            // Any other click, which is the cancel button, only closes the dialog.
            dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a missing listener, skips all callbacks but still reaches the
        // dismiss below.
        if (resultCode == Activity.RESULT_OK && listener != null) {
            // Camera results use the Uri saved before launch; any other request code reads
            // data.getData(), which can be missing.
            Uri uri = requestCode == CAMERA ? photoUri : (data == null ? null : data.getData());
            if (uri == null) {
                listener.onError("no picture");
            } else {
                // onLoading comes just before the copy, which runs on the calling thread;
                // onSuccess or onError follows before this method returns.
                listener.onLoading();
                try {
                    listener.onSuccess(copy(uri));
                } catch (Exception e) {
                    // Exception.getMessage may be null, so onError can receive null here.
                    listener.onError(e.getMessage());
                }
            }
        }
        // Closes the dialog in every case, including RESULT_CANCELED.
        dismiss();
    }

    private String copy(Uri uri) throws Exception {
        // Named by the current time in milliseconds, so successive photos get separate files in
        // the app cache folder.
        File file = new File(getActivity().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        InputStream in = getActivity().getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; bytes are copied in
            // chunks of up to 8192.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            // The finally block closes the output, then the input, even when the copy loop throws.
            out.close();
            in.close();
        }
        // Returns the path of the cache copy, which the caller passes to onSuccess.
        return file.getPath();
    }

    /**
     * The same three stages as CallBackListener, but with a file path string in place of a Result.
     */
    public interface TakePhotoListener {
        void onLoading();

        void onSuccess(String path);

        void onError(String error);
    }
}
