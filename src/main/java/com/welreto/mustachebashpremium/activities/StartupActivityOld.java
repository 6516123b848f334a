/*
 * Lets the user pick a picture from the gallery, take one with the camera, or choose a Facebook
 * friend's profile picture, and hands the result to PictureViewActivity. onCreate picks a layout
 * by screen size, sizes the two picture buttons, loads mustache packs into the App globals, wires
 * the buttons, schedules reminder alarms and sets up the Facebook callback manager. Each source
 * starts a sub-activity with request code 2 (gallery), 1 (camera) or 5 (friend picker), and
 * onActivityResult routes on that code, passing PICTURE_SOURCE 1, 2 or 3 onward. The friend path
 * runs through pendingAction, which records what to do once login finishes, and
 * handlePendingAction, which consumes it. pictureFileName and pendingAction are saved in the
 * instance state so they survive recreation.
 */
package com.welreto.mustachebashpremium.activities;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.models.InvitableFriends;
import com.welreto.mustachebashpremium.receivers.AlarmReceiver;
import com.welreto.mustachebashpremium.util.CommonConstants;
import com.welreto.mustachebashpremium.util.CommonUtils;
import com.welreto.mustachebashpremium.util.FileUtils;
import com.welreto.mustachebashpremium.util.LogCat;
import com.welreto.mustachebashpremium.util.PListParser;
import com.welreto.mustachebashpremiumnewapp.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

public class StartupActivityOld extends BaseActivity {

    private final static String TAG = StartupActivityOld.class.getName();
    /**
     * Created in initializeFacebook at the end of onCreate; onActivityResult forwards every result
     * to it, which is how the login and share callbacks get fired.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Written only by updateUI: true when there is both a current access token and a current
     * profile, false otherwise.
     */
    boolean pickFriendsWhenSessionOpened;
    /**
     * Absolute path the camera app is told to write to. Empty until the take-picture button is
     * pressed, and restored from the saved bundle in onCreate so a request code 1 result can still
     * find the file after recreation.
     */
    private String pictureFileName = "";
    /**
     * Bundle key under which onSaveInstanceState stores pendingAction.name() and
     * initializeFacebook reads it back with valueOf.
     */
    private final String PENDING_ACTION_BUNDLE_KEY =
            "com.welreto.mustachebashpremiumnewapp:PendingAction";

    /**
     * What to do once Facebook login completes; POST_STATUS_UPDATE is handled by opening the
     * friend picker.
     */
    private enum PendingAction {
        NONE,
        POST_STATUS_UPDATE
    }

    /**
     * Set by onClickPickFriends and performPublish; reset to NONE by handlePendingAction and by
     * the cancel and authorization-error login callbacks.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Registered on shareDialog in initializeFacebook; of its three callbacks only onError shows
     * anything, an alert titled with the error string and carrying the exception message.
     */
    private FacebookCallback<Sharer.Result> shareCallback =  new FacebookCallback<Sharer.Result>() {

        @Override
        public void onCancel() {
            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            result.getPostId();
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(StartupActivityOld.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    };

    public StartupActivityOld() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Restored before anything else so that a camera result delivered to a recreated activity
        // builds its File from the real path rather than from the field's initial value.
        if (savedInstanceState != null) {
            pictureFileName = savedInstanceState.getString("pictureFileName", "");
        }

        /*See current key hash*/
        try {
            // Logs a Base64 SHA-1 digest of each signing certificate under the "KeyHash:" tag, one
            // line per signature; either exception is only logged and onCreate carries on.
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {

            Log.e("no such an algorithm", e.toString());
        }

        /* -------------- clear the previous picture ----------- */
        cleanup();
        /* --------------- enable logging ------------------- */
        if (CommonConstants.ENABLE_LOGGING) {
            // The writer is started only while App.logcat is still null, so recreating this
            // activity does not start another; the output file is LOGCAT_PATH plus the app name
            // plus "_logcat.log", and the folder is created before the writer is built.
            if (App.logcat == null) {
                // run process in a thread
                Thread loggingThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String logPath = CommonConstants.LOGCAT_PATH;
                        String outfile = logPath + getString(R.string.app_name) + "_logcat.log";
                        FileUtils.createFolder(logPath);
                        App.logcat = new LogCat(outfile, "", android.os.Process.myPid());
                        if (App.logcat != null) {
                            Log.i("App", "onCreate start writing logcat : PID:" + android.os.Process.myPid());
                            App.logcat.start();
                        }
                    }
                });
                loggingThread.start();
            }
        }

        // disable Flurry location reporting

        FlurryAgent.setReportLocation(false);
        // Location reporting is switched off before the session starts; the session key comes from
        // string resources.
        FlurryAgent.onStartSession(this, getApplicationContext().getResources().getString(R.string.FlurryAPIKey));
        /* ------------------------------------------------- */
        Resources res = getResources();
        // getDimension yields pixels, truncated to int here. Example: displayWidth 1080 with
        // margins 40 and 40 gives (1080 - 40 - 40) / 2 = 500 per button.
        int marginLeftDp = (int) res.getDimension(R.dimen.startup_picture_button_margin_left);
        int marginRightDp = (int) res.getDimension(R.dimen.startup_picture_button_margin_right);
        int buttonWidth = (displayWidth - marginLeftDp - marginRightDp) / 2;
        // Normal and small screens keep that width; large and xlarge add 10 px to the left margin
        // and recompute, so the same numbers give (1080 - 50 - 40) / 2 = 495.
        if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            setContentView(R.layout.startup_activity_normal);
        } else if (screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            setContentView(R.layout.startup_activity_large);
            marginLeftDp = marginLeftDp + 10;
            buttonWidth = (displayWidth - marginLeftDp - marginRightDp) / 2;
        } else  {
            setContentView(R.layout.startup_activity_xlarge);
            marginLeftDp = marginLeftDp + 10;
            buttonWidth = (displayWidth - marginLeftDp - marginRightDp) / 2;
        }

        /* ------ to avoid loading the mustache packs on every onResume -------- */
        if ((App.getMustachePacks() == null) || (App.getMustachePacks().size() == 0)) {
            Log.i(TAG, "onCreate: Load Mustache Packs.");
            App.setMustachePacks(PListParser.loadMustachePacks(this));
        }

        /* ------------------------------------------------------------------- */
        
        Button infoButton = (Button)findViewById(R.id.info_button);
        // Every button is null-checked, so a layout variant without one of them still works.
        if (infoButton != null) {
        	infoButton.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			// start info activity
        			Intent i = new Intent(getApplicationContext(), InfoActivity.class);
        	        startActivity(i);
        		}
        	});
        }

        Button moreButton = (Button)findViewById(R.id.more_button);
        if (moreButton != null) {
            moreButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks connectivity first; with no connection an error alert is shown and
                    // moreApp is not called.
                    if (CommonUtils.isInternetReady(StartupActivityOld.this)) {
                        moreApp();
                    } else {
                        CommonUtils.showAlert(StartupActivityOld.this, R.string.error, R.string.no_internet_msg);
                    }
                }
            });
        }

        Button takePictureBtn = (Button)findViewById(R.id.take_picture_button);
        Button openPictureBtn = (Button)findViewById(R.id.open_picture_button);
        if (openPictureBtn != null) {
            // Gives the button the half-width computed above; the cast requires the button's
            // parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)openPictureBtn.getLayoutParams();
            layoutParams.width = buttonWidth;
            openPictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // code for flurry
                    FlurryAgent.logEvent("openPictureBtn onClick");
                    // code for flurry ends
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // Any picker app able to return an image can answer; request code 2 sends the
                    // result to the library branch of onActivityResult.
                    intent.setType("image/*");
                    startActivityForResult(intent, 2);
                }
            });
        }

        if (takePictureBtn != null) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)takePictureBtn.getLayoutParams();
            layoutParams.width = buttonWidth;
            takePictureBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // code for flurry
                    FlurryAgent.logEvent("takePictureBtn onClick");
                    // code for flurry ends
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
                    // Builds an external-storage path under an app-named folder with a timestamp
                    // name precise to the second. It is stored in the field before the camera
                    // starts because the code 1 branch reads the path from here, not from the
                    // returned intent.
                    pictureFileName = Environment.getExternalStorageDirectory()
                            + "/" +
                            getResources().getString(R.string.app_name)
                            + "/"
                            + sdf.format(new Date())
                            + CommonConstants.PICTURE_FILE_EXT;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureFileName)));
                    startActivityForResult(intent, 1);
                }
            });
        }

        Button pickFriendBtn = (Button)findViewById(R.id.pickfriend_button);
        if (pickFriendBtn != null) {
            pickFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // code for flurry
                    FlurryAgent.logEvent("PickFriend button onClick");
                    // code for flurry ends
                    if(CommonUtils.isInternetReady(StartupActivityOld.this)){
                        onClickPickFriends();
                    } else {
                        CommonUtils.showAlert(StartupActivityOld.this,R.string.error,R.string.no_internet_msg);
                    }
                }
            });
        }
        // Runs on every onCreate; the fixed PendingIntent request codes make each run replace the
        // previous alarms, so reminders are always timed from the latest launch.
        scheduleNotifications();
        FlurryAgent.logEvent("Mustache Bash Premium - StartupActivity started");
        // Comes last: it creates callbackManager and restores pendingAction from the bundle.
        initializeFacebook(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera's file and a pending log-in action outlive a recreation while another app is open.
        outState.putString("pictureFileName", pictureFileName);
        outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
    }
    
    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(final int requestCode, int resultCode,
    		Intent data) {
    	
    	super.onActivityResult(requestCode, resultCode, data);
        // Every result, including this activity's own codes 1, 2 and 5, goes to the Facebook
        // callback manager first so login and share results reach their callbacks; the branches
        // below then handle the local codes.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    	FlurryAgent.logEvent("StartupActivity - onActivityResult");
    	// Any exception while handling a result shows an alert with the exception text, and
    	// pressing its button finishes this activity.
    	try {
	        if (requestCode == 2) { //loading picture from library
	            if (resultCode == RESULT_OK) {
					 // This test passes only when SDK_INT > 21 and the returned URI is a document.
					 // Only then is it resolved through DocumentsContract to a file path.
					 if (Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT > 19 && Build.VERSION.SDK_INT > 21
							 && DocumentsContract.isDocumentUri(this, data.getData())) {
						Uri imageuriTakeLib = data.getData();
				        // The document ID is split on ":" and the part after it is used as the
				        // MediaStore _ID; an ID without a colon makes index 1 throw, which lands
				        // in the catch block below.
				        String wholeID = DocumentsContract.getDocumentId(imageuriTakeLib);
				        String id = wholeID.split(":")[1];

				        String column[] = { MediaStore.Images.Media.DATA };
				        
				        String sel = MediaStore.Images.Media._ID + "=?";
				        
				        // Looks up the DATA column of that row in the external images table;
				        // filePath stays "" when no row matches.
				        Cursor cursor = getContentResolver().
				                                query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
				                              column, sel, new String[]{ id }, null);
				        
				        String filePath = "";
				        
				        int columnIndex = cursor.getColumnIndex(column[0]);
				        if (cursor.moveToFirst()) {
				            filePath = cursor.getString(columnIndex);
				        }
				        cursor.close();
						// Both branches pass the picked URI as intent data with PICTURE_SOURCE 1;
						// only this one adds the resolved filePath extra. REORDER_TO_FRONT brings
						// an existing PictureViewActivity forward instead of stacking a new one.
						Log.i(TAG, "onActivityResult: Loaded image uri = " + data.getData());
	            		Intent pictureIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
	            		pictureIntent.putExtra("PICTURE_SOURCE", 1);
	            		pictureIntent.setData(imageuriTakeLib);
	            		pictureIntent.putExtra("filePath", filePath);
	            		pictureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            		startActivity(pictureIntent);
				     } else {
						Uri imageuriTakeLib = data.getData();
						Log.i(TAG, "onActivityResult: Loaded image uri = " + data.getData());
	            		Intent pictureIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
	            		pictureIntent.putExtra("PICTURE_SOURCE", 1);
	            		pictureIntent.setData(imageuriTakeLib);
	            		pictureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	            		startActivity(pictureIntent);
					 }
	            }
	        } else if (requestCode == 1) { // open taken picture
	            if (resultCode == RESULT_OK) {
    		    	// add picture to the MediaStore to get a content URI for it
    		    	File imageFile = new File(pictureFileName);
    		    	ContentValues values = new ContentValues(6);
    		    	values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
    		    	values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
    		    	values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
    		    	values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    		    	values.put(MediaStore.MediaColumns.DATA, imageFile.getAbsolutePath());
    		    	// add photo to gallery
    		    	Uri imageuri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

	                // The URI returned by insert is the new gallery row and becomes the data for
	                // PictureViewActivity with PICTURE_SOURCE 2.
	                Log.i(TAG, "onActivityResult: Taken image uri = " + imageuri);
	        		Intent pictureIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
					pictureIntent.putExtra("PICTURE_SOURCE", 2);
					pictureIntent.setData(imageuri);

					pictureIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	        		startActivity(pictureIntent);
	            }
	        } else if (requestCode == 5) {// pick facebook friend
	        	// Only the first friend the iterator yields is used, even if the picker left
	        	// several selected.
	        	if (App.getSelectedUsers() != null && App.getSelectedUsers().size() > 0) {
	        		Iterator<InvitableFriends> iterator = App.getSelectedUsers().iterator();
	        		String userID = "";
	        		if (iterator.hasNext()) {
	        			InvitableFriends friend = iterator.next();
	        			userID = friend.getId();
	        		}
	        		// Graph picture URL: a 640x640 request on large and xlarge screens, type=large
	        		// on normal and small ones. It travels as a string extra with PICTURE_SOURCE
	        		// 3, not as intent data.
	        		String imageURL = "https://graph.facebook.com/" + userID + "/picture?width=640&height=640";
					if (screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL
							|| screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
						imageURL = "https://graph.facebook.com/" + userID + "/picture?type=large";
					}
	        		
					Intent friendPicIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
	        		friendPicIntent.putExtra("PICTURE_SOURCE", 3);
	        		friendPicIntent.putExtra("facebookProfilePic", imageURL);
		        	friendPicIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(friendPicIntent);
	        	} else {
	        		// A null or empty selection, such as after the picker is dismissed, shows a
	        		// short toast and opens nothing.
	        		Toast.makeText(this, getResources().getString(R.string.no_friends_selected), Toast.LENGTH_SHORT).show();
	        	}
	        }

    	} catch (Exception e) {
    		Log.i("StartupActivity- onActivityResult", e.toString());
    		new AlertDialog.Builder(this)
    				.setTitle("Error").setMessage(e.toString())
    				.setPositiveButton(R.string.alert_button, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							StartupActivityOld.this.finish();
						}
					}).show();
		}
    }
    
    /* Login to Facebook */
    private boolean ensureOpenSession() {
        return AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().isExpired();
    }
    
    private void onClickPickFriends() {
        // Marks the friend picker as pending, then performPublish either opens it at once or
        // starts a login that opens it from the callback.
        pendingAction = PendingAction.POST_STATUS_UPDATE;
        performPublish(pendingAction, hasPublishPermission());
    }
    
    private void initializeFacebook(Bundle savedInstanceState) {

        // The SDK is initialized before the callback manager is created and before LoginManager
        // and ShareDialog are used below.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        // Login success runs any pending action, so the picker opens after logging in. Cancel also
        // runs it if one was set, while an authorization error drops it and shows a "Permission
        // not granted." alert; all three then refresh the session flag.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handlePendingAction();
                        updateUI();
                    }

                    @Override
                    public void onCancel() {
                        if (pendingAction != PendingAction.NONE) {
                            handlePendingAction();
                            pendingAction = PendingAction.NONE;
                        }
                        updateUI();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                        updateUI();
                    }

                    private void showAlert() {
                        new AlertDialog.Builder(StartupActivityOld.this)
                                .setTitle("Cancelled")
                                .setMessage("Permission not granted.")
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });

        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                shareCallback);
        // Restores the action saved by onSaveInstanceState, so a login that completes after
        // recreation still opens the picker.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (name != null) {
                pendingAction = PendingAction.valueOf(name);
            }
        }
    }

    private void updateUI() {
        // Mirrors the session state into pickFriendsWhenSessionOpened; called after every login
        // callback.
        boolean enableButtons = AccessToken.getCurrentAccessToken() != null;

        Profile profile = Profile.getCurrentProfile();

        if (enableButtons && profile != null) {
            pickFriendsWhenSessionOpened = true;
        }else {
            pickFriendsWhenSessionOpened = false;
        }
    }

    private void handlePendingAction() {
        // pendingAction is cleared before the switch, so each request runs its action at most once
        // even if another callback calls this again; NONE matches no case and does nothing.
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
                startPickFriendsActivity();
                break;
        }
    }

    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // True only with a current token whose granted permissions include publish_actions.
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * With a token that has publish permission the action runs immediately. With a token lacking
     * it, a read-permission login starts and the action waits for the login callback. With no
     * token, login starts and, only if allowNoToken is true, the action also runs at once.
     * onClickPickFriends passes hasPublishPermission(), which is false whenever there is no token,
     * so from there the no-token case always waits for the callback.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
        	pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
            } else  {
                // We need to get new permissions, then complete the action when we get called back.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
            }
        } else {
        	LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
            if (allowNoToken) {
            	pendingAction = action;
            	handlePendingAction();
            }
        }
    }

    private void startPickFriendsActivity(){
        // Clears the previous selection so the code 5 branch of onActivityResult sees only what
        // this picker run sets; request code 5 matches that branch.
        App.setSelectedUsers(null);
        Intent intent = new Intent(this, PickFriendsActivity.class);
        PickFriendsActivity.populateParameters(intent, null, false, true);
        startActivityForResult(intent, 5);
    }
    /* end Login to facebook */

    private void moreApp() {
    }

    void toastOnUiThread(final String string) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void cleanup() {
        // clear the picture in the App globals
        App.clearPicture();
    }
    @Override
    protected void onResume() {
        Log.i(TAG, "onResume");
        super.onResume();
        // Clears the App-held picture each time this screen returns to the foreground, in addition
        // to the call in onCreate.
        cleanup();
    }

    private void scheduleNotifications() {
        // Delays in milliseconds for 3, 7, 15, 30 and 60 days. The 1000L literal keeps the
        // products in long arithmetic: 60 days is 5,184,000,000 ms, which exceeds the int range,
        // while 3 days is 259,200,000 ms.
        long day1 = 1000L * 60 * 60 * 24 * 3,
             day2 = 1000L * 60 * 60 * 24 * 7,
             day3 = 1000L * 60 * 60 * 24 * 15,
             day4 = 1000L * 60 * 60 * 24 * 30,
             maxReminders = 1000L * 60 * 60 * 24 * 60;

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long[] timeIntervals = new long[]{day1, day2, day3, day4, maxReminders};
        ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();

        for (int i = 0; i < timeIntervals.length; i++) {
            Intent myIntent = new Intent(this, AlarmReceiver.class);
            // Request code i keeps the five PendingIntents distinct although their intents are
            // identical; with flags 0 a later call gets back the same PendingIntent, and set()
            // replaces its alarm. RTC alarms do not wake the device; they are delivered at the
            // next wake after their time.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, myIntent, 0); // i is ID
            alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + timeIntervals[i], pendingIntent);
            intentArray.add(pendingIntent);
        }
    }
}
