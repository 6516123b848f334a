/*
 * Shows the finished picture kept in App and offers a footer of buttons to go back, save it, share
 * it through Twitter, email, Instagram or a Facebook share screen, or return home. onCreate loads
 * the layout, shows App's picture if one is set, builds the buttons, sets up the rating prompt,
 * stores itself in App.voilaViewActivity and then sets up Facebook. Facebook login and share
 * results reach their callbacks only through callbackManager, which onActivityResult feeds. A
 * successful login runs handlePendingAction, and only POST_STATUS_UPDATE leads on to
 * ShareFacebookActivity. onDestroy calls cleanup, which releases each view, and then clears the
 * App reference.
 */
package com.welreto.mustachebashpremium.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.apprate.AppRate;
import com.welreto.mustachebashpremium.share.InstagramUtils;
import com.welreto.mustachebashpremium.share.MailUtils;
import com.welreto.mustachebashpremium.share.TwitterUtils;
import com.welreto.mustachebashpremium.util.CommonUtils;
import com.welreto.mustachebashpremium.views.ButtonView;
import com.welreto.mustachebashpremium.views.PictureView;
import com.welreto.mustachebashpremiumnewapp.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

public class VoilaActivity extends BaseActivity {

    private PictureView pictureView;
    private ButtonView backButton;
    private ButtonView twitterButton;
    private ButtonView emailButton;
    private ButtonView facebookButton;
    private ButtonView instagramButton;
    private ButtonView homeButton;
    private ButtonView saveButton;


    // Facebook
    private CallbackManager callbackManager;
    /**
     * Registered with shareCallback in initializeFacebook, so its results arrive through
     * callbackManager.
     */
    private ShareDialog shareDialog;

    private static final String PERMISSION = "publish_actions";
    /**
     * Bundle key under which the pending action's enum name is read back from the saved state in
     * initializeFacebook.
     */
    private final String PENDING_ACTION_BUNDLE_KEY = "com.welreto.mustachebashpremiumnewapp:PendingAction";
    /**
     * Starts at NONE. performPublish sets it, and it returns to NONE in handlePendingAction or
     * after a cancelled or refused login.
     */
    private PendingAction pendingAction = PendingAction.NONE;
    private LinearLayout footerBar;
    private RelativeLayout root;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voila_activity);
        pictureView = (PictureView) findViewById(R.id.picture_view);
        // With no picture in App, the view is left as the layout built it.
        if(App.getPicture() != null)
        {
            pictureView.setImageBitmap(App.getPicture());
        }
        buildView();

        // Passes zero days, five launches and false for the crash flag to AppRate before init.
        new AppRate(this)
                .setMinDaysUntilPrompt(0)
                .setMinLaunchesUntilPrompt(5)
                .setShowIfAppHasCrashed(false)
                .init();


        //save VoilaActivity global variable
        App.voilaViewActivity = this;

        // Facebook
        //initialize Facebook
        initializeFacebook(savedInstanceState);
    }

    private void initializeFacebook(Bundle savedInstanceState)
    {
        // The SDK is initialized first, because the CallbackManager, LoginManager and ShareDialog
        // below are created after it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handlePendingAction();
                    }

                    @Override
                    public void onCancel() {
                        // The alert only shows when an action was waiting on the login, and that
                        // action is then dropped.
                        if (pendingAction != PendingAction.NONE) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // Only authorization failures show the alert and drop the action; any
                        // other error leaves pendingAction as it was.
                        if (pendingAction != PendingAction.NONE
                                && exception instanceof FacebookAuthorizationException) {
                            showAlert();
                            pendingAction = PendingAction.NONE;
                        }
                    }



                    private void showAlert() {
                        new AlertDialog.Builder(VoilaActivity.this)
                                .setTitle("Cancel")
                                .setMessage("Permission not granted.")
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                });


        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                shareCallback
        );

        if (savedInstanceState != null) {
            String name = savedInstanceState.getString(PENDING_ACTION_BUNDLE_KEY);
            if (name != null) {
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PendingAction constant.
                pendingAction = PendingAction.valueOf(name);
            }
        }
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so this callback
     * already exists when initializeFacebook registers it.
     */
    private FacebookCallback<Sharer.Result> shareCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onCancel() {

            Log.d("HelloFacebook", "Canceled");
        }

        @Override
        public void onError(FacebookException error) {
            Log.d("HelloFacebook", String.format("Error: %s", error.toString()));
            // Share errors are logged and also shown in a dialog with the exception's message.
            String title = getString(R.string.error);
            String alertMessage = error.getMessage();
            showResult(title, alertMessage);
        }

        @Override
        public void onSuccess(Sharer.Result result) {
            result.getPostId();
        }

        private void showResult(String title, String alertMessage) {
            new AlertDialog.Builder(VoilaActivity.this)
                    .setTitle(title)
                    .setMessage(alertMessage)
                    .setPositiveButton(R.string.ok, null)
                    .show();
        }
    };


    private void buildView()
    {
        // Button sizes scale with displayWidth from the base class; for a width of 1080, w is 154,
        // h is 135, and the footer height below is 180.
        int w= displayWidth/7;
        int h = displayWidth/8;
        footerBar = (LinearLayout)findViewById(R.id.footer_bar);
        root = (RelativeLayout)findViewById(R.id.root);
        //set footer bar format
        if(footerBar != null)
        {
            ViewGroup.LayoutParams params = footerBar.getLayoutParams();
            params.height = displayWidth/6;
            footerBar.setLayoutParams(params);
        }

        backButton = (ButtonView) findViewById(R.id.back_button);
        // Each button is null-checked, so a layout without one of these ids still builds the rest.
        if(backButton!= null)
        {
            backButton.buildView(this, R.drawable.arrow_left_button, R.drawable.footer_bar_button_highlight,w,h);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    finish();
                }
            });
        }
        twitterButton = (ButtonView) findViewById(R.id.twitter_button);
        if(twitterButton!= null)
        {
            twitterButton.buildView(this, R.drawable.twitter_button, R.drawable.footer_bar_button_highlight,w,h);
            twitterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(TwitterUtils.isTwitterInstalled(getApplicationContext()) == true)
                    {
                        // The image is saved before its output URI is read, the same order the
                        // email and Instagram handlers use.
                        pictureView.saveImage(getApplicationContext());
                        TwitterUtils.shareTwitterVoila(getApplicationContext(), pictureView.getOutputPictireUri());
                    }
                    else
                    {
                        CommonUtils.showAlert(VoilaActivity.this, R.string.twitter_alert_title, R.string.twitte_alert_msg);
                    }

                }
            });
        }
        emailButton = (ButtonView) findViewById(R.id.email_button);
        if(emailButton!= null)
        {
            emailButton.buildView(this, R.drawable.email_button, R.drawable.footer_bar_button_highlight,w,h);
            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    pictureView.saveImage(getApplicationContext());
                    MailUtils.sendMail(getApplicationContext(), pictureView.getOutputPictireUri());
                }
            });
        }
        facebookButton = (ButtonView) findViewById(R.id.fbook_button);
        if(facebookButton != null)
        {
            facebookButton.buildView(this, R.drawable.fbook_button, R.drawable.footer_bar_button_highlight,w,h);
            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The activity, not the application, is used here because the alert is a
                    // dialog that needs an activity context.
                    final Context context = VoilaActivity.this;
                    if (CommonUtils.isInternetReady(context))
                    {
                        shareFacebook();
                    }
                    else
                    {
                        CommonUtils.showAlert(context, R.string.error, R.string.no_internet_msg);
                    }
                }
            });
        }
        instagramButton = (ButtonView) findViewById(R.id.instagram_button);
        if(instagramButton != null)
        {
            instagramButton.buildView(this, R.drawable.instagram_button, R.drawable.footer_bar_button_highlight,w,h);
            instagramButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The application context is enough for the install check and the share, but
                    // the alert below uses the activity.
                    final Context context = getApplicationContext();
                    if(InstagramUtils.isInstagramAppInstalledOrNot(context))
                    {
                        pictureView.saveImage(getApplicationContext());
                        InstagramUtils.shareInstagram(context, pictureView.getOutputPictireUri());
                    }
                    else
                    {
                        CommonUtils.showAlert(VoilaActivity.this, R.string.instagram_alert_title, R.string.instagram_alert_msg);
                    }
                }
            });
        }
        homeButton = (ButtonView) findViewById(R.id.home_button);
        if(homeButton != null)
        {
            homeButton.buildView(this, R.drawable.home_button, R.drawable.footer_bar_button_highlight,w,h);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Finishes the picture screen tracked in App and clears that reference, then
                    // finishes this screen and clears the stored picture.
                    if(App.pictureViewActivity != null)
                    {
                        Log.i("VoilaActivity", "Home Button Click: finnish picture view activity");
                        App.pictureViewActivity.finish();
                        App.pictureViewActivity = null;
                    }
                    finish();
                    App.clearPicture();
                    App.setrevMobShowed(true);
                }
            });
        }
        saveButton = (ButtonView) findViewById(R.id.save_button);
        if(saveButton != null)
        {
            saveButton.buildView(this, R.drawable.save_button, R.drawable.footer_bar_button_highlight,w,h);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // cleanup sets pictureView to null, so a click that arrives after it does
                    // nothing.
                    if(pictureView!= null)
                    {
                        pictureView.saveImage(getApplicationContext());
                        CommonUtils.showAlert(VoilaActivity.this, R.string.saved_alert_title, R.string.saved_alert_msg);
                    }
                }
            });
        }
    }
    ///////////////////////// Facebook /////////////////////
    private void handlePendingAction() {
        // The action is copied and reset to NONE before the switch, so a shareFacebook call starts
        // from NONE; only POST_STATUS_UPDATE leads to any work.
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case NONE:
                break;
            case POST_PHOTO:
                break;
            case INVITE:
                break;
            case POST_STATUS_UPDATE:
                shareFacebook();
                break;
            default:
                break;
        }
    }

    /**
     * True only with a current token whose granted permissions include publish_actions.
     */
    private boolean hasPublishPermission() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && accessToken.getPermissions().contains("publish_actions");
    }
    /**
     * With a token, stores the action and either runs it now, if publish permission is held, or
     * asks for it; the login callback's onSuccess then completes it. With no token, the action
     * runs only when allowNoToken is true, and otherwise nothing changes.
     */
    private void performPublish(PendingAction action, boolean allowNoToken) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            pendingAction = action;
            if (hasPublishPermission()) {
                // We can do the action right away.
                handlePendingAction();
                return;
            } else {
                // We need to get new permissions, then complete the action when we get called back.
                LoginManager.getInstance().logInWithPublishPermissions(this, Arrays.asList(PERMISSION));
                return;
            }
        }

        if (allowNoToken) {
            pendingAction = action;
            handlePendingAction();
        }
    }

    private void shareFacebook()
    {

        // No extras are put on the intent; ShareFacebookActivity is just started on top of this
        // screen.
        Intent i = new Intent(this, ShareFacebookActivity.class);
        startActivity(i);
    }


    /**
     * Only POST_STATUS_UPDATE has an effect in handlePendingAction; the other values are stored
     * and then dropped.
     */
    private enum PendingAction {
        NONE,
        POST_PHOTO,
        POST_STATUS_UPDATE,
        INVITE
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passing the result on is what delivers login and share outcomes to the callbacks
        // registered in initializeFacebook.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
    /////////////////////////src cleanup /////////////////////////////////////////

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cleanup runs before the static reference is cleared.
        cleanup();
        App.voilaViewActivity = null;
    }

    /**
     * Each view is cleaned and set to null behind a null check, so calling this again does nothing
     * more. Any exception is swallowed, so onDestroy still goes on to clear App.voilaViewActivity.
     */
    public void cleanup()
    {
        try
        {
            Log.i("VoilaActivity", "cleanup");
            if(pictureView != null)
            {
                // The drawing cache is dropped before the view's own cleanup runs.
                pictureView.destroyDrawingCache();
                pictureView.cleanup();
                pictureView = null;
            }
            if(backButton != null)
            {
                backButton.cleanup();
                backButton = null;
            }
            if(twitterButton != null)
            {
                twitterButton.cleanup();
                twitterButton = null;
            }
            if(emailButton != null)
            {
                emailButton.cleanup();
                emailButton = null;
            }
            if(facebookButton != null)
            {
                facebookButton.cleanup();
                facebookButton = null;
            }
            if(instagramButton != null)
            {
                instagramButton.cleanup();
                instagramButton = null;
            }
            if(homeButton != null)
            {
                homeButton.cleanup();
                homeButton = null;
            }
            if(saveButton != null)
            {
                saveButton.cleanup();
                saveButton = null;
            }

            if(footerBar != null)
            {
                // Children are detached and the background is cleared before the reference is
                // dropped; root gets the same treatment below.
                footerBar.removeAllViews();
                footerBar.setBackgroundDrawable(null);
                footerBar = null;
            }
            if(root != null)
            {
                root.removeAllViews();
                root.setBackgroundDrawable(null);
                root = null;
            }

        }catch(Exception ex) {}
    }
}
