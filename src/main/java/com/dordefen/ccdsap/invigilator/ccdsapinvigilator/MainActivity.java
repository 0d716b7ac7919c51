/*
 * Runs the invigilator login screen: on start it asks for camera and storage permissions one at a
 * time, clears any stored session cookie, fills the form from stored credentials and submits it
 * automatically when both are present. A submit, by button, keyboard Done or that auto-submit,
 * stores the credentials and posts them from a worker thread to the login endpoint, with a loader
 * shown in place of the form until the reply. The JSON status field then picks the outcome:
 * success stores the session cookie from the response headers and opens the attendance list in a
 * fresh task, wait shows a dialog, and any other value shakes the login button. DbLayer holds the
 * shared state under the keys username, password and cookie.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.services.ScannerActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.veldalor.animationlib.library.AnimationType;
import com.veldalor.animationlib.library.StartSmartAnimation;

import java.util.List;

import okhttp3.Headers;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{


    private EditText usernameEditBox ;
    private EditText passwordEditBox;
    private Button loginButton;
    private CheckBox showPassword;
    /**
     * Spinner that showLoader shows in place of mainView while a login request is in flight;
     * hideLoader swaps the two back.
     */
    private SpinKitView loader;
    private LinearLayout mainView;
    private ImageView mailIcon;


    /**
     * Key-value store read and written under the keys username, password and cookie; it is created
     * in onCreate before anything that reads it runs.
     */
    DbLayer db ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.getSupportActionBar().hide();
        initViews() ;
        // Listeners must be attached after initViews fills the fields and before
        // loginIfCredentialsExists, whose callOnClick needs the login listener in place.
        initListeners() ;
        db = new DbLayer(this);
        // Because the cookie is removed here, a stored session lasts only until this screen is
        // created again; the next successful login stores a new one.
        db.deleteData("cookie"); // delete the previous cookie
        checkPermisisons() ;
        showStartingAnimations();

        // Must follow the db construction above, since the stored username and password are read
        // from it.
        setDefaultCredencials() ;
        loginIfCredentialsExists() ; // if saved credentials are present then log in with them
    }



    private void loginIfCredentialsExists(){
            // Auto-submits only when both restored fields are non-empty; callOnClick runs the same
            // listener as a tap, so the keyboard is hidden and the normal validation path is used.
            if(!usernameEditBox.getText().toString().equals("") && !passwordEditBox.getText().toString().equals("")){
                loginButton.callOnClick();
            }
    }

    /**
     * The passed view is not used; the keyboard is dismissed from the windows of both text fields,
     * and nothing happens if the input method service is unavailable.
     */
    private void hideKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(usernameEditBox.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(passwordEditBox.getWindowToken(), 0);
        }
    }


    private void setDefaultCredencials(){
        usernameEditBox.setText(db.getData("username"));
        passwordEditBox.setText(db.getData("password"));
    }


    /**
     * Requests at most one missing permission per call, in the order camera, read storage, write
     * storage; onRequestPermissionsResult calls this again after each grant, so the chain works
     * through all three. Below API 23 nothing is requested, as permissions are granted at install
     * time there.
     */
    private void checkPermisisons(){
       if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1){
           if(!checkIfAlreadyhaveCameraPermission())
               requestForCameraPermission() ;
           else if(!checkIfAlreadyhaveReadExternalPermission())
               requestForReadExternalStoragePermission() ;
           else if(!checkIfAlreadyhaveWriteExternalPermission())
               requestForWriteExternalStoragePermission() ;
       }
    }

    /**
     * This and the two checks below differ only in the permission they query; each returns true
     * only when checkSelfPermission reports PERMISSION_GRANTED.
     */
    private boolean checkIfAlreadyhaveCameraPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    private boolean checkIfAlreadyhaveReadExternalPermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }
    private boolean checkIfAlreadyhaveWriteExternalPermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * The request codes 101, 102 and 103 are not read back: onRequestPermissionsResult handles
     * every code the same way.
     */
    private void requestForCameraPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 101);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void requestForReadExternalStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
    }

    private void requestForWriteExternalStoragePermission() {
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
    }

    private void showStartingAnimations(){
        StartSmartAnimation.startAnimation(mainView, AnimationType.Pulse, 1000, 0, true);
    }


    /**
     * Opens a plain-text send intent to the support address with a fixed subject, for users who
     * cannot log in; the mail icon triggers it.
     */
    private void initMailTo(){
        // Create the intent with the action and data
        Intent emailIntent = new Intent(Intent.ACTION_SEND);

        // Set the email address and subject
         emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"help@support.example"});
         emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Unable To Login CCDSAP Invigilator");


        // Set a type so android know what app opt.
        emailIntent.setType("text/plain");

        // Get a package manager
        PackageManager pm = getPackageManager();

        // Get all the apps which can resolve this intent
        List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);

        // As the result not gaurenteed to be in any order, so search for Gmail
        ResolveInfo best = null;
        // Every match is checked and the last one whose package name ends in .gm or whose activity
        // name contains gmail wins; with no such match the intent stays implicit and the system
        // chooses how to handle it.
        for(final ResolveInfo info : matches)
            if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase().contains("gmail"))best = info;

        if (best != null)emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

        startActivity(emailIntent);

    }


    private void initViews(){
        usernameEditBox = (EditText) findViewById(R.id.usenameEdit);
        passwordEditBox = (EditText) findViewById(R.id.passwordEdit);
        loginButton = (Button) findViewById(R.id.loginButton);
        showPassword = (CheckBox) findViewById(R.id.showPassword);
        loader = (SpinKitView) findViewById(R.id.loader);
        mainView = (LinearLayout)findViewById(R.id.mainView);
        mailIcon = (ImageView) findViewById(R.id.mailIcon) ;

        mailIcon.setImageDrawable(getResources().getDrawable(R.drawable.mail));
    }

    private void initListeners(){
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                processLoginbuttonOnClick();
            }
        });

        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if(checked){
                    showPasswordText();
                }else{
                    hidePassword();
                }
            }
        });

        // Done on the password keyboard clicks the login button, so it goes through the same
        // validation as a tap; returning false for other actions leaves their default handling in
        // place.
        passwordEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                    handled = true;
                }
                return handled;
            }
        });


        mailIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initMailTo();
            }
        });
    }

    private void showPasswordText(){
        //No transformation shows the same character sequence you give in.
        passwordEditBox.setTransformationMethod(null);
    }

    private void hidePassword(){
        //PasswordTransformationMethod instance which converts all character into dots.
        passwordEditBox.setTransformationMethod(new PasswordTransformationMethod());
    }


    /**
     * Validates on the UI thread and starts the network work on a new thread; an empty field only
     * shows a toast and shakes both fields. Only the empty string is rejected, so a field holding
     * a single space passes.
     */
    private void processLoginbuttonOnClick(){

        String username = usernameEditBox.getText().toString();
        String password = passwordEditBox.getText().toString();

        if(!username.equals("") && !password.equals("")){
            final Runnable r = new Runnable() {
                @Override
                public void run() {
                    // The fields are read again when the thread runs rather than reusing the
                    // strings checked above.
                    login(usernameEditBox.getText().toString(), passwordEditBox.getText().toString());
                }
            };

            new Thread(r).start();
        }else{
            Toast.makeText(MainActivity.this,"Username/Password is Empty",Toast.LENGTH_LONG).show();
            StartSmartAnimation.startAnimation(findViewById(R.id.usenameEdit),AnimationType.Shake,1000,0,false);
            StartSmartAnimation.startAnimation(findViewById(R.id.passwordEdit),AnimationType.Shake,1000,0,false);
        }
    }


    private void saveCredencials(String username,String password){
        db.setData("username" , username);
        db.setData("password" , password);
    }

    /**
     * Runs on the worker thread started by processLoginbuttonOnClick, which is why showLoader
     * posts its view changes through runOnUiThread.
     */
    private void login(String username , String password){

        // Credentials are stored before the request, whatever its outcome, so the next creation of
        // this screen restores and auto-submits them.
        saveCredencials(username,password);  // make sure to update data during logging

        showLoader();
       // Posts the username and password as form fields name and pass with fixed cookie and
       // authorization headers; the listener receives both the raw OkHttp response, needed for its
       // headers, and the body as a string.
       AndroidNetworking.post(Constants.baseUrl+"/api/invigilation/login")
                .setPriority(Priority.HIGH)
                .addHeaders("cookie","invigilation=yes")
                .addHeaders("AUTHORIZATION","YOUR_AUTHORIZATION_TOKEN")

               .addBodyParameter("name", username)
                .addBodyParameter("pass", password)
                .build()
                .getAsOkHttpResponseAndString(new OkHttpResponseAndStringRequestListener() {
                    @Override
                    public void onResponse(Response okHttpResponse, String response) {
                     // Both callbacks hide the loader first so the form reappears whatever the
                     // outcome.
                     hideLoader();
                        checkLogingAndProcess(okHttpResponse,response);
                    }

                    @Override
                    public void onError(ANError anError) {
                     hideLoader();
                        // Any request failure reported by the library lands here and is shown to
                        // the user as a connectivity problem.
                        Log.d("error login "," --> "+anError.getErrorDetail() +" "+anError.getResponse());
                        Toast.makeText(MainActivity.this,"Internet is slow or not working.",Toast.LENGTH_LONG).show();
                    }
                });
    }



    /**
     * A body that is not JSON gives the server error toast; a body without a status field throws
     * inside the second try, is only logged, and leaves the user on the form with no message.
     */
    private void checkLogingAndProcess(Response okHttpResponse,String response){

        JSONObject jsonRes = null ;

        try {
             jsonRes = new JSONObject(response) ;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (jsonRes == null) {
            Toast.makeText(MainActivity.this,"Server error, please try again.",Toast.LENGTH_LONG).show();
            return;
        }

        try {
            Log.d("login" , jsonRes.get("status").toString());
            // get returns the raw JSON value, so only a string equal to success or wait matches; a
            // status of any other value or type falls to the wrong password branch.
            if(jsonRes.get("status").equals("success")){
                Toast.makeText(MainActivity.this,"Successfully LogedIn",Toast.LENGTH_LONG).show();
                // The session comes from the response headers, not the body; if no header matches,
                // an empty string is stored as the cookie.
                String session = get_session(okHttpResponse.headers()) ;
                saveCookie(session);
                goToAttendanceListActivity();

            }
            else if(jsonRes.get("status").equals("wait")){
                // show alert that they logged in , but wait for 2 hours.
                showAlertForWait();
            }
            else{ // wrong password
                Toast.makeText(MainActivity.this,"wrong id/password combination",Toast.LENGTH_LONG).show();
                StartSmartAnimation.startAnimation(findViewById(R.id.loginButton),AnimationType.Shake,1000,0,true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reuses the checkbox dialog layout with its checkbox hidden; the dialog is not cancelable, so
     * the OK button is the only way to close it and the user stays on the login screen.
     */
    private void showAlertForWait() {
        View checkBoxView = View.inflate(this, R.layout.checkbox, null);
        final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setVisibility(View.GONE);

        TextView text = (TextView) checkBoxView.findViewById(R.id.text);
        TextView title = (TextView)  checkBoxView.findViewById(R.id.title);
        title.setText("Information");
        Button okButton =  (Button) checkBoxView.findViewById(R.id.okButton);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setCancelable(false)
                .setView(checkBoxView);

        final AlertDialog alert = builder.create();
        text.setText("You are logged in. But you will be able to access data 2 hours before exam.");
        alert.show();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });

    }



    /**
     * Scans the values of every response header, not their names: each value is cut at the first
     * semicolon and its name at the first equals sign, and a value whose name equals the fixed
     * name below yields the name=value pair. For example, a value NAME=abc; path=/ gives key NAME
     * and pair NAME=abc. The last matching header wins, and no match returns an empty string.
     */
    private String get_session(Headers headers){
        String session = "" ;
        for(int i = 0 ; i < headers.size() ; i++ ){
            String header = headers.value(i) ;
            String key = header.split(";")[0].split("=")[0] ;
            if(key.equals("SESS6e579b771ca1747c067c1551742708ad"))
                session = header.split(";")[0] ;
        }
        return session ;
    }

    /**
     * Stored under cookie, the key onCreate deletes each time this screen is created.
     */
    private void saveCookie(String cookie){

        db.setData("cookie",cookie);

    }



    private void goToscannerActivity(){
        Intent i = new Intent(this,ScannerActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    /**
     * NEW_TASK with CLEAR_TASK starts the attendance list as the root of a fresh task, and
     * finishAffinity closes this activity and those below it in the task, so Back does not return
     * to the login screen.
     */
    private void goToAttendanceListActivity(){
        Intent i = new Intent(this,AttendanceListActivity.class) ;
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finishAffinity(); // finish the current activity + remove from old activity.
        startActivity(i);
        finish();
    }

    /**
     * Posted to the UI thread because login calls this from its worker thread; the form is hidden
     * so it cannot be tapped again while waiting.
     */
    private void showLoader(){

        runOnUiThread(new Runnable() {
            public void run() {
                loader.setVisibility(View.VISIBLE);
                mainView.setVisibility(View.GONE);
            }
        });

    }

    private void hideLoader(){
        runOnUiThread(new Runnable() {
            public void run() {
                loader.setVisibility(View.GONE);
                mainView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Every request code is handled alike: a grant of the first permission re-runs
     * checkPermisisons to ask for the next missing one, and a denial or an empty result, as when
     * the request is interrupted, finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            checkPermisisons();
        }
        else{
            // closing the application
            finish();
        }
    }
}
