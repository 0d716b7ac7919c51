/*
 * Shows the stored profile data and photo for one certification so an invigilator can compare them
 * with the candidate, and then continues to the photo-capture screen. onCreate reads the
 * certification id from the launching intent, sets up views and the web view, and requests the
 * admit-card JSON with the saved session cookie. The response fills the text fields and the
 * base64-decoded image, hides the loader and shows the scroll view. The approve button opens
 * ImageUpload with the same certification id, first showing a one-time instruction dialog unless
 * the user has opted out through a flag kept in DbLayer.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.veldalor.animationlib.library.AnimationType;
import com.veldalor.animationlib.library.StartSmartAnimation;

import org.json.JSONException;
import org.json.JSONObject;

public class AdmitCard extends AppCompatActivity{
    private WebView wView;
    private RelativeLayout loader;
    private Button approveButton;
    private TextView statusView;
    private String certificationId;
    private DbLayer db;
    /**
     * Text views filled from the admit-card JSON in displayAdmitCardView; a missing key there
     * throws before any later field is set.
     */
    private TextView name,username,rollno,level,centreName,govId,govIdKey,examDate,dob,gender;
    private ImageView image;
    private ScrollView mainView;
    /**
     * Preference key under which the "don't show again" choice is stored as the string "true" or
     * "false".
     */
    private String DONT_SHOW_IMAGE_MSG = "dont_show_image_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the next two calls, because both dereference the view fields
        // it assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admit_card);
        getSupportActionBar().hide();
        initViews();
        setWebViewToDeskTopSite();
        initListeners();
        // The id is kept in a field so that goToImageUploadPage can pass it on later.
        certificationId = getIntent().getExtras().getString("certificationId");
        Log.d("debug",certificationId);
        // DbLayer must exist before the request below, which reads the saved cookie from it.
        db = new DbLayer(AdmitCard.this);
        showAdmitCardAppView(Constants.baseUrl+"/api/certification/admitcard?certification_id=" + certificationId);
    }

    private void initViews(){
        wView = (WebView) findViewById(R.id.webView);
        approveButton = (Button) findViewById(R.id.approveButton) ;
        statusView = (TextView) findViewById(R.id.status) ;
        loader = (RelativeLayout) findViewById(R.id.loader);
        name = (TextView) findViewById(R.id.name) ;
        username = (TextView) findViewById(R.id.username) ;
        rollno = (TextView) findViewById(R.id.rollno) ;
        level = (TextView) findViewById(R.id.level) ;
        centreName = (TextView) findViewById(R.id.centreName) ;
        govId = (TextView) findViewById(R.id.gov_id) ;
        govIdKey = (TextView) findViewById(R.id.gov_id_key) ;
        examDate = (TextView) findViewById(R.id.exam_date) ;
        dob = (TextView) findViewById(R.id.dob) ;
        image = (ImageView) findViewById(R.id.image) ;
        gender = (TextView) findViewById(R.id.gender) ;
        mainView = (ScrollView) findViewById(R.id.main_view) ;
    }

    private void setWebViewToDeskTopSite()
    {
        // Identifies the client as desktop Firefox on Linux; with the wide viewport and overview
        // mode set below, pages are laid out at desktop width and zoomed out to fit the screen.
        String newUA= "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        wView.getSettings().setUserAgentString(newUA);
        wView.getSettings().setJavaScriptEnabled(true);
        wView.getSettings().setLoadWithOverviewMode(true);
        wView.getSettings().setUseWideViewPort(true);
        wView.getSettings().setSupportZoom(true);
        wView.getSettings().setBuiltInZoomControls(true);
        wView.getSettings().setDisplayZoomControls(false);
        wView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wView.setScrollbarFadingEnabled(false);
    }

    private void initListeners(){
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getData returns "" for a key that was never saved, so the dialog appears until
                // the box has been checked at least once.
                if(!db.getData(DONT_SHOW_IMAGE_MSG).equals("true"))
                    showInfoPopUpToTakeUserImage();
                else
                    goToImageUploadPage();
            }
        });
    }
    /**
     * Builds the instruction dialog from a custom layout; leaving through OK always goes on to the
     * upload screen.
     */
    private void showInfoPopUpToTakeUserImage(){
        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        TextView tv = (TextView) checkBoxView.findViewById(R.id.text);
        TextView title = (TextView) checkBoxView.findViewById(R.id.title);
        Button okButton = (Button) checkBoxView.findViewById(R.id.okButton);
        title.setText("Information");
        // Every toggle is written to storage at once, so the last state of the box before OK
        // decides future behaviour.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setDontShowMessage(isChecked);
            }
        });
        checkBox.setText("Don't show this message again");
        AlertDialog.Builder builder = new AlertDialog.Builder(AdmitCard.this);
        // Not cancelable, so the dialog can only be closed with the OK button, which is also the
        // step that advances.
        builder.setCancelable(false).setView(checkBoxView);
        final  AlertDialog alert = builder.create();
        alert.show();
        tv.setText("Now take user's image. 90% of the image should be coverd by face");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                goToImageUploadPage();
            }
        });
    }
    /**
     * Stores strings rather than booleans because the click handler compares getData's result with
     * "true".
     */
    private void setDontShowMessage(boolean isChecked){
        if(isChecked)
            db.setData(DONT_SHOW_IMAGE_MSG,"true");
        else
            db.setData(DONT_SHOW_IMAGE_MSG,"false");
    }

    /**
     * ImageUpload receives the certification id under the same "certificationId" extra key this
     * activity reads.
     */
    private void goToImageUploadPage(){
        Intent imageUpload = new Intent(this,ImageUpload.class);
        Bundle bundle = new Bundle();
        bundle.putString("certificationId",certificationId);
        imageUpload.putExtras (bundle);
        startActivity(imageUpload);
    }

    /**
     * Sends a low-priority GET with the session cookie; success goes to displayAdmitCardView, and
     * failure shows a toast and hides the loader.
     */
    private void showAdmitCardAppView(String admitCardUrl){
        Log.d("url",admitCardUrl);
        AndroidNetworking.get(admitCardUrl)
                .setPriority(Priority.LOW)
                .addHeaders("cookie", db.getData("cookie"))
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String data) {
                        displayAdmitCardView(data);
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.d("error admit card "," --> "+anError.getErrorBody());
                        showError(anError.getErrorDetail());
                    }
                });
    }

    /**
     * Expects a JSON object with sections certification_data, gov_id_detail, centre_detail,
     * level_detail and event_detail, plus a top-level original_image_src.
     */
    private void displayAdmitCardView(String data){
        Log.d("data", String.valueOf(data));
        try {
            JSONObject res = new JSONObject(data);
            name.setText(res.getJSONObject("certification_data").getString("name"));
            govIdKey.setText(res.getJSONObject("certification_data").getString("gov_id_key"));
            dob.setText(res.getJSONObject("certification_data").getString("dob"));
            rollno.setText(res.getJSONObject("certification_data").getString("roll_no"));
            username.setText(res.getJSONObject("certification_data").getString("username"));
            govId.setText(res.getJSONObject("gov_id_detail").getString("name"));
            centreName.setText(res.getJSONObject("centre_detail").getString("name"));
            level.setText(res.getJSONObject("level_detail").getString("name"));
            examDate.setText(res.getJSONObject("event_detail").getString("description"));
            gender.setText(res.getJSONObject("certification_data").getString("gender"));
            // The image source is a data URI; for "data:image/png;base64,AAAA" the split yields
            // ["data:image/png;", "AAAA"] and element 1 is decoded.
            String[] imageSrc = res.getString("original_image_src").split("base64,");
            // Without a "base64," marker, an empty string is decoded, which gives no bitmap for
            // the image view.
            String imageCodeBase64 = imageSrc.length > 1 ? imageSrc[1] : "";
            byte[] imageAsBytes = Base64.decode(imageCodeBase64.getBytes(), Base64.DEFAULT);
            image.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
            // Reached only when every lookup above succeeded; otherwise the catch block hides the
            // loader, and the scroll view is never made visible.
            loader.setVisibility(View.GONE);
            mainView.setVisibility(View.VISIBLE);
            animateAfterLoading();
        } catch (JSONException e) {
            e.printStackTrace();
            showError(e.getMessage());
        }
    }

    /**
     * Prompts the invigilator with a red status line shaken for 1500 ms after the data has loaded.
     */
    private void animateAfterLoading(){
        statusView.setText("Approve If Admit Card Data Matches");
        statusView.setTextColor(getResources().getColor(R.color.red));
        StartSmartAnimation.startAnimation(findViewById(R.id.status), AnimationType.Shake, 1500, 0, false);
        hideLoader();
    }

    private void showAdmitCardData(String admitCardUrl){
        AndroidNetworking.get(admitCardUrl)
                .setPriority(Priority.LOW)
                .addHeaders("cookie", db.getData("cookie"))
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String data) {
                        displayAdmitCardWebView(data);
                    }
                    @Override
                    public void onError(ANError anError) {
                        Log.d("error admit card "," --> "+anError.getErrorBody());
                        displayAdmitCardWebView(anError.getErrorBody());
                    }
                });
    }

    private void displayAdmitCardWebView(String htmlAdmitCard){
        wView.loadData(htmlAdmitCard, "text/html", "UTF-8");
        wView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                animateAfterLoading();
                wView.setVisibility(View.VISIBLE);
            }
        });
    }
    private void hideLoader(){
        loader.setVisibility(View.GONE);
    }

    /**
     * Hides the loader first so the spinner does not stay visible behind the failure toast.
     */
    private void showError(String error){
        hideLoader();
        Toast.makeText(this, "Admit card not loaded: " + error, Toast.LENGTH_LONG).show();
    }
}
