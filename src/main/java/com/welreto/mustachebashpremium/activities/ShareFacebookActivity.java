/*
 * Shows the shared picture with an optional comment and a list of friends picked in
 * PickerActivity, then uploads the picture to the user's photos through the Facebook Graph API,
 * with the friends' names as tags. The share button calls performPublish, which records a
 * PendingAction and either runs it at once or asks LoginManager for publish permission; the login
 * callback registered in initializeFacebook then runs handlePendingAction, which calls postPhoto.
 * onActivityResult hands every result to the CallbackManager, which is how login and share-dialog
 * results reach those callbacks, and it also refreshes the friend list after the picker returns.
 * pendingAction survives activity recreation through the saved-state bundle. progressDialog
 * doubles as a flag that tells the upload callback whether the screen still exists.
 */
package com.welreto.mustachebashpremium.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.models.InvitableFriends;
import com.welreto.mustachebashpremium.views.PictureView;
import com.welreto.mustachebashpremiumnewapp.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.ProfilePictureView;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ShareFacebookActivity extends BaseActivity implements View.OnFocusChangeListener {
	/**
	 * Graph path the photo is uploaded to, passed to newUploadPhotoRequest in postPhoto.
	 */
	private static final String MY_PHOTOS = "me/photos";
	/**
	 * Requested on every publish login; hasPublishPermission checks the token for the same
	 * literal, so the two must stay equal.
	 */
	private static final String PERMISSION = "publish_actions";
	private static final String MESSAGE_PARAM = "message";
	private static final String PICTURE_PARAM = "picture";
	/**
	 * Key for the array of friend names that postPhoto builds, one entry per selected friend.
	 */
	private static final String TAGS_PARAM = "tags";
	/**
	 * Non-null only between showProgressDialog and dismissProgressDialog; the upload callback
	 * returns early when it is null.
	 */
	private ProgressDialog progressDialog = null;
	private PictureView pictureView;
	private ProfilePictureView profilePictureView;
	private TextView friendsTextview;
	private EditText commentEditText;
	private ProfileTracker profileTracker;
	/**
	 * Grows across picker visits without duplicates (contains relies on InvitableFriends equality)
	 * and is emptied only by the remove-all button.
	 */
	private List<InvitableFriends> seletedFriends = new ArrayList<InvitableFriends>();
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private boolean canPresentShareDialog;
	boolean pickFriendsWhenSessionOpened;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int screenLayout = getResources().getConfiguration().screenLayout;
		if((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_SMALL ||
				(screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
				Configuration.SCREENLAYOUT_SIZE_NORMAL){
			setContentView(R.layout.share_facebook_activity);
		}else{
			setContentView(R.layout.share_facebook_activity);
		}
		
		pictureView = (PictureView)findViewById(R.id.picture_view);
		friendsTextview = (TextView)findViewById(R.id.friends_textview);
		commentEditText = (EditText)findViewById(R.id.comment_text);
		commentEditText.setOnFocusChangeListener(this);
		// The picture takes half the display width and half the height less 18 pixels; for
		// example, 1080 by 1920 gives 540 by 942.
		int imageWidth = displayWidth / 2;
		int imageHeight = displayHeight / 2 - 18;
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(imageWidth,imageHeight);
		pictureView.setLayoutParams(parms);
		// The picture comes from shared state in App; with none set, the view keeps whatever the
		// layout gives it.
		if(App.getPicture() != null){
			pictureView.setImageBitmap(App.getPicture());
		}
		
		Button cancelButton = (Button)findViewById(R.id.cancel_button);
		if(cancelButton != null){
			cancelButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					finish();
				}});
		}
		
		Button sharedButton = (Button)findViewById(R.id.share_button);
		if(sharedButton != null){
			sharedButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					// allowNoToken is true, so sharing proceeds even with no logged-in user and
					// postPhoto starts the login itself.
					performPublish(PendingAction.POST_PHOTO, true);
				}});
		}
		
		Button addfriendsButton = (Button)findViewById(R.id.add_friends_button);
		if(addfriendsButton != null){
			addfriendsButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					onClickPickFriends();
				}});
		}
		
		Button removeAllFriendsButton = (Button)findViewById(R.id.remove_all_friends_button);
		if(removeAllFriendsButton != null){
			removeAllFriendsButton.setOnClickListener(removeAllButtonClickListener);
		}
		
		// Runs last in onCreate but must run before any onActivityResult, because that method uses
		// callbackManager, which is created here.
		initializeFacebook(savedInstanceState);
	}
	
	/**
	 * Empties the selection and hides both the friend list and this button; displaySelectedFriends
	 * shows them again once a friend is added.
	 */
	private View.OnClickListener removeAllButtonClickListener = new OnClickListener(){
		@Override
		public void onClick(View arg0) {
			seletedFriends.clear();
			friendsTextview.setText("");
			findViewById(R.id.remove_all_friends_button).setVisibility(View.GONE);
			findViewById(R.id.friends_layout).setVisibility(View.GONE);
		}};

	/**
	 * Request code 5 matches startPickFriendsActivity. Every result, picker results included, is
	 * also passed to callbackManager so the SDK can deliver login and share results.
	 */
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case 5: // pick friends request
			displaySelectedFriends(resultCode);
			break;
		default:
			break;
		}
		this.callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored by enum name and read back with PendingAction.valueOf in initializeFacebook, so
		// renaming a constant breaks restoring an older saved state.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Dismissing first sets progressDialog to null, so an upload that completes after this
	    // point shows no alert on a destroyed screen.
	    dismissProgressDialog();
	    cleanup();
	}
	
	private void onClickPickFriends() {
		startPickFriendsActivity();
	}
	
	private void startPickFriendsActivity() {
		// Cleared before the picker opens so that an earlier selection is not merged again when
		// the picker returns without setting a new one.
		App.setSelectedUsers(null);
		Intent intent = new Intent(this, PickerActivity.class);
        intent.setData(PickerActivity.FRIEND_PICKER);
        startActivityForResult(intent, 5);
    }
	
	/**
	 * Merges App.getSelectedUsers() into seletedFriends and redraws the list; resultCode is not
	 * used. Example: with [A] already selected and the picker returning [A, B], the list becomes
	 * [A, B] and the text becomes "\nA\nB\n".
	 */
	private void displaySelectedFriends(int resultCode) {
        String results = "";

		Collection<InvitableFriends> selection = App.getSelectedUsers();
		if (selection != null && selection.size() > 0) {
			for(InvitableFriends newFriend : selection){
				if(!seletedFriends.contains(newFriend)){
					seletedFriends.add(newFriend);
				}
			}
		}
		if(seletedFriends.size() > 0) {
            Iterator<InvitableFriends> listIterator = seletedFriends.iterator();
            while (listIterator.hasNext()) {
                InvitableFriends user = listIterator.next();
                results = results + "\n" + user.getName();
            }
            findViewById(R.id.remove_all_friends_button).setVisibility(View.VISIBLE);
	        findViewById(R.id.friends_layout).setVisibility(View.VISIBLE);
        } else {
            // The placeholder only changes the text; the friend layout and remove-all button keep
            // their current visibility.
            results = "<No friends selected>";
        }
        friendsTextview.setText(results + "\n");
	}
	
	/**
	 * Only POST_PHOTO has a branch in handlePendingAction; any other value is cleared there
	 * without running anything.
	 */
	private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE
    }
    private final String PENDING_ACTION_BUNDLE_KEY = "com.welreto.mustachebashpremiumnewapp:PendingAction";
    private PendingAction pendingAction = PendingAction.NONE;
    /**
     * False when there is no current token, so callers need no separate null check.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
    
    /**
     * pendingAction is reset before the switch so that postPhoto can set it to POST_PHOTO again
     * when permission is still missing.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;
        switch (previouslyPendingAction) {
            case POST_PHOTO:
                postPhoto();
                break;
        }
    }
    
    /**
     * Without publish permission nothing is uploaded yet: POST_PHOTO stays pending and
     * publish_actions is asked for, so the upload runs once that login succeeds. There is one tag
     * per selected friend, in selection order, and an empty array when none are selected.
     */
    private void postPhoto() {
        if (hasPublishPermission()) {
    		Bitmap image = App.getPicture();
    		// Sized to the selection, so count always ends equal to the array length.
    		String tags[] = new String[seletedFriends.size()];
    		int count = 0;
    		for(InvitableFriends friend : seletedFriends){
    			tags[count++] = friend.getName();
    		}
    		Bundle parameters = new Bundle();
    		parameters.putParcelable(PICTURE_PARAM, image);
    		parameters.putString(MESSAGE_PARAM, commentEditText.getText().toString());
    		parameters.putStringArray(TAGS_PARAM, tags);
            // The bitmap goes both in the request's image argument and in the parameters bundle,
            // alongside the comment text and the tags.
            GraphRequest request = GraphRequest.newUploadPhotoRequest(AccessToken.getCurrentAccessToken(), MY_PHOTOS, image , "", parameters, new GraphRequest.Callback() {
        		@Override
        		public void onCompleted(GraphResponse response) {
        			// This runs whether the request succeeded or failed. The progress dialog
        			// closes and the result alert ends the activity when dismissed. When onDestroy
        			// has already closed the dialog, the screen is gone and nothing is shown.
        			if (progressDialog == null) {
        				return;
        			}
        			dismissProgressDialog();
        			showPublishResultFB(response.getError());
        		}
        	});
        	// Shown before executeAsync so progressDialog is already non-null when onCompleted
        	// checks it.
        	showProgressDialog();
            request.executeAsync();
        } else {
            pendingAction = PendingAction.POST_PHOTO;
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
        }
    }
	
	/**
	 * Builds the same success alert as showPublishResultFB does when there is no error, and also
	 * finishes the activity on OK.
	 */
	private void showPublishResult() {
		String title = getString(R.string.shared_fb_title);
		String alertMessage = getString(R.string.shared_fb_success_msg);
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(alertMessage)
				.setPositiveButton(R.string.alert_button, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}})
				.show();
	}
	
	/**
	 * With no error, the alert uses the success title and message; with an error, the title is the
	 * app name and the message stays null. Either way, OK finishes the activity.
	 */
	private void showPublishResultFB(FacebookRequestError error) {
		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = getString(R.string.shared_fb_title);
			alertMessage = getString(R.string.shared_fb_success_msg);
		} else {
			title = getString(R.string.app_name);
		}

		new AlertDialog.Builder(this).setTitle(title).setMessage(alertMessage)
				.setPositiveButton(R.string.alert_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	private void showProgressDialog(){
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.processing));
		progressDialog.show();
	}
	
	/**
	 * Can be called repeatedly; the field always ends up null whether or not a dialog was showing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	
	private void initializeFacebook(Bundle savedInstanceState){
		// The SDK is initialised before the CallbackManager is created and before LoginManager is
		// used.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Runs the action that was waiting for the new permission, usually POST_PHOTO
                    // from performPublish or postPhoto.
                    handlePendingAction();
                    updateUI();
                }

                @Override
                public void onCancel() {
                    // The alert appears only if something was waiting; clearing pendingAction
                    // stops a later, unrelated login from posting the photo.
                    if (pendingAction != PendingAction.NONE) {
                        showAlert();
                        pendingAction = PendingAction.NONE;
                    }
                    updateUI();
                }

                @Override
                public void onError(FacebookException exception) {
                    // Only authorization failures alert and clear the pending action; other errors
                    // leave it pending for the next successful login.
                    if (pendingAction != PendingAction.NONE
                            && exception instanceof FacebookAuthorizationException) {
                        showAlert();
                        pendingAction = PendingAction.NONE;
                    }
                    updateUI();
                }

                private void showAlert() {
                    new AlertDialog.Builder(ShareFacebookActivity.this)
                            .setTitle("Cancel")
                            .setMessage("Permission not granted.")
                            .setPositiveButton(R.string.ok, null)
                            .show();
                }
            });

        // The dialog's results come back through onActivityResult and the same callbackManager,
        // into shareCallback.
        shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);

        // Restores the action saved in onSaveInstanceState, so a login that finishes after
        // recreation can still run it.
        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            pendingAction = PendingAction.valueOf(name);
        }
	}
	
	/**
	 * Shared by shareDialog and ShareApi.share. Only an error shows an alert, using the
	 * exception's message; cancel and success show nothing.
	 */
	private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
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
	        new AlertDialog.Builder(ShareFacebookActivity.this)
	                .setTitle(title)
	                .setMessage(alertMessage)
	                .setPositiveButton(R.string.ok, null)
	                .show();
	    }
	};
	
	private void updateUI() {
    }
	
	/**
	 * Picks a route in order: the share dialog when canPresentShareDialog is set, the direct
	 * ShareApi post when a profile exists and publish permission is held, and otherwise only
	 * records POST_STATUS_UPDATE as pending.
	 */
	private void postStatusUpdate(String sharesContent) {
        Profile profile = Profile.getCurrentProfile();
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(getString(R.string.app_name))
                .setContentDescription(sharesContent)
                .setContentUrl(Uri.parse("http://developers.facebook.com/docs/android"))
                .build();
        if (canPresentShareDialog) {
            shareDialog.show(linkContent);
        } else if (profile != null && hasPublishPermission()) {
            ShareApi.share(linkContent, shareCallback);
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    }
	/**
	 * With a token, the action is recorded and then either run at once or resumed by the login
	 * callback after publish_actions is requested. Without a token, it runs only when allowNoToken
	 * is true; postPhoto then finds no permission and asks for it, keeping the action pending.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) {
        // A token without publish permission leads to a login request; onSuccess of the login
        // callback then runs the stored action.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
            } else {
                // We need to get new permissions, then complete the action when we get called back.
                LoginManager.getInstance().logInWithPublishPermissions(
                    this,
                    Arrays.asList(PERMISSION));
            }
        } else if(allowNoToken) {
        	pendingAction = action;
            handlePendingAction();
        }
    }
	
	/**
	 * Releases the picture view, removes button backgrounds and empties the header, footer, friend
	 * and root layouts. Any exception ends the remaining steps and is ignored, and the null checks
	 * let it run on a partly built layout.
	 */
	public void cleanup(){
		try{
			Log.i("ShareFacebookActivity", "cleanup");
			if(pictureView != null){
				pictureView.cleanup();
				// Nulling the field makes a second cleanup skip the picture view.
				pictureView = null;
			}
			
			Button cancelButton = (Button)findViewById(R.id.cancel_button);
			if(cancelButton != null){
				cancelButton.setBackgroundDrawable(null);
			}
			Button sharedButton = (Button)findViewById(R.id.share_button);
			if(sharedButton != null){
				sharedButton.setBackgroundDrawable(null);
			}
			
			Button addfriendsButton = (Button)findViewById(R.id.add_friends_button);
			if(addfriendsButton != null){
				addfriendsButton.setBackgroundDrawable(null);
			}
			
			Button removeAllFriendsButton = (Button)findViewById(R.id.remove_all_friends_button);
			if(removeAllFriendsButton != null){
				removeAllFriendsButton.setBackgroundDrawable(null);
			}
			
			RelativeLayout headerBarView = (RelativeLayout)findViewById(R.id.header_bar);
			if(headerBarView != null){
				headerBarView.removeAllViews();
				headerBarView.setBackgroundDrawable(null);
			}
			LinearLayout footerBarView = (LinearLayout)findViewById(R.id.footer_bar);
			if(footerBarView != null){
				footerBarView.removeAllViews();
				footerBarView.setBackgroundDrawable(null);
			}
			LinearLayout friendsBarView = (LinearLayout)findViewById(R.id.friends_layout);
			if(friendsBarView != null){
				friendsBarView.removeAllViews();
				friendsBarView.setBackgroundDrawable(null);
			}
			
			RelativeLayout rootView = (RelativeLayout)findViewById(R.id.root);
			if(rootView != null){
				rootView.removeAllViews();
				rootView.setBackgroundDrawable(null);
			}
		}catch(Exception e){
		}
	}
}
