/*
 * Captures a photo through the camera app and posts it with the certification id to the server's
 * attendance-mark endpoint. onCreate shows only a loading spinner, reads the id from the starting
 * intent and at once launches the capture. onActivityResult turns the returned bitmap into a JPEG
 * data URI and hands it to markAttendance, which sends the session cookie stored in DbLayer. A
 * success status clears the task and opens the attendance list; any other answer or a network
 * error hides the spinner, shows a toast and leaves this screen open.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.github.ybq.android.spinkit.SpinKitView;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Takes the candidate's photo with the camera app and marks the attendance with it.
 */
public class ImageUpload extends AppCompatActivity {
    private static final int TAKE_PHOTO = 1;
    private SpinKitView loader;
    private String certificationId;
    private DbLayer db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loader = new SpinKitView(this, null);
        setContentView(loader);
        getSupportActionBar().hide();
        // The starting intent must carry a certificationId extra; it is sent unchanged in the
        // upload body.
        certificationId = getIntent().getExtras().getString("certificationId");
        db = new DbLayer(ImageUpload.this);
        // The capture starts straight from onCreate, so the spinner set above is all the user sees
        // until the camera answers.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or one with no data returns to the previous screen without any
        // request.
        if (resultCode != RESULT_OK || data == null) {
            finish(); // back to the admit card
            return;
        }
        // With no output URI in the capture intent, the camera app returns only a small bitmap
        // under the "data" extra.
        Bitmap photo = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // NO_WRAP keeps the Base64 text on one line, so the prefix plus the encoded JPEG reach the
        // server as a single form field.
        markAttendance("data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP));
    }

    private void markAttendance(String image) {
        AndroidNetworking.post(Constants.baseUrl + "/api/certification/attendance/mark")
                .setPriority(Priority.HIGH)
                .addHeaders("cookie", db.getData("cookie"))
                .addBodyParameter("certificationId", certificationId)
                .addBodyParameter("image", image)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // optString never returns null, so a reply without a status field is
                        // handled as a failure.
                        if (response.optString("status").equals("success")) {
                            Toast.makeText(ImageUpload.this, "Attendance marked", Toast.LENGTH_LONG).show();
                            goToAttendanceList();
                        } else {
                            showError(response.toString());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        showError(anError.getErrorDetail() + " " + anError.getErrorBody());
                    }
                });
    }

    /**
     * The activity is left open after the spinner is hidden, so the user sees the reason and no
     * move to the list happens.
     */
    private void showError(String error) {
        Log.d("error mark attendance", " --> " + error);
        loader.setVisibility(View.GONE);
        Toast.makeText(this, "Attendance not marked: " + error, Toast.LENGTH_LONG).show();
    }

    private void goToAttendanceList() {
        Intent i = new Intent(this, AttendanceListActivity.class);
        // Clearing the task drops the camera and earlier screens, so back from the list cannot
        // return to them.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        finish();
    }
}
