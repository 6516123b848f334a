/*
 * Builds an info screen of square action cells for sharing, inviting, support mail, a store
 * review, follow links, a legal page and Facebook logout, and routes every tap through one
 * listener keyed on the tapped cell's tag. Most network actions check connectivity first and show
 * an error alert when it is missing. Facebook posting works as a small state machine:
 * performPublish records a pending action and asks LoginManager for publish permission when
 * needed, and the login callback registered in initializeFacebook later calls handlePendingAction,
 * which posts through shareOnFacebook. Login and share results reach those callbacks only because
 * onActivityResult forwards them to the callbackManager created in onCreate.
 */
package com.welreto.mustachebashpremium.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.share.MailUtils;
import com.welreto.mustachebashpremium.share.SmsUtils;
import com.welreto.mustachebashpremium.share.TwitterUtils;
import com.welreto.mustachebashpremium.util.CommonUtils;
import com.welreto.mustachebashpremium.views.ButtonView;
import com.welreto.mustachebashpremiumnewapp.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the built cells in buttonViews so cleanup can release them, and keeps the callback manager
 * and the pending action alive across the Facebook login round trip.
 */
public class InfoActivityOld extends BaseActivity {

	private static final String TAG = InfoActivityOld.class.getName(); 
	/**
	 * Non-null only while a Graph post started by shareOnFacebook is running;
	 * dismissProgressDialog resets it to null, and the request callback reads null as the screen
	 * being gone.
	 */
	private ProgressDialog progressDialog = null;
	private Button backButton;
	/**
	 * Null until the first buildView; a later build cleans and reuses this list instead of
	 * allocating a new one.
	 */
	private List<ButtonView> buttonViews = null;
	/**
	 * Shared by the login callback and the share dialog callback; onActivityResult hands every
	 * activity result to it.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private final String PENDING_ACTION_BUNDLE_KEY = "com.welreto.mustachebashpremiumnewapp:PendingAction"; 
	/**
	 * The action to run once a login with publish permission succeeds; handlePendingAction resets
	 * it to NONE before acting, so one request runs its action at most once.
	 */
	private PendingAction pendingAction = PendingAction.NONE; 
	
	private enum PendingAction { 
		NONE, 
		POST_STATUS_UPDATE 
	} 
	/**
	 * A share callback that logs cancels and shows the exception's message in an alert on error.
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
			// The post id is read but not kept, so a successful share shows nothing to the user.
			result.getPostId(); 
		} 
		private void showResult(String title, String alertMessage) { 
			new AlertDialog.Builder(InfoActivityOld.this) 
			.setTitle(title)
			.setMessage(alertMessage)
			.setPositiveButton(R.string.ok, null)
			.show(); 
		} 
	}; 
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature and fullscreen flags are set before setContentView, because
		// requestWindowFeature throws once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.info_activity);
		buildView();
		FlurryAgent.logEvent("InfoActivity.this - on create");
		// Runs after buildView, but taps are only delivered after onCreate returns, so the
		// callback manager and share dialog exist before any cell can start a Facebook action.
		initializeFacebook(savedInstanceState);
	}
	
	private void buildView() {
		
		Context context = getApplicationContext();
		
		backButton = (Button) findViewById(R.id.back_button);
		if(backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		TextView titleTextView = (TextView) findViewById(R.id.title_text);
		titleTextView.setText(getResources().getString(R.string.app_name) + " " + getResources().getString(R.string.app_version));
		
		TextView copyRightTextView = (TextView) findViewById(R.id.copy_right_text);
		copyRightTextView.setGravity(Gravity.CENTER);
		copyRightTextView.setText(getResources().getString(R.string.copy_right));
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// The tag is parsed as an int and matched against the cell ids passed to each
				// ButtonView.buildView. A null tag makes the tap do nothing, and Integer.parseInt
				// throws NumberFormatException on a non-numeric tag.
				if(view.getTag() != null) {
					Context context = getApplicationContext();
					int id = Integer.parseInt(view.getTag().toString());
					switch (id) {
					case R.id.share_to_fb_cell:
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							// With allowNoToken false, a user who has no token gets a login
							// prompt, and the post itself happens only after a later successful
							// login with an action already pending.
							performPublish(PendingAction.POST_STATUS_UPDATE, false); 
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					case R.id.share_to_twitter_cell:
						// Twitter installation is checked before connectivity, so without the app
						// the install alert shows even when offline.
						if(TwitterUtils.isTwitterInstalled(context)) {
							if(CommonUtils.isInternetReady(InfoActivityOld.this)){
								// An android.resource URI that names the icon drawable by its
								// integer resource id under the app package.
								Uri uri = Uri.parse("android.resource://com.welreto.mustachebashpremiumnewapp/" + R.drawable.icon);
								TwitterUtils.shareTwitter(context, uri);
							} else {
								CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
							}
				        } else {
				        	CommonUtils.showAlert(InfoActivityOld.this, R.string.twitter_alert_title, R.string.twitte_alert_msg);
				        }
						break;
					// The email and SMS cells skip the connectivity check that every other network
					// action performs.
					case R.id.email_to_friend_cell:
						MailUtils.sendMail(context, null);
						break;
					case R.id.invite_fb_cell: 
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							inviteFriends();
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					case R.id.contact_support_cell:
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							MailUtils.contactSupport(context);
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					case R.id.review_on_playstore_cell:
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							openReviewonPlayStore();
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					case R.id.logout_of_fb_cell: {
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							logoutOfFacebook();
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					}
					case R.id.follow_on_fb_cell:
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							followFacebook();
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					case R.id.follow_on_tw_cell:
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							followTwitter();
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					case R.id.legal_cell:
						if(CommonUtils.isInternetReady(InfoActivityOld.this)){
							openLegal();
						} else {
							CommonUtils.showAlert(InfoActivityOld.this, R.string.error, R.string.no_internet_msg);
						}
						break;
					case R.id.shared_by_sms_cell:
						SmsUtils.sendSms(context);
						break;
					default:
						break;
					}
				}
				
			}
		};
		
		// Splits the width left after both side margins into three equal square cells, with the
		// cast dropping any fraction. For example, displayWidth 1080 and a 30 px margin give (1080
		// - 60) / 3 = 340.
		int buttonSize = (int) ((displayWidth - ( 2 * (getResources().getDimension(R.dimen.info_margin_left))))/3);
		
		// On a repeated build, cleanup clears the old cells from the list before the new ones are
		// added.
		if(buttonViews == null) {
			buttonViews = new ArrayList<ButtonView>();
		} else {
			cleanup();
		}
		
		// Every cell follows the same steps: find it, build it as a buttonSize square with its
		// icon, the shared highlight, a label and its own id, attach the shared listener, and
		// record it for cleanup.
		ButtonView shareToFBCellView = (ButtonView) findViewById(R.id.share_to_fb_cell);
		shareToFBCellView.buildView(context, R.drawable.share_to_fb_button, R.drawable.inf_button_highlight, R.string.share_to_fb, R.id.share_to_fb_cell, buttonSize, buttonSize);
		shareToFBCellView.setOnClickListener(onClickListener);
		buttonViews.add(shareToFBCellView);
		
		ButtonView shareToTwitterCellView = (ButtonView) findViewById(R.id.share_to_twitter_cell);
		shareToTwitterCellView.buildView(context, R.drawable.share_to_twitter_button, R.drawable.inf_button_highlight, R.string.share_to_twitter, R.id.share_to_twitter_cell, buttonSize, buttonSize);
		shareToTwitterCellView.setOnClickListener(onClickListener);
		buttonViews.add(shareToTwitterCellView);
		
		ButtonView emailToFriendCellView = (ButtonView) findViewById(R.id.email_to_friend_cell);
		emailToFriendCellView.buildView(context, R.drawable.email_friends_button, R.drawable.inf_button_highlight, R.string.email_to_friends, R.id.email_to_friend_cell, buttonSize, buttonSize);
		emailToFriendCellView.setOnClickListener(onClickListener);
		buttonViews.add(emailToFriendCellView);
		
		ButtonView inviteFBCellView = (ButtonView) findViewById(R.id.invite_fb_cell);
		inviteFBCellView.buildView(context, R.drawable.invite_fb_button, R.drawable.inf_button_highlight, R.string.invite_fb_friends, R.id.invite_fb_cell, buttonSize, buttonSize);
		inviteFBCellView.setOnClickListener(onClickListener);
		buttonViews.add(inviteFBCellView);
		
		ButtonView contactSupportCellView = (ButtonView) findViewById(R.id.contact_support_cell);
		contactSupportCellView.buildView(context, R.drawable.contact_support_button, R.drawable.inf_button_highlight, R.string.contact_support, R.id.contact_support_cell, buttonSize, buttonSize);
		contactSupportCellView.setOnClickListener(onClickListener);
		buttonViews.add(contactSupportCellView);
		
		ButtonView reviewAppCellView = (ButtonView) findViewById(R.id.review_on_playstore_cell);
		reviewAppCellView.buildView(context, R.drawable.review_app_button, R.drawable.inf_button_highlight, R.string.review_on_playstore, R.id.review_on_playstore_cell, buttonSize, buttonSize);
		reviewAppCellView.setOnClickListener(onClickListener);
		buttonViews.add(reviewAppCellView);
		
		ButtonView logoutFBCellView = (ButtonView) findViewById(R.id.logout_of_fb_cell);
		logoutFBCellView.buildView(context, R.drawable.logout_of_fb_button, R.drawable.inf_button_highlight, R.string.logout_of_fb, R.id.logout_of_fb_cell, buttonSize, buttonSize);
		logoutFBCellView.setOnClickListener(onClickListener);
		buttonViews.add(logoutFBCellView);
		
		ButtonView followOnFBCellView = (ButtonView) findViewById(R.id.follow_on_fb_cell);
		followOnFBCellView.buildView(context, R.drawable.follow_on_fb_button, R.drawable.inf_button_highlight, R.string.follow_on_fb, R.id.follow_on_fb_cell, buttonSize, buttonSize);
		followOnFBCellView.setOnClickListener(onClickListener);
		buttonViews.add(followOnFBCellView);
		
		ButtonView followOnTWCellView = (ButtonView) findViewById(R.id.follow_on_tw_cell);
		followOnTWCellView.buildView(context, R.drawable.follow_on_tw_button, R.drawable.inf_button_highlight, R.string.follow_on_twitter, R.id.follow_on_tw_cell, buttonSize, buttonSize);
		followOnTWCellView.setOnClickListener(onClickListener);
		buttonViews.add(followOnTWCellView);
		
		ButtonView legalCellView = (ButtonView) findViewById(R.id.legal_cell); 
		legalCellView.buildView(context, R.drawable.legal_button, R.drawable.inf_button_highlight, R.string.legal, R.id.legal_cell, buttonSize, buttonSize);
		legalCellView.setOnClickListener(onClickListener);
		buttonViews.add(legalCellView);
		
		ButtonView smsCellView = (ButtonView) findViewById(R.id.shared_by_sms_cell);
		smsCellView.buildView(context, R.drawable.sms_button, R.drawable.inf_button_highlight, R.string.sms, R.id.shared_by_sms_cell, buttonSize, buttonSize);
		smsCellView.setOnClickListener(onClickListener);
		buttonViews.add(smsCellView);
		
	}

	/**
	 * Sends the share strings as a POST to /me/photos with the current access token, running
	 * asynchronously while a progress dialog is shown.
	 */
	private void shareOnFacebook() {
		FlurryAgent.logEvent("InfoActivity.this - shareOnFacebook");
		Resources res = getResources();
		Bundle params = new Bundle();
	    params.putString("name", res.getString(R.string.share_fb_name));
	    params.putString("caption",  res.getString(R.string.share_fb_caption));
	    params.putString("description", res.getString(R.string.share_fb_description));
	    params.putString("link", res.getString(R.string.share_fb_link));
	    params.putString("picture", res.getString(R.string.share_fb_picture_link));
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    GraphRequest request = GraphRequest.newPostRequest(accessToken, "/me/photos", null, new GraphRequest.Callback() {
	        @Override
	        public void onCompleted(GraphResponse response) {
	        	// When onDestroy has already closed the dialog, the screen is gone.
	        	if (progressDialog == null) {
	        		return;
	        	}
	        	dismissProgressDialog();
	            if (response != null) {
	                // Logs the raw Graph response with an empty tag; the user sees no success or
	                // error message from this request.
	                Log.e("", "" + response.getRawResponse());
	            }
	        }
	    });
	    request.setParameters(params);
	    request.executeAsync();
	    // The dialog is shown right after the request is queued, and the completion callback
	    // closes it.
	    showProgressDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is closed before cleanup tears the views down, and dismissProgressDialog also
		// nulls the field that tells a late Graph callback to return early.
		dismissProgressDialog();
		
		if (backButton != null) {
			backButton.setBackgroundDrawable(null);
		}
		cleanup();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Without this forward, the login and share callbacks registered on callbackManager would
	    // never receive the Facebook result.
	    callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A null error shows the saved title with a success message; otherwise the alert shows the app
	 * name with the error's own message.
	 */
	private void showPublishResult(FacebookRequestError error) {
		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = getString(R.string.saved_alert_title);
			alertMessage = getString(R.string.shared_success_msg);
		} else {
			title = getString(R.string.app_name);
			alertMessage = error.getErrorMessage();
		}
		new AlertDialog.Builder(InfoActivityOld.this)
		.setTitle(title)
		.setMessage(alertMessage)
		.setPositiveButton(R.string.alert_button, null)
		.show();
	}
	
	
	private void showProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.processing));
		progressDialog.show();
	}
	
	/**
	 * Can be called repeatedly: it dismisses only a dialog that is still showing, then always sets
	 * the field to null.
	 */
	private void dismissProgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
	
	/**
	 * Send request to friends
	 */
	private void inviteFriends() {
		FlurryAgent.logEvent("InfoActivity.this - inviteFriends");
		// The invite links to the store listing for this fixed package name, with the same preview
		// image that the Facebook share uses.
		String appLinkUrl = "http://play.google.com/store/apps/details?id=com.welreto.mustachebashpremiumnewapp";
		String previewImageUrl = getResources().getString(R.string.share_fb_picture_link);
		
		// When the invite dialog cannot be shown, the method returns without telling the user
		// anything.
		if (AppInviteDialog.canShow()) {
			AppInviteContent content = new AppInviteContent.Builder()
			        .setApplinkUrl(appLinkUrl)
			        .setPreviewImageUrl(previewImageUrl)
			        .build();
			AppInviteDialog.show(this, content);
		}
	}
	
	private void followFacebook() {
		FlurryAgent.logEvent("InfoActivity.this - followFacebook");
	    String uri = "fb://profile/100000000000000";
	    // Opens the profile through the fb URI scheme, which needs an installed app registered for
	    // that scheme to handle the intent.
	    final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri));
	    startActivity(intent);

	}
	
	private void followTwitter() {
		
		FlurryAgent.logEvent("InfoActivity.this - followTwitter");
		
		String url = "https://twitter.com/example_studio";
		if (!url.startsWith("http://") && !url.startsWith("https://"))
		   url = "http://" + url;

		Intent webIntent = new Intent(Intent.ACTION_VIEW);
		webIntent.setData(Uri.parse(url));
		startActivity(webIntent);
		
	}
	
	private void openLegal() {
		FlurryAgent.logEvent("InfoActivity.this - openLegal");
		String url = "http://www.app-site.example/terms-of-use/";
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}
	
	private void logoutOfFacebook() {
		// Logs out, clears the app-wide session flag in App, confirms with an alert, then disables
		// the logout cell on this screen.
		if(LoginManager.getInstance() != null) {
			LoginManager.getInstance().logOut();
		}
		App.setfacebookSessionOpened(false);
		CommonUtils.showAlert(InfoActivityOld.this, R.string.dialog_title, R.string.logout_of_fb_success);
		ButtonView logoutFBCellView = (ButtonView) findViewById(R.id.logout_of_fb_cell);
		// The cell stays unclickable for the rest of this activity instance; a new instance
		// rebuilds it as clickable.
		logoutFBCellView.setClickable(false);
	}
	
	private void openReviewonPlayStore() {
		try {
            // The market scheme opens the store app; when no activity handles it, the
            // ActivityNotFoundException falls back to the web store page for the same package.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
	}
	
	/**
	 * Shows a fixed success alert. Its button listener is empty, so a tap only closes the dialog.
	 */
	private void showPublishResult() {
		String title = null;
		String alertMessage = null;
		title = getString(R.string.shared_fb_title);
		alertMessage = getString(R.string.request_successfully_sent);
		new AlertDialog.Builder(InfoActivityOld.this)
		.setTitle(title)
		.setMessage(alertMessage)
		.setPositiveButton(R.string.alert_button, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * Releases the screen: clears the back button and header backgrounds, cleans and forgets each
	 * recorded cell, then empties the root layout. Called from buildView on a rebuild and from
	 * onDestroy.
	 */
	private void cleanup() {
		try {
			Log.i(TAG, "cleanup");
			// This local lookup shadows the field, so the back button is cleared here even when
			// the field was never set.
			Button backButton = (Button) findViewById(R.id.back_button);
			if(backButton != null){
				backButton.setBackgroundDrawable(null);
			}
			RelativeLayout headerBar = (RelativeLayout) findViewById(R.id.header_bar);
			if(headerBar != null) {
				headerBar.removeAllViews();
				headerBar.setBackgroundDrawable(null);
			}
			if(buttonViews != null) {
				for (ButtonView buttonView : buttonViews) {
					buttonView.cleanup();
				}
				buttonViews.clear();
			}
			
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
			if(root != null) {
				root.removeAllViews();
				root.setBackgroundDrawable(null);
			}
		} catch (Exception e) {
		}

	}
	
	/**
	 * Sets up the Facebook SDK, the login callback and the share dialog callback.
	 * @param savedInstanceState
	 */
	private void initializeFacebook(Bundle savedInstanceState) {
		// The SDK is initialised before the callback manager and LoginManager are used, and before
		// the share dialog is created.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();  
		LoginManager.getInstance().registerCallback(callbackManager, 
		        new FacebookCallback<LoginResult>() { 
		            @Override 
		            public void onSuccess(LoginResult loginResult) 
		            { 
		                // A successful login, including one that only added the publish
		                // permission, runs whatever action performPublish left pending.
		                handlePendingAction(); 
		            } 
		            @Override 
		            public void onCancel() 
		            { 
		                // A cancelled login drops an action that is already pending, as a
		                // declined permission does below, so nothing is posted.
		                if (pendingAction != PendingAction.NONE) 
		                { 
		                    new AlertDialog.Builder(InfoActivityOld.this) 
		                    .setTitle("Cancelled") 
		                    .setMessage("Permission not granted.") 
		                    .setPositiveButton(R.string.ok, null) 
		                    .show(); 
		                    pendingAction = PendingAction.NONE; 
		                } 
		            } 
		            @Override 
		            public void onError(FacebookException exception) 
		            { 
		                // Only authorization failures clear a pending action; other errors leave
		                // it set, so a later successful login would still run it.
		                if (pendingAction != PendingAction.NONE 
		                        && exception instanceof FacebookAuthorizationException) 
		                { 
		                    new AlertDialog.Builder(InfoActivityOld.this) 
		                    .setTitle("Cancelled") 
		                    .setMessage("Permission not granted.") 
		                    .setPositiveButton(R.string.ok, null) 
		                    .show(); 
		                    pendingAction = PendingAction.NONE; 
		                } 
		            } 
		        });
		
		shareDialog = new ShareDialog(this); 
		shareDialog.registerCallback(callbackManager, 
		        new FacebookCallback<Sharer.Result>() 
		        { 
		        	// One message field shared by the three handlers; each sets it just before
		        	// building its alert.
		        	String alertMessage = "";
		            @Override 
		            public void onSuccess(Sharer.Result result) 
		            { 
		            	alertMessage = getResources().getString(R.string.request_successfully_sent);
		                new AlertDialog.Builder(InfoActivityOld.this) 
		                .setTitle(getResources().getString(R.string.app_name)) 
		                .setMessage(alertMessage) 
		                .setPositiveButton(R.string.ok, null) 
		                .show(); 
		            } 
		            @Override 
		            public void onError(FacebookException e) 
		            { 
		                // A null exception produces no alert. A FacebookOperationCanceledException
		                // shows the cancelled message, and any other error shows the network error
		                // message.
		                if (e != null) { 
		                		if(e instanceof FacebookOperationCanceledException){
		                			alertMessage = getResources().getString(R.string.request_cancelled);
		                		} else {
		                			alertMessage = getResources().getString(R.string.network_error);
		                		}
			                new AlertDialog.Builder(InfoActivityOld.this) 
			                .setTitle(getResources().getString(R.string.app_name)) 
			                .setMessage(alertMessage) 
			                .setPositiveButton(R.string.ok, null)
			                .show(); 
		                }
		            } 
			        @Override 
			        public void onCancel() 
			        { 
			        	alertMessage = getResources().getString(R.string.request_cancelled);
			            new AlertDialog.Builder(InfoActivityOld.this) 
			            .setTitle(getResources().getString(R.string.app_name)) 
			            .setMessage(alertMessage) 
			            .setPositiveButton(R.string.ok, null) 
			            .show(); 
			        }
		        });  
	}
	
	/**
	 * Copies the action and clears the field before acting, so a login callback arriving during
	 * shareOnFacebook cannot run it a second time.
	 */
	private void handlePendingAction() { 
	    PendingAction previouslyPendingAction = pendingAction; 
	    pendingAction = PendingAction.NONE; 
	    switch (previouslyPendingAction) { 
	        case POST_STATUS_UPDATE: 
	            shareOnFacebook(); 
	            break; 
	        case NONE: 
                break;
	    } 
	} 
	private boolean hasPublishPermission() { 
	    AccessToken accessToken = AccessToken.getCurrentAccessToken(); 
	    // True only when a token exists and its granted permissions include publish_actions; a
	    // missing token yields false without reading permissions.
	    return accessToken != null && accessToken.getPermissions().contains("publish_actions"); 
	} 
	/**
	 * With a token that already has publish_actions, the action runs at once. With a token that
	 * lacks it, the action is stored and a publish-permission login starts, and the login callback
	 * runs it on success. For example, a POST_STATUS_UPDATE tap with a read-only token stores the
	 * action, shows the permission prompt, and posts once permission is granted.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) { 
	    AccessToken accessToken = AccessToken.getCurrentAccessToken(); 
	    if (accessToken != null) { 
	        pendingAction = action; 
	        if (hasPublishPermission()) { 
	            handlePendingAction(); 
	        } else { 
	            LoginManager.getInstance() 
	            .logInWithPublishPermissions( 
	            		InfoActivityOld.this, 
	                    Arrays.asList(new String[]{"publish_actions"}));
	        } 
	    } else { 
	        // With no token, login starts while the pending action is left as it was. Only when
	        // allowNoToken is true is the action stored and run right away, without waiting for
	        // the login result.
	        LoginManager.getInstance() 
	        .logInWithPublishPermissions( 
	        		InfoActivityOld.this, 
	                Arrays.asList(new String[]{"publish_actions"}));
	        if (allowNoToken) { 
	            pendingAction = action; 
	            handlePendingAction(); 
	        } 
	    } 
	}
	
}
