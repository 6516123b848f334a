/*
 * Builds an info screen of square action cells for sharing, inviting, following, support, review,
 * legal and Facebook logout, and runs the action behind each tapped cell. buildView sizes the
 * cells and gives all of them one click listener, which checks connectivity where needed and
 * dispatches on the cell's tag. Facebook posting goes through performPublish: it stores a
 * PendingAction and either runs it at once or starts a publish-permission login. The login
 * callback registered in initializeFacebook later runs the stored action via handlePendingAction,
 * which calls shareOnFacebook. onActivityResult must forward results to callbackManager for those
 * callbacks to fire, and onDestroy dismisses the progress dialog and releases the views.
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
 * displayWidth, used by buildView to size the cells, is not declared here and so comes from
 * BaseActivity.
 */
public class InfoActivity extends BaseActivity {

    private static final String TAG = InfoActivity.class.getName();
    // facebook related
    private CallbackManager callbackManager;
    /**
     * Holds the one Facebook action waiting for a login to grant publish permission.
     * handlePendingAction reads it and resets it to NONE, and a cancelled or refused login also
     * resets it.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private ShareDialog shareDialog;
    private Button backButton;
    // progress dialog
    private ProgressDialog progressDialog = null;
    /**
     * Collects every ButtonView set up by buildView, so cleanup can call cleanup on each and then
     * empty the list. It stays null until the first buildView.
     */
    private List<ButtonView> buttonViews = null;
    private final String PENDING_ACTION_BUNDLE_KEY = "com.welreto.mustachebashpremiumnewapp:PendingAction";

    /**
     * requestWindowFeature has to come before setContentView, since Android rejects it afterwards.
     * buildView has to follow setContentView because it looks up the cells with findViewById.
     * Facebook is set up last; this creates the callbackManager that onActivityResult forwards to.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.info_activity);
        //buildview
        buildView();
        // Each user-facing action logs its own Flurry event; this one marks the screen being
        // created.
        FlurryAgent.logEvent("InfoActivity.this - on create");

        initializeFacebook(savedInstanceState);
    }

    private void buildView() {
        Context context = getApplicationContext();

        //back button
        backButton = (Button) findViewById(R.id.back_button);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // set title
        TextView titleTextView = (TextView) findViewById(R.id.title_text);
        // The title is the app name and the app version joined by a single space.
        titleTextView.setText(new StringBuilder(getResources().getString(R.string.app_name)).append(" ")
                .append(getResources().getString(R.string.app_version)).toString());

        // copy right text
        TextView copyRightTextView = (TextView) findViewById(R.id.copy_right_text);
        copyRightTextView.setGravity(Gravity.CENTER);
        copyRightTextView.setText(getResources().getString(R.string.copy_right));
        // Clicks on a view with no tag are ignored. Otherwise the tag is parsed as an int and
        // matched against the same R.id value handed to that cell's buildView, so each cell
        // reaches its own case. A tag that is not numeric would throw NumberFormatException.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    Context context = getApplicationContext();
                    switch (Integer.parseInt(v.getTag().toString())) {
                        // Facebook sharing passes allowNoToken as false. With no access token,
                        // performPublish therefore only starts a login and queues nothing to run
                        // after it.
                        case R.id.share_to_fb_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                performPublish(PendingAction.POST_STATUS_UPDATE, false);
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                        case R.id.share_to_twitter_cell:
                            // Twitter requires the app to be installed before connectivity is
                            // checked. The shared image is this package's icon, addressed by an
                            // android.resource URI built from the drawable's resource id.
                            if (TwitterUtils.isTwitterInstalled(context)) {
                                if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                    Uri uri = Uri.parse("android.resource://com.welreto.mustachebashpremiumnewapp/" + R.drawable.icon);
                                    TwitterUtils.shareTwitter(context, uri);
                                } else {
                                    CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                                }
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.twitter_alert_title,
                                        R.string.twitte_alert_msg);
                            }
                            break;
                        // Email and SMS are handed off without an internet check. Every other case
                        // first needs CommonUtils.isInternetReady and otherwise shows the
                        // no-internet alert.
                        case R.id.email_to_friend_cell:
                            MailUtils.sendMail(context, null);
                            break;
                        case R.id.invite_fb_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                inviteFriends();
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                        case R.id.contact_support_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                MailUtils.contactSupport(context);
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                        case R.id.review_on_playstore_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                openReviewonPlayStore();
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                        case R.id.shared_by_sms_cell:
                            SmsUtils.sendSms(context);
                            break;
                        case R.id.logout_of_fb_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                logoutOfFacebook();
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                        case R.id.follow_on_fb_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                followFacebook();
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                        case R.id.follow_on_tw_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                followTwitter();
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                        case R.id.legal_cell:
                            if (CommonUtils.isInternetReady(InfoActivity.this)) {
                                openLegal();
                            } else {
                                CommonUtils.showAlert(InfoActivity.this, R.string.error, R.string.no_internet_msg);
                            }
                            break;
                    }
                }
            }
        };
        // The cast applies to the width minus both margins, and the division by 3 is then integer
        // division, which truncates. For example, a 1080 px display with a 30.5 px margin gives
        // (int)(1080 - 61) = 1019, and 1019 / 3 = 339 px. The height reuses the width, so the
        // cells are square and three fit across.
        int infoActivityCellWidth = (int) (displayWidth - 2 * getResources().getDimension(R.dimen.info_margin_left)) / 3;
        int infoActivityCellHeight = infoActivityCellWidth;

        // On the first call the list is created. A later call would run cleanup first, releasing
        // the previous cells before new ones are added.
        if (buttonViews == null)
            buttonViews = new ArrayList<ButtonView>();
        else
            cleanup();

        // info buttons
        // share to fb button
        ButtonView shareToFBCellView = (ButtonView) findViewById(R.id.share_to_fb_cell);
        // Every cell is set up the same way: its icon, the shared highlight drawable, its label,
        // its own id (which the click switch matches) and the square size. Then the shared
        // listener is attached and the cell is added to buttonViews for cleanup.
        shareToFBCellView.buildView(context, R.drawable.share_to_fb_button, R.drawable.inf_button_highlight,
                R.string.share_to_fb, R.id.share_to_fb_cell, infoActivityCellWidth, infoActivityCellHeight);
        shareToFBCellView.setOnClickListener(clickListener);
        buttonViews.add(shareToFBCellView);
        // share to twitter button
        ButtonView shareToTwitterCellView = (ButtonView) findViewById(R.id.share_to_twitter_cell);
        shareToTwitterCellView.buildView(context, R.drawable.share_to_twitter_button,
                R.drawable.inf_button_highlight, R.string.share_to_twitter, R.id.share_to_twitter_cell,
                infoActivityCellWidth, infoActivityCellHeight);
        shareToTwitterCellView.setOnClickListener(clickListener);
        buttonViews.add(shareToTwitterCellView);

        // email to friend button
        ButtonView emailToFriendCellView = (ButtonView) findViewById(R.id.email_to_friend_cell);
        emailToFriendCellView.buildView(context, R.drawable.email_friends_button, R.drawable.inf_button_highlight,
                R.string.email_to_friends, R.id.email_to_friend_cell, infoActivityCellWidth, infoActivityCellHeight);
        emailToFriendCellView.setOnClickListener(clickListener);
        buttonViews.add(emailToFriendCellView);

        // invite fb button
        ButtonView inviteFBCellView = (ButtonView) findViewById(R.id.invite_fb_cell);
        inviteFBCellView.buildView(context, R.drawable.invite_fb_button, R.drawable.inf_button_highlight,
                R.string.invite_fb_friends, R.id.invite_fb_cell, infoActivityCellWidth, infoActivityCellHeight);
        inviteFBCellView.setOnClickListener(clickListener);
        buttonViews.add(inviteFBCellView);
        // contact support button
        ButtonView contactSupportCellView = (ButtonView) findViewById(R.id.contact_support_cell);
        contactSupportCellView.buildView(context, R.drawable.contact_support_button, R.drawable.inf_button_highlight,
                R.string.contact_support, R.id.contact_support_cell, infoActivityCellWidth, infoActivityCellHeight);
        contactSupportCellView.setOnClickListener(clickListener);
        buttonViews.add(contactSupportCellView);
        // review on playstore button
        ButtonView reviewAppCellView = (ButtonView) findViewById(R.id.review_on_playstore_cell);
        reviewAppCellView.buildView(context, R.drawable.review_app_button, R.drawable.inf_button_highlight,
                R.string.review_on_playstore, R.id.review_on_playstore_cell, infoActivityCellWidth, infoActivityCellHeight);
        reviewAppCellView.setOnClickListener(clickListener);
        buttonViews.add(reviewAppCellView);
        // logout of fb button
        ButtonView logoutFBCellView = (ButtonView) findViewById(R.id.logout_of_fb_cell);
        logoutFBCellView.buildView(context, R.drawable.logout_of_fb_button, R.drawable.inf_button_highlight,
                R.string.logout_of_fb, R.id.logout_of_fb_cell, infoActivityCellWidth, infoActivityCellHeight);
        logoutFBCellView.setOnClickListener(clickListener);
        buttonViews.add(logoutFBCellView);
        //follow fb button
        ButtonView followOnFBCellView = (ButtonView) findViewById(R.id.follow_on_fb_cell);
        followOnFBCellView.buildView(context, R.drawable.follow_on_fb_button, R.drawable.inf_button_highlight,
                R.string.follow_on_fb, R.id.follow_on_fb_cell, infoActivityCellWidth, infoActivityCellHeight);
        followOnFBCellView.setOnClickListener(clickListener);
        buttonViews.add(followOnFBCellView);
        //follow tw button
        ButtonView followOnTWCellView = (ButtonView) findViewById(R.id.follow_on_tw_cell);
        followOnTWCellView.buildView(context, R.drawable.follow_on_tw_button, R.drawable.inf_button_highlight,
                R.string.follow_on_twitter, R.id.follow_on_tw_cell, infoActivityCellWidth, infoActivityCellHeight);
        followOnTWCellView.setOnClickListener(clickListener);
        buttonViews.add(followOnTWCellView);
        //legal button
        ButtonView legalCellView = (ButtonView) findViewById(R.id.legal_cell);
        legalCellView.buildView(context, R.drawable.legal_button, R.drawable.inf_button_highlight,
                R.string.legal, R.id.legal_cell, infoActivityCellWidth, infoActivityCellHeight);
        legalCellView.setOnClickListener(clickListener);
        buttonViews.add(legalCellView);
        // shared by sms button
        ButtonView smsCellView = (ButtonView) findViewById(R.id.shared_by_sms_cell);
        smsCellView.buildView(context, R.drawable.sms_button, R.drawable.inf_button_highlight,
                R.string.sms, R.id.shared_by_sms_cell, infoActivityCellWidth, infoActivityCellHeight);
        smsCellView.setOnClickListener(clickListener);
        buttonViews.add(smsCellView);
    }

    /**
     * Posts the name, caption, description, link and picture strings to the user's feed through
     * the Graph API with the current token. It is reached only through handlePendingAction.
     */
    private void shareOnFacebook() {
        FlurryAgent.logEvent("InfoActivity.this - shareOnFacebook");

        // facebook graph api call
        Resources resources = getResources();
        Bundle postParams = new Bundle();
        postParams.putString("name", resources.getString(R.string.share_fb_name));
        postParams.putString("caption", resources.getString(R.string.share_fb_caption));
        postParams.putString("description", resources.getString(R.string.share_fb_description));
        postParams.putString("link", resources.getString(R.string.share_fb_link));
        postParams.putString("picture", resources.getString(R.string.share_fb_picture_link));

        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        GraphRequest request = GraphRequest.newPostRequest(
                accessToken,
                "/me/feed",
                null,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // When onDestroy has already closed the dialog, the screen is gone and
                        // nothing is shown.
                        if (progressDialog == null) {
                            return;
                        }
                        dismissProgressDialog();
                        // The alert depends only on the response being non-null; the progress
                        // dialog has already been dismissed either way.
                        if(response != null){
                            CommonUtils.showAlert(InfoActivity.this, R.string.dialog_title,
                                    R.string.page_share);
                        }
                    }
                });

        // The graph object argument is null, so the post's fields come only from postParams, which
        // must be set before executeAsync.
        request.setParameters(postParams);
        request.executeAsync();
        // executeAsync returns at once and this method runs on the main thread, where the callback
        // is delivered. So progressDialog is set here before the callback can test it.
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

    /**
     * Dismissing and nulling progressDialog keeps the dialog from outliving the window, and makes
     * a late Graph callback in shareOnFacebook return early. cleanup then releases the header, the
     * cells and the root layout.
     */
    public void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        //backbutton released
        if (backButton != null) {
            backButton.setBackgroundDrawable(null);
            // release the background
        }
        cleanup();
    }

    /**
     * Login and share dialog results come back through here. Without forwarding them to
     * callbackManager, the callbacks registered in initializeFacebook would never run.
     * callbackManager is assigned in onCreate, before any result can arrive.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // facebook event
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    //show result dialog
    private void showPublishResult(FacebookRequestError error) {
        String title;
        String alertMessage;
        if (error == null) {
            title = getString(R.string.saved_alert_title);
            alertMessage = getString(R.string.shared_success_msg);
        } else {
            title = getString(R.string.app_name);
            alertMessage = error.getErrorMessage();
        }

        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.alert_button, null)
                .show();

    }

    // progress dialog
    private void showProgressDialog() {
        // Replaces progressDialog with a new dialog each time; shareOnFacebook pairs it with
        // dismissProgressDialog in its callback.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.processing));
        progressDialog.show();
    }

    ///dismiss progress dialog
    private void dismissProgressDialog() {
        // progressDialog is nulled even when it was not showing, so null means no request is
        // waiting on a dialog. The Graph callback and onDestroy both rely on that.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    private void inviteFriends() {
        FlurryAgent.logEvent("InfoActivity.this - inviteFriends");
        String applinkUrl = "https://fb.me/000000000000000";
        String previewImageUrl = getResources().getString(R.string.share_fb_picture_link);
        // When the invite dialog cannot be shown, the method returns without any message to the
        // user.
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(applinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    /**
     * Opens the profile through the fb scheme, so an activity that handles that scheme is needed
     * to resolve the intent.
     */
    private void followFacebook() {
        FlurryAgent.logEvent("InfoActivity.this - followFacebook");
        String url = "fb://profile/000000000000000";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Like followFacebook and openLegal, this logs a Flurry event and then hands a fixed url to
     * ACTION_VIEW.
     */
    private void followTwitter() {
        FlurryAgent.logEvent("InfoActivity.this - followTwitter");
        String url = "https://twitter.com/exampledeveloper";
        if (!url.startsWith("http://") && !url.startsWith("https://"))
            url = "http://" + url;

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    private void openLegal() {
        FlurryAgent.logEvent("InfoActivity.this - openLegal");
        String url = "http://www.sampleapp.example/terms-of-use/";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Logs out of the SDK, resets the application-wide session flag in App, confirms with an alert
     * and makes the logout cell unclickable. Only this activity's views are affected: a new
     * InfoActivity inflates a fresh cell, and setOnClickListener makes it clickable again.
     */
    private void logoutOfFacebook() {
        if (LoginManager.getInstance() != null)
            LoginManager.getInstance().logOut();
        App.setfacebookSessionOpened(false);
        CommonUtils.showAlert(this, R.string.dialog_title, R.string.logout_of_fb_success);
        // do not allow to logout when there is not facebook session opened
        ButtonView logoutFBCellView = (ButtonView) findViewById(R.id.logout_of_fb_cell);
        logoutFBCellView.setClickable(false);
    }

    private void openReviewonPlayStore() {
        try {
            // The market scheme opens the Play Store app. When no activity handles it,
            // ActivityNotFoundException switches to the web store page for the same package name.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    // dialog to display facebook result
    private void showPublishResult() {
        String title = getString(R.string.shared_fb_title);
        String alertMessage = getString(R.string.request_successfully_sent);
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(alertMessage)
                .setPositiveButton(R.string.alert_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    // release the view
    private void cleanup() {
        // Any exception ends cleanup at once and is not rethrown, so the steps after the failing
        // one are skipped.
        try {
            Log.i(TAG, "cleanup");
            // This local lookup shadows the backButton field, so the button is found again from
            // the current layout.
            Button backButton = (Button) findViewById(R.id.back_button);
            if (backButton != null)
                backButton.setBackgroundDrawable(null);

            RelativeLayout headerBar = (RelativeLayout) findViewById(R.id.header_bar);
            if (headerBar != null) {
                headerBar.removeAllViews();
                headerBar.setBackgroundDrawable(null);
            }

            // buttonViews is emptied after each cell's cleanup, so a second call finds no cells to
            // release again.
            if (buttonViews != null) {
                for (ButtonView view : buttonViews) {
                    view.cleanup();
                }
                buttonViews.clear();
            }
            RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
            if (root != null) {
                root.removeAllViews();
                root.setBackgroundDrawable(null);
            }
        } catch (Exception e) {
            return;
        }
    }

    // facebook call back to check the result for facebook transmission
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
            new AlertDialog.Builder(InfoActivity.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    };

    /////////// facebook initiaization
    private void initializeFacebook(Bundle savedInstanceState) {
        // The SDK is set up before CallbackManager and LoginManager are used. The callbacks
        // registered below stay bound to callbackManager for the life of this activity.
        FacebookSdk.sdkInitialize(getApplicationContext());

        // 1. Initialized facebook sdk
        // 2. Creating the callback manager
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // After a successful login, whatever action performPublish queued is run
                        // now. With nothing queued, handlePendingAction does nothing.
                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login drops a pending action, as a declined permission
                        // does below, so nothing is posted.
                        if (pendingAction != PendingAction.NONE) {
                            new AlertDialog.Builder(InfoActivity.this)
                                    .setTitle("Cancelled")
                                    .setMessage("Permission not granted.")
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Only an authorization failure while an action is pending is reported,
                        // and it drops that action as a cancelled login does. Other errors leave
                        // pendingAction as it is.
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            new AlertDialog.Builder(InfoActivity.this)
                                    .setTitle("Cancelled")
                                    .setMessage("Permission not granted.")
                                    .setPositiveButton(R.string.ok, null)
                                    .show();

                            pendingAction = PendingAction.NONE;
                        }
                    }
                });
        // initializing share dialog

        shareDialog = new ShareDialog(this);

        // alertMessage belongs to this callback object and is shared by its three methods; each
        // method sets it just before showing its alert.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    String alertMessage = "";

                    @Override
                    public void onSuccess(Sharer.Result result) {
                        alertMessage = getResources().getString(R.string.request_successfully_sent);
                        new AlertDialog.Builder(InfoActivity.this)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(alertMessage)
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        // A null error shows no alert. A cancellation exception maps to the
                        // cancelled text, and any other exception maps to the network error text.
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                alertMessage = getResources().getString(R.string.request_cancelled);
                            } else {
                                alertMessage = getResources().getString(R.string.network_error);
                            }
                            new AlertDialog.Builder(InfoActivity.this)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(alertMessage)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                        }
                    }

                    @Override
                    public void onCancel() {
                        alertMessage = getResources().getString(R.string.request_cancelled);
                        new AlertDialog.Builder(InfoActivity.this)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage(alertMessage)
                                .setPositiveButton(R.string.ok, null)
                                .show();

                    }
                });
    }

    /**
     * pendingAction is reset before the dispatch, so a later login success or a repeat call cannot
     * post the same update twice. For NONE the method does nothing.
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

    /**
     * True only when there is a current token and its granted permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }

    /**
     * With a token, the action is stored first. It then runs right away if publish_actions is
     * granted; otherwise it waits until the login callback's onSuccess calls handlePendingAction.
     * Without a token, a publish login is started, and the action is stored and run at once only
     * when allowNoToken is true.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
            } else {
                List<String> permissionNeeds = Arrays.asList("publish_actions");
                LoginManager.getInstance().logInWithPublishPermissions(this, permissionNeeds);
            }
        } else {
            LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList("publish_actions"));
            if (allowNoToken) {
                pendingAction = action;
                handlePendingAction();
            }
        }
    }

    /**
     * NONE means no action is waiting on a login; POST_STATUS_UPDATE leads to shareOnFacebook.
     */
    private enum PendingAction {
        NONE,
        POST_STATUS_UPDATE
    }


}
