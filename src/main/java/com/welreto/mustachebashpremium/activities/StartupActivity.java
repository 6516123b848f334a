/*
 * Runs the app's start screen: it picks a layout by screen size and sizes the two picture buttons,
 * then wires buttons that lead to a gallery pick, a camera shot or a friend picker behind a
 * Facebook login. Each route ends in onActivityResult, which starts PictureViewActivity with a
 * PICTURE_SOURCE extra: 1 for the gallery, 2 for the camera, 3 for a friend picture. Two fields
 * carry state across the round trip to another activity. pictureFileName is set before the camera
 * starts and read when its result arrives, and pendingAction is set before login and used up by
 * handlePendingAction. Both are saved in the instance bundle. initializeFacebook must run in
 * onCreate before any result arrives, because onActivityResult passes every result to the
 * callbackManager it creates.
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
import java.util.List;

import org.json.JSONObject;

/**
 * Start screen activity; the screen metrics displayWidth and screenSize it reads come from
 * BaseActivity.
 */
public class StartupActivity extends BaseActivity {
	private static final String TAG = StartupActivity.class.getName();

	/**
	 * Full path of the photo the camera is asked to write; empty until the camera button is
	 * pressed, and restored in onCreate after a recreation.
	 */
	private String pictureFileName = "";	

	/**
	 * Bundle key under which pendingAction is saved by enum name.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.welreto.mustachebashpremiumnewapp:PendingAction";
	/**
	 * Work to run once a Facebook login completes; POST_STATUS_UPDATE here opens the friend picker
	 * under request code 11.
	 */
	private enum PendingAction {
		NONE,
		POST_STATUS_UPDATE
	}
	
	
	private CallbackManager callbackManager;
    private ShareDialog shareDialog;
	private List<JSONObject> selectedUsers;
    /**
     * Set by updateUI to true only when both an access token and a current profile exist.
     */
    boolean pickFriendsWhenSessionOpened;
    /**
     * Starts at NONE; onClickPickFriends and performPublish set it, and handlePendingAction or a
     * login cancel or authorization error resets it.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * Result handler for the ShareDialog; it is registered with the shared callbackManager in
     * initializeFacebook.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
		
		@Override
		public void onCancel() {
			Log.d("HelloFacebook", "Canceled");
			
		}
		
		// Shows the SDK error message in a dialog with the generic error title.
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
		        new AlertDialog.Builder(StartupActivity.this)
		                .setTitle(title)
		                .setMessage(alertMessage)
		                .setPositiveButton(R.string.ok, null)
		                .show();
		    }
	};

	/**
	 * Restores state, starts analytics and optional log capture, builds the layout, wires the
	 * buttons, schedules reminders and sets up Facebook last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The camera app may cause this activity to be recreated, so the pending photo path is
		// restored before the capture result arrives.
		if (savedInstanceState != null) {
			pictureFileName = savedInstanceState.getString("pictureFileName", "");
		}
		
		  // Logs a Base64 SHA digest of each signing certificate, the key hash a Facebook app
		  // registration asks for; lookup failures are only logged.
		  try {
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
		
		// onResume makes the same call, so App.clearPicture runs on every creation and every
		// return to this screen.
		cleanup();
		
		// App.logcat is static, so the capture thread starts only once per process while logging
		// is enabled.
		if(CommonConstants.ENABLE_LOGGING && App.logcat == null) 
		{
			// The folder creation and LogCat setup run on a background thread, off the UI thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					// Init logcat
					String logPath = CommonConstants.LOGCAT_PATH;
					String outfile = logPath + getString(R.string.app_name)+ "_logcat.log";
					FileUtils.createFolder(logPath);
					App.logcat = new LogCat(outfile, "", android.os.Process.myPid());
					if (App.logcat != null)
					{
						Log.i("App", "onCreate start writing logcat : PID:" + android.os.Process.myPid());
						App.logcat.start();
					}							
				}
			}).start();
	    }
		
		// Location reporting is switched off before the session starts, so the session never
		// reports it.
		FlurryAgent.setReportLocation(false);
		FlurryAgent.onStartSession(this, getApplicationContext().getResources().getString(R.string.FlurryAPIKey));

		int left, right;
		int imageButtonWidth;
		Resources resources = this.getResources();
		left = (int) resources.getDimension(R.dimen.startup_picture_button_margin_left);
		right = (int) resources.getDimension(R.dimen.startup_picture_button_margin_right);
		// Splits the width left after both margins between two buttons with integer division, e.g.
		// 720 px wide with margins 20 and 20 gives (720 - 40) / 2 = 340.
		imageButtonWidth = (displayWidth - left - right) / 2;
		
		// Small and normal screens share one layout. Large gets its own, and any other size takes
		// the xlarge layout. Both of those take 10 px more left margin, e.g. (720 - 30 - 20) / 2 =
		// 335.
		if(screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL && screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL) {
			if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
				setContentView(R.layout.startup_activity_large);
				imageButtonWidth = (displayWidth - (left + 10) - right)/2;
			} else {
				setContentView(R.layout.startup_activity_xlarge);
				imageButtonWidth = (displayWidth - (left + 10) - right)/2;
			}
		} else {
			setContentView(R.layout.startup_activity_normal);
		}
		
		// The packs are parsed from the plist only when App holds none, so a recreated activity
		// reuses the loaded list.
		if(App.getMustachePacks() == null || App.getMustachePacks().size() == 0) {
			Log.i(TAG, "onCreate: Load Mustache Packs.");
			App.setMustachePacks(PListParser.loadMustachePacks(this));
		}
		
		
		// Every button lookup is null-checked, so a layout without that button just skips its
		// wiring.
		Button btnInfo = (Button)findViewById(R.id.info_button);
		if(btnInfo != null) {
			btnInfo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent activity = new Intent(getApplicationContext(), InfoActivity.class);
					startActivity(activity);
				}
			});
		}
		
		Button btnMore = (Button) findViewById(R.id.more_button);
		if(btnMore != null) {
			btnMore.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					if (CommonUtils.isInternetReady(StartupActivity.this)){
						moreApp();
					} else {
						CommonUtils.showAlert(StartupActivity.this, R.string.error, R.string.no_internet_msg);
					}								
				}
			});
		}
	
		// Both picture buttons take the width computed above.
		Button btnTakePicture = (Button) findViewById(R.id.take_picture_button);
		Button btnOpenPicture = (Button) findViewById(R.id.open_picture_button);
		
		if(btnOpenPicture != null) {
			// The cast requires the button's parent to be a LinearLayout; the width is written
			// into its existing params.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btnOpenPicture.getLayoutParams();
			params.width = imageButtonWidth;
			btnOpenPicture.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("openPictureBtn onClick");
					// A gallery pick returns under request code 2.
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, 2);
				}
			});
		}
	
		if(btnTakePicture != null) 
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)btnTakePicture.getLayoutParams();
			params.width = imageButtonWidth;
			btnTakePicture.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("takePictureBtn onClick");
					
					// Names the file after the current time in year_month_day_hourminutesecond
					// form, inside a folder named after the app on external storage.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
					pictureFileName = Environment.getExternalStorageDirectory() + "/" +
										getResources().getString(R.string.app_name) + "/" +
										sdf.format(new Date()) + CommonConstants.PICTURE_FILE_EXT;
					
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes its full image to this file and returns under request code
					// 1; onActivityResult then reads pictureFileName to find it.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(pictureFileName)));
					
					startActivityForResult(intent, 1);
				}
			});
		}
		
		// The friend route needs a network; without one an alert is shown and no login starts.
		Button btnPickFriend = (Button) findViewById(R.id.pickfriend_button);
		if(btnPickFriend != null)
		{
			btnPickFriend.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					FlurryAgent.logEvent("PickFriend button onClick");
					if (CommonUtils.isInternetReady(StartupActivity.this)){
						onClickPickFriends();
					} else {
						CommonUtils.showAlert(StartupActivity.this, R.string.error, R.string.no_internet_msg);
					}	
				}
			});
		}
		
		// Schedule notifications
		scheduleNotifications();
		
		FlurryAgent.logEvent("Mustache Bash Premium - StartupActivity started");
		

	    initializeFacebook(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera's file and a pending log-in action outlive a recreation while another app is open.
		outState.putString("pictureFileName", pictureFileName);
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}
	
	/**
	 * Opens PickerActivity with the given URI as intent data, and its result returns under
	 * requestCode.
	 */
	private void startPickerActivity(Uri data, int requestCode) {
		Intent intent = new Intent();
        intent.setData(data);
        intent.setClass(this, PickerActivity.class);
        startActivityForResult(intent, requestCode);
    }
	
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Every result goes to the callbackManager first, so the login and share callbacks get
		// their outcomes before the request codes below are checked.
		super.onActivityResult(requestCode, resultCode, data);
		
		// facebook
		callbackManager.onActivityResult(requestCode, resultCode, data);
		FlurryAgent.logEvent("StartupActivity - onActivityResult");	
		
		
		try
		{
			// Code 2 is a gallery pick; a cancel or failed result does nothing.
			if(requestCode == 2)  {
				if (resultCode== RESULT_OK) {
					
					// Taken together, the three tests reduce to SDK_INT > 21. Only those versions
					// look a picked document up in MediaStore by its numeric id to get a file
					// path. Older versions, and a plain media URI, pass just the returned URI on.
					if(Build.VERSION.SDK_INT > 18 && Build.VERSION.SDK_INT > 19 && Build.VERSION.SDK_INT > 21
							&& DocumentsContract.isDocumentUri(this, data.getData())){
					    // The document id has the form "type:number", e.g. "image:42" splits to
					    // "42", which is then matched against the image _ID column; an id with no
					    // colon throws and falls into the catch below.
					    String wholeID = DocumentsContract.getDocumentId(data.getData());
					    String id = wholeID.split(":")[1];
					    String[] column = { MediaStore.Images.Media.DATA };
					    String sel = MediaStore.Images.Media._ID + "=?";
					    Uri imageuriTakeLib = data.getData();
					    Cursor cursor = getContentResolver().
					                            query(
					                              MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
					                              column, sel, new String[]{ id }, null);

					    // Stays empty when no image row matches the id, and PictureViewActivity
					    // then gets an empty filePath beside the URI.
					    String filePath = "";
					    int columnIndex = cursor.getColumnIndex(column[0]);
					    if (cursor.moveToFirst()) {
					       filePath = cursor.getString(columnIndex);
					    }
					    cursor.close();
					    Log.i(TAG, "onActivityResult: Loaded image uri = " + data.getData());
					    
					    Intent startIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
					    startIntent.putExtra("PICTURE_SOURCE", 1);
					    startIntent.setData(imageuriTakeLib);
					    startIntent.putExtra("filePath", filePath);
					    startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					    startActivity(startIntent);
					}else{
						Uri imageuriTakeLib = data.getData();
					    Log.i(TAG, "onActivityResult: Loaded image uri = " + data.getData());
					    
					    Intent startIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
					    startIntent.putExtra("PICTURE_SOURCE", 1);
					    startIntent.setData(imageuriTakeLib);
					    startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					    startActivity(startIntent);
					}
					
				}
			}
			else if(requestCode == 1) {
				// Code 1 is the camera; the photo should now be at pictureFileName.
				if(resultCode == RESULT_OK) {
					File imageFile = new File(pictureFileName);
					// Records the captured file in MediaStore, so PictureViewActivity receives a
					// content URI rather than a bare file path.
					ContentValues values = new ContentValues(6);
					values.put(MediaStore.Images.Media.TITLE, imageFile.getName());
					values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
					values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
					values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
					values.put(MediaStore.Images.ImageColumns.DATA, imageFile.getAbsolutePath());
									
					Uri imageuri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Log.i(TAG, "onActivityResult: Taken image uri = " + imageuri);
					
					Intent startIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
					startIntent.putExtra("PICTURE_SOURCE", 2);
					startIntent.setData(imageuri);
					startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(startIntent);
				}
			} else if(requestCode == 5) {

				// startPickFriendsActivity clears the selection before launching, so an empty list
				// here means nothing was picked.
				if(App.getSelectedUsers() == null || App.getSelectedUsers().size() <= 0) {
					Toast.makeText(this, getResources().getString(R.string.no_friends_selected), Toast.LENGTH_SHORT).show();
				} else {
					
					// Only the first selected friend is used; the loop exits after one item.
					String userID = "";
					for(InvitableFriends friend : App.getSelectedUsers()) {
						userID = friend.getId();
						break;
					}
					
					// Builds the public Graph API profile picture address, asking for 640 by 640
					// on large screens and the large size type on small and normal ones.
					String facebookProfilePic = "https://graph.facebook.com/" + userID + "/picture?width=640&height=640";

		    		if(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL || screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
		    			facebookProfilePic = "https://graph.facebook.com/" + userID + "/picture?type=large";
		    		} 

				    Intent startIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
				    startIntent.putExtra("PICTURE_SOURCE", 3);
				    startIntent.putExtra("facebookProfilePic", facebookProfilePic);
				    startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				    startActivity(startIntent);				
				}
				
				
			} else if (requestCode == 11 && App.getSelectedUsers() != null && App.getSelectedUsers().size() > 0){
				
				// Code 11 comes from the Facebook friend picker; the list check means an empty
				// selection opens nothing, and only the first friend's image URL is used.
				String facebookProfilePic = "";
				for(InvitableFriends friend : App.getSelectedUsers()) {
					facebookProfilePic = friend.getImageUrl();
					break;
				}

			    Intent startIntent = new Intent(getApplicationContext(), PictureViewActivity.class);
			    startIntent.putExtra("PICTURE_SOURCE", 3);
			    startIntent.putExtra("facebookProfilePic", facebookProfilePic);
			    startIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    startActivity(startIntent);
			}
		}
		catch(Exception ex){
			// Any failure above is logged and shown with the exception text, and pressing the
			// button closes this activity.
			Log.i("StartupActivity- onActivityResult", ex.toString());
			new AlertDialog.Builder(StartupActivity.this)
	        .setTitle("Error")
	        .setMessage(ex.toString())
	        .setPositiveButton(R.string.alert_button, new DialogInterface.OnClickListener()
	                {
	                    @Override
	                    public void onClick(DialogInterface arg0, int arg1)
	                    {
	                    	StartupActivity.this.finish();
	                    }
	                }).show();
		}
	}
	
	private boolean ensureOpenSession() {
        if (AccessToken.getCurrentAccessToken() == null || !AccessToken.getCurrentAccessToken().isExpired()) {
            return false;
        }
        return true;
    }
	
    /**
     * Records the action before performPublish so a login callback can finish it, passing whether
     * publish permission is already held.
     */
    private void onClickPickFriends() {
        pendingAction = PendingAction.POST_STATUS_UPDATE;
        performPublish(PendingAction.POST_STATUS_UPDATE, hasPublishPermission());
    }
	
	
    /**
     * The SDK is initialized before the CallbackManager and ShareDialog are made, and all three
     * must exist before onActivityResult runs.
     */
    private void initializeFacebook(Bundle savedInstanceState) {
    	
		FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
		
    	// A successful login opens the friend picker through handlePendingAction.
    	LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>(){
            @Override
            public void onSuccess(LoginResult loginResult) {
                handlePendingAction();
            }

            // A cancel also runs the pending action, which still opens the picker if one was
            // pending.
            @Override
            public void onCancel() {
                if (pendingAction != PendingAction.NONE) {
                    handlePendingAction();
                    pendingAction = PendingAction.NONE;
                }
            }

            // Only authorization errors raise the alert and clear the action; other errors leave
            // it set.
            @Override
            public void onError(FacebookException exception) {
                if (pendingAction != PendingAction.NONE
                        && (exception instanceof FacebookAuthorizationException)) {
                    showAlert();
                    pendingAction = PendingAction.NONE;
                }
            }

            private void showAlert() {
                new AlertDialog.Builder(StartupActivity.this)
                                .setTitle("Cancelled")
                                .setMessage("Permission not granted.")
                                .setPositiveButton(R.string.ok, null)
                                .show();
            }
        });

		shareDialog = new ShareDialog(this);

        shareDialog.registerCallback(callbackManager, shareCallback);
        
        // The action was saved by enum name, so valueOf maps it back to the same constant.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (name != null) {
                pendingAction = PendingAction.valueOf(name);
            }
        }
	}

    /**
     * Sets pickFriendsWhenSessionOpened from the current token and profile.
     */
    private void updateUI() {
        boolean enableButtons = (AccessToken.getCurrentAccessToken() != null);
        Profile profile = Profile.getCurrentProfile();

        if (!enableButtons || profile == null) {
            pickFriendsWhenSessionOpened = false;
        } else {
        	pickFriendsWhenSessionOpened = true;
        }
        
    }
    

    /**
     * The action is cleared before dispatch, so it runs once, and a later callback finds NONE and
     * does nothing.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
            	startPickerActivity(PickerActivity.FRIEND_PICKER, 11);
                break;

            case NONE:
                break;
        }
    }    

    /**
     * True only when a token exists and its granted permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
    
    /**
     * With a token, runs the action at once if publish permission is held, otherwise starts a
     * login for read permissions and lets the login callback finish it.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // The token branch always returns after setting pendingAction, so the code below runs only
        // without a token.
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
            } else {
                // We need to get new permissions, then complete the action when we get called back.
               LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
            }
            return;
        }
        else {
        	// Without a token, a login is always started.
        	LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "user_friends"));
        	// From onClickPickFriends, allowNoToken is hasPublishPermission(), which is false
        	// whenever there is no token, so from there this branch only waits for the login
        	// callback.
        	if(allowNoToken) {
        		pendingAction = action;
            	handlePendingAction();
        	}
        }
    }
    
	/**
	 * Launches the friend list under request code 5, which onActivityResult reads from App's
	 * selected users.
	 */
	private void startPickFriendsActivity() 
	{
		// Clears any earlier selection so the result for code 5 sees only this pick.
		App.setSelectedUsers(null);
		Intent intent = new Intent(this, PickFriendsActivity.class);
		PickFriendsActivity.populateParameters(intent, null, false, true);
		startActivityForResult(intent, 5);
	}
	private void moreApp()
	{
	}
	void toastOnUiThread(final String message)
	{
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
			}
			});
	}

	private void cleanup() {
		App.clearPicture();
	}
	
	/**
	 * Runs cleanup on each return, e.g. back from PictureViewActivity.
	 */
	@Override
	protected void onResume() {
		
		Log.i(TAG, "onResume");
		super.onResume();
		cleanup();
	}
	
	/**
	 * Sets five one-shot reminder alarms, each of which broadcasts to AlarmReceiver.
	 */
	private void scheduleNotifications() {
		// 24 * 60 * 60 * 1000 = 86,400,000 ms fits in an int, and the long variable keeps the
		// multiples below from overflowing, e.g. 60 days = 5,184,000,000 ms.
		long DAY_MS = 24 * 60  * 60 * 1000; // 24 hours

		long[] timeIntervals = new long[] {
			DAY_MS * 3,
			DAY_MS * 7,
			DAY_MS * 15,
			DAY_MS * 30,
			DAY_MS * 60
		};
		
		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		ArrayList<PendingIntent> intentArray = new ArrayList<PendingIntent>();		
		for(int i = 0; i < timeIntervals.length; i ++) {
			Intent myIntent = new Intent(this, AlarmReceiver.class);
			// The loop index is the request code, so the five PendingIntents stay distinct; on a
			// later onCreate each index returns the same PendingIntent, and set replaces its alarm
			// rather than adding another.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, i, myIntent, 0);
			// RTC counts from the wall-clock time now, e.g. the first alarm is 259,200,000 ms (3
			// days) ahead, and it does not wake a sleeping device.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + timeIntervals[i], pendingIntent);
			intentArray.add(pendingIntent);
		}
	}

}
