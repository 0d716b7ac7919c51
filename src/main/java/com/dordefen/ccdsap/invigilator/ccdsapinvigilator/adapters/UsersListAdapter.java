/*
 * Binds a list of user records, each a map of string fields, to list rows showing name, username,
 * roll number, ID type and key, and an attendance icon. getView fills a row from the map at its
 * position and gives it a click handler that opens AdmitCard with the record's "id" as
 * certificationId. Rows with status 2 get no handler.
 */
package com.dordefen.ccdsap.invigilator.ccdsapinvigilator.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.AdmitCard;
import com.dordefen.ccdsap.invigilator.ccdsapinvigilator.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UsersListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Held by reference as passed in, and both getCount and getView index into it directly.
     */
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so it is shared by all instances and replaced by each new adapter's constructor.
     */
    private static LayoutInflater inflater=null;


    public UsersListAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data=d;
        inflater = (LayoutInflater)activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the record, so a caller wanting the map must read it from
     * the list given to the constructor.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    /**
     * vi may be a recycled row, so every text, the icon and the click listener are set on each
     * call, not only when the row is first inflated.
     */
    public View getView(int position, View vi, ViewGroup parent) {
        if (vi == null) {
            vi = inflater.inflate(R.layout.user_list_row, null);
        }
        TextView name = (TextView) vi.findViewById(R.id.name);
        TextView username = (TextView) vi.findViewById(R.id.username);
        TextView rollNo = (TextView) vi.findViewById(R.id.rollno);
        TextView govId = (TextView) vi.findViewById(R.id.gov_id);
        TextView govIdKey = (TextView) vi.findViewById(R.id.gov_id_key);
        ImageView statusView = (ImageView) vi.findViewById(R.id.status);

        HashMap<String, String> user = data.get(position);
        name.setText(user.get("name"));
        username.setText(user.get("username"));
        rollNo.setText(user.get("roll_no"));
        // The ID type gets a colon suffix, and the key goes in its own view beside it.
        govId.setText(user.get("id_type") + ":  ");
        govIdKey.setText(user.get("gov_id_key"));
        String status = user.get("status");
        String attendenceImage = user.get("attendance_image");
        // status must be an integer string, or parseInt throws. Status 1 shows present only when
        // an attendance image is also stored; for example, status "1" with no attendance_image
        // shows notmarked.
        if(Integer.parseInt(status) == 1 && attendenceImage != null) {
            statusView.setImageResource(R.drawable.present);
        } else {
            statusView.setImageResource(R.drawable.notmarked);
        }

        // Status 2 replaces the icon chosen above with notallowed and leaves the row unclickable.
        // Any other value, including 1, opens the admit card on tap.
        if(Integer.parseInt(status) == 2) {
            statusView.setImageResource(R.drawable.notallowed);
            // recycled rows may still carry a listener from another user
            vi.setOnClickListener(null);
        } else {
            setClickListenerOnRow(vi, user);
        }

        return vi;
    }

    /**
     * The listener captures this row's map, so a recycled row opens the record it was most
     * recently bound to.
     */
    private void setClickListenerOnRow(View vi, HashMap<String, String> user) {
        vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(vi.getContext(), AdmitCard.class);
                Bundle b = new Bundle();
                b.putString("certificationId", user.get("id"));
                intent.putExtras(b);
                vi.getContext().startActivity(intent);
            }
        });
    }
}
