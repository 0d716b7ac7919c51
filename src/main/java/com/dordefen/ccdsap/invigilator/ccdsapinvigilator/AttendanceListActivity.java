/*
 * Lists the candidates at the invigilator's centre and lets the invigilator filter them by name or
 * open the barcode scanner. onCreate fires a request for the invigilator's location and event ids,
 * and its success callback then requests the candidate array for that pair, so the two calls
 * always run in that order. The fetched array is kept in usersList, and each keystroke in the
 * search box rebuilds the list adapter from either the whole array or a name-prefix subset. A help
 * dialog appears at start until the user checks its "don't show again" box, which is saved through
 * DbLayer. Pressing back exits only when it is pressed twice within two seconds.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.adapters.UsersListAdapter;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.services.ScannerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceListActivity extends AppCompatActivity {
    ListView list;
    UsersListAdapter adapter;
    Button markUsingBarcode;
    EditText searchBox;
    /**
     * Starts as an empty array, so typing before the data arrives filters nothing and shows an
     * empty list.
     */
    private JSONArray usersList = new JSONArray();
    RelativeLayout loader;
    private DbLayer db;
    private String location_id;
    private String event_id;
    /**
     * Set by the first back press and cleared 2000 ms later by a posted Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_list);
        this.getSupportActionBar().hide();
        initView();
        searchBox.getBackground().clearColorFilter();
        initListeners();
        db = new DbLayer(this);
        set_invigilator_information();
        // getDataBoolean defaults to false, so the help dialog shows on first use until the
        // opt-out is saved.
        if(!db.getDataBoolean("dontShowUserListHelp"))
            showHelpMessage();
    }

    private void showHelpMessage(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.attendance_list_help_message);
        dialog.setTitle("Information");
        // Together with the outside-touch setting, this leaves the OK button as the only way to
        // close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        Button dialogButton = (Button) dialog.findViewById(R.id.okButton);
        CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.dontshowAgain);
        // The choice is persisted on each toggle, not when OK is pressed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveDontShowAgainCheckValue(isChecked);
            }
        });
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void saveDontShowAgainCheckValue(boolean value){
        db.setDataBoolean("dontShowUserListHelp",value);
    }

    private void initView(){
        list = (ListView) findViewById(R.id.list);
        markUsingBarcode = (Button) findViewById(R.id.mark_using_barcode);
        searchBox = (EditText) findViewById(R.id.searchBox);
        loader = (RelativeLayout) findViewById(R.id.loader);
    }

    private void initListeners(){
        markUsingBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AttendanceListActivity.this, ScannerActivity.class);
                startActivity(i);
            }
        });
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text filters the full list; clearing the box restores every loaded
                // candidate.
                if(!charSequence.equals("") && charSequence.toString().length() != 0){
                    JSONArray searchedUsers = getSearchedUsersList(usersList,charSequence);
                    showDataInList(searchedUsers);
                }else{
                    showDataInList(usersList);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Case-insensitive prefix match on "name": for name "Asha Rao" and search "as", end becomes 2
     * and "as" equals "as", so the entry is kept.
     */
    private JSONArray getSearchedUsersList(JSONArray usersList,CharSequence searchText){
        JSONArray newUsersList = new JSONArray();
        for(int i = 0;i< usersList.length();i++){
            try {
                JSONObject obj = usersList.getJSONObject(i);
                String name = obj.getString("name").toLowerCase();
                String search = searchText.toString().toLowerCase();
                // end is the shorter of the two lengths, so substring never runs past the name; a
                // search longer than the name compares the whole name against a longer string and
                // never matches.
                int end = name.length();
                if(search.length() < end) end = search.length();
                if(name.substring(0,end).equals(search)){
                    newUsersList.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newUsersList;
    }
    /**
     * Copies each JSON object into a string map with the keys UsersListAdapter reads, then
     * replaces the adapter on every call.
     */
    private void showDataInList(JSONArray data){
        list.setVisibility(View.VISIBLE);
        ArrayList<HashMap<String, String>> usersList = new ArrayList<HashMap<String,String>>();
        for(int i = 0; i < data.length(); i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            try {
                map.put("name", data.getJSONObject(i).getString("name"));
                map.put("username", data.getJSONObject(i).getString("username"));
                map.put("roll_no", data.getJSONObject(i).getString("roll_no"));
                map.put("status", data.getJSONObject(i).getString("status"));
                map.put("attendance_image", data.getJSONObject(i).getString("attendance_image"));
                map.put("id", data.getJSONObject(i).getString("id"));
                map.put("id_type", data.getJSONObject(i).getString("id_type"));
                map.put("gov_id_key", data.getJSONObject(i).getString("gov_id_key"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            usersList.add(map);
        }
        adapter = new UsersListAdapter(this, usersList);
        list.setAdapter(adapter);
    }

    /**
     * Needs location_id and event_id, which are set only in set_invigilator_information's success
     * callback before this is called.
     */
    private void get_and_display_users_data(){
        Log.d("get_and_display"," -->here");
        Map<String,String> params = new HashMap<>();
        params.put("location",location_id);
        params.put("event",event_id);
        AndroidNetworking.get(Constants.baseUrl +"/api/certification/attendance/data")
                .setPriority(Priority.MEDIUM)
                .addHeaders("cookie", db.getData("cookie"))
                .addQueryParameter(params)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray data) {
                        Log.d("usersData"," -->"+data.toString());
                        // Keeps the full array so that later searches filter the server data
                        // rather than a previous result.
                        usersList = data;
                        hideLoader();
                        showDataInList(usersList);
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("error usersData"," -->"+error.toString());
                        showError(error.getErrorDetail());
                    }
                });
    }
    private void hideLoader(){
        loader.setVisibility(View.GONE);
    }

    private void showError(String error){
        hideLoader();
        Toast.makeText(this, "Candidates not loaded: " + error, Toast.LENGTH_LONG).show();
    }

    /**
     * First request of the chain; the user list is requested only after both ids have been read
     * from this response.
     */
    private void set_invigilator_information(){
        AndroidNetworking.get(Constants.baseUrl +"/api/certification/invigilatorInfo")
                .setPriority(Priority.MEDIUM)
                .addHeaders("cookie", db.getData("cookie"))
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject data) {
                        Log.d("invigilatorStatus"," -->"+data.toString());
                        try {
                            // get(...).toString() accepts the id whether the server sends it as a
                            // number or a string.
                            location_id = data.get("location_id").toString();
                            event_id = data.get("event_id").toString();
                            get_and_display_users_data();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showError(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("error invigilatorStatus"," -->"+error.getErrorBody());
                        showError(error.getErrorDetail());
                    }
                });
    }
    /**
     * The first press only arms the flag and shows a toast; the default back behaviour runs on a
     * second press within two seconds.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

        // Clears the flag after 2000 ms, so a slower second press starts the cycle again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
