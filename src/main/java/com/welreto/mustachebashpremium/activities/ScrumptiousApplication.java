/*
 * Initializes the Facebook SDK once when the app process starts, and holds picker state: a static
 * list of selected users shared across the process and a selected place held by the Application
 * instance.
 */
package com.welreto.mustachebashpremium.activities;

import android.app.Application;

import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ScrumptiousApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());

    }

    /**
     * Being static, the list is reachable without the Application instance, and setSelectedUsers
     * replaces the stored reference with the one passed in.
     */
    public static List<JSONObject> selectedUsers = new ArrayList<JSONObject>();


    public static List<JSONObject> getSelectedUsers() {
        return selectedUsers;
    }

    public static void setSelectedUsers(List<JSONObject> selectedUsers) {
        ScrumptiousApplication.selectedUsers = selectedUsers;
    }
    private JSONObject selectedPlace;

    public JSONObject getSelectedPlace() {
        return selectedPlace;
    }

    public void setSelectedPlace(JSONObject place) {
        this.selectedPlace = place;
    }

}
