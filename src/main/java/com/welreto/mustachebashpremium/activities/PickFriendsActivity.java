/*
 * Shows the friend-picker layout and asks the Facebook Graph API, asynchronously, for the current
 * user's friends with only their name field. The raw response is logged from the callback, and the
 * parsed array goes unused. onStart calls loadData and turns any exception it throws into a short
 * toast through onError.
 */
package com.welreto.mustachebashpremium.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.welreto.mustachebashpremiumnewapp.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONArray;

public class PickFriendsActivity extends FragmentActivity {

    public static void populateParameters(Intent intent, String userId, boolean multiSelect, boolean showTitleBar) {
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_friendpickerfragment);

        // The SDK must be initialized before AccessToken.getCurrentAccessToken and GraphRequest
        // are used.
        FacebookSdk.sdkInitialize(getApplicationContext());

        Bundle params = new Bundle();

        // Limits each returned friend object to the name field.
        params.putString("fields","name");

        AccessToken access_token = AccessToken.getCurrentAccessToken();

        GraphRequest gRequest = GraphRequest.newMyFriendsRequest(access_token,new GraphRequest.GraphJSONArrayCallback(){
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response){
                // Only the raw response text is logged; the objects array passed to the callback
                // is not read.
                if(response != null){
                    Log.e("UserFreinds", ""+ response.getRawResponse());
                }
            }
        });

        // Parameters are set before executeAsync so that they are part of the sent request.
        gRequest.setParameters(params);
        // Runs in the background, so onCreate returns before the callback fires.
        gRequest.executeAsync();

    }

    private void onError(Exception error) {
        // The exception message fills the format argument of the R.string.exception text.
        String text = getString(R.string.exception, error.getMessage());
        Toast toast = Toast.makeText(this, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Catching here shows a toast for a load failure instead of letting onStart throw.
        try {
            loadData(false);
        } catch (Exception ex) {
            onError(ex);
        }
    }

    private void loadData(boolean refresh) {
    }

}
