/*
 * Scans an admit-card barcode with the camera and treats the scanned text as a certification ID.
 * On create it may show an information dialog whose checkbox stores a don't-show flag in DbLayer.
 * Each result triggers an attendance-status request: an unmarked ID opens AdmitCard directly, and
 * a marked one asks for confirmation first. Declining, or a failed request, relaunches this
 * activity to scan again. The camera runs only between onResume and onPause.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.AdmitCard;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.Constants;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.DbLayer;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.R;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScannerActivity extends Activity implements
        ZXingScannerView.ResultHandler {
    private ZXingScannerView mScannerView;
    private DbLayer db;
    /**
     * DbLayer key holding "true" or "false". Only "true" suppresses the information dialog.
     */
    private String DONT_SHOW_SCANNER_MSG = "dont_show_scanner_msg";

    public void onCreate(Bundle state) {
        super.onCreate(state);
        mScannerView = new ZXingScannerView(this); // Programmatically
                                                   // initialize the scanner
                                                   // view
        db = new DbLayer(this);
        setContentView(mScannerView); // Set the scanner view as the content
                                      // view
        boolean showNextTargetMsg = !db.getData(DONT_SHOW_SCANNER_MSG)
                .equals("true");
        if (showNextTargetMsg)
            showNextTargetMsg();
    }

    private void showNextTargetMsg() {
        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView
                .findViewById(R.id.checkbox);
        TextView textView = (TextView) checkBoxView.findViewById(R.id.text);
        TextView title = (TextView) checkBoxView.findViewById(R.id.title);
        title.setText("Information");
        final Button okButton = (Button) checkBoxView
                .findViewById(R.id.okButton);

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Each toggle writes at once, so unchecking before pressing OK stores "false"
                // again.
                setDontShowMessage(isChecked);
            }
        });

        checkBox.setText("Don't show this message again");
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so back or outside taps do not close it; only okButton dismisses it.
        builder.setCancelable(false).setView(checkBoxView);
        final AlertDialog alert = builder.create();
        textView.setText("Now scan barcode of admit card.");
        alert.show();
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    private void setDontShowMessage(boolean isChecked) {
        if (isChecked) {
            db.setData(DONT_SHOW_SCANNER_MSG, "true");
        } else {
            db.setData(DONT_SHOW_SCANNER_MSG, "false");
        }
    }

    /**
     * The handler is registered and the camera started on every resume. This pairs with stopCamera
     * in onPause, so the camera is held only while the activity is in the foreground.
     */
    public void onResume() {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler
                                             // for scan results.
        mScannerView.startCamera(); // Start camera on resume
    }

    public void onPause() {
        super.onPause();
        mScannerView.stopCamera(); // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        Log.d("zingtest", rawResult.getText()); // Prints scan results

        // The scanned text is passed on unchanged as the certificationId.
        checkUserStatusAndProcess(rawResult.getText());
    }

    /**
     * Uses the same "certificationId" extra that the user list row click sends, so AdmitCard is
     * opened the same way from both places.
     */
    private void processNext(String certificationId) {
        Intent intent = new Intent(this, AdmitCard.class);
        Bundle b = new Bundle();
        b.putString("certificationId", certificationId);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * "Yes" proceeds to the admit card even though the user is already marked, and "No" relaunches
     * the scanner. Any other button value is ignored.
     */
    private void showAlreadyMarkedWarning(final String certificationId) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    processNext(certificationId);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    startAgain();
                    break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(ScannerActivity.this);
        builder.setMessage("Selected user is already marked. Do you want to change it?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Sends the stored cookie as the session header. A response without a boolean "is_marked" is
     * only logged, and the scanner stays open; a failed request is shown and scanning starts again.
     */
    private void checkUserStatusAndProcess(final String certificationId) {
        // A GET request with the stored cookie as a header and the ID as a query parameter; the
        // outcome arrives asynchronously in one of the two listener methods.
        AndroidNetworking
                .get(Constants.baseUrl + "/api/certification/attendance/status")
                .setPriority(Priority.MEDIUM)
                .addHeaders("cookie", db.getData("cookie"))
                .addQueryParameter("certificationId", certificationId).build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("success checkUserStatus", response.toString());
                        try {
                            // getBoolean throws JSONException when "is_marked" is missing or not a
                            // boolean. True leads to the confirmation dialog, and false goes
                            // straight to processNext.
                            if (response.getBoolean("is_marked")) {
                                showAlreadyMarkedWarning(certificationId);
                            } else {
                                processNext(certificationId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("error checkUserStatus",
                                " -->" + error.getErrorBody());
                        Toast.makeText(ScannerActivity.this, "Status not checked: "
                                + error.getErrorDetail(), Toast.LENGTH_LONG).show();
                        // Relaunching after the toast lets the invigilator scan again without
                        // leaving the screen.
                        startAgain();
                    }
                });
    }

    /**
     * Starts a new ScannerActivity with CLEAR_TOP and finishes this one, so onCreate runs again,
     * including the information dialog unless it is suppressed.
     */
    private void startAgain() {
        Intent restart = new Intent(ScannerActivity.this, ScannerActivity.class);
        restart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(restart);
        finish();
    }
}
