/*
 * Shows the finished picture kept in App and offers footer buttons to go back, go home, save it,
 * or pass it to Twitter, Instagram, email or a Facebook sharing screen. onCreate loads the layout,
 * sizes the footer and buttons from the display width, sets up a rating prompt, publishes the
 * activity through App, and then prepares the Facebook SDK, its login callback and a ShareDialog.
 * The pendingAction field carries a requested Facebook publish across a login round trip:
 * performPublish stores it, the login callback runs handlePendingAction, and onActivityResult must
 * forward results to callbackManager for those callbacks to fire. onDestroy releases every view
 * through cleanup and clears the static reference in App.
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

public class VoilaActivityOld extends BaseActivity {
	/**
	 * Facebook work that may wait for a login; NONE means nothing is waiting, and
	 * handlePendingAction resets to NONE before acting.
	 */
	private enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE, INVITE
	}

	/**
	 * Key whose string value initializeFacebook reads back as an enum name; any value that is not
	 * a constant name makes valueOf throw.
	 */
	private final String PENDING_ACTION_BUNDLE_KEY = "com.welreto.mustachebashpremiumnewapp:PendingAction";
	/**
	 * Requested by performPublish when the current token lacks it; hasPublishPermission checks the
	 * same string written as a literal.
	 */
	private static final String PERMISSION = "publish_actions";

	private PictureView pictureView;

	private ButtonView instagramButton;
	private ButtonView backButton;
	private ButtonView twitterButton;
	private ButtonView emailButton;
	private ButtonView homeButton;
	private ButtonView facebookButton;
	private ButtonView saveButton;

	private LinearLayout footerBar;
	private RelativeLayout root;

	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	private PendingAction pendingAction = PendingAction.NONE;
	/**
	 * Registered on shareDialog in initializeFacebook: cancel only logs, an error shows the
	 * exception message in a dialog titled with R.string.error, and success only reads the post
	 * id.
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
			new AlertDialog.Builder(VoilaActivityOld.this).setTitle(title)
					.setMessage(alertMessage)
					.setPositiveButton(R.string.ok, null).show();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The layout must be set before the findViewById calls below, or every lookup returns
		// null.
		setContentView(R.layout.voila_activity);

		pictureView = (PictureView) findViewById(R.id.picture_view);

		// The shared picture may be absent, in which case the view keeps no bitmap.
		if (App.getPicture() != null) {
			pictureView.setImageBitmap(App.getPicture());
		}

		buildView();

		AppRate appRate = new AppRate(this).setMinDaysUntilPrompt(0)
				.setMinLaunchesUntilPrompt(5).setShowIfAppHasCrashed(false);

		appRate.init();

		// This instance is published through a static field of App until onDestroy clears it.
		App.voilaViewActivity = VoilaActivityOld.this;

		// Facebook setup comes last, and callbackManager stays null until it runs, so
		// onActivityResult relies on onCreate having reached this call.
		initializeFacebook(savedInstanceState);

	}

	private void initializeFacebook(Bundle savedInstanceState) {
		// The SDK is initialised before the callback manager and ShareDialog are created, because
		// both are used right after.
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		// Login success runs whatever action was stored. A cancel, or an authorization error,
		// shows a "Permission not granted" alert and drops the action, but only while something is
		// pending. Any other error leaves pendingAction as it was.
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						handlePendingAction();
					}

					@Override
					public void onCancel() {
						if (pendingAction != PendingAction.NONE) {
							showAlert();
							pendingAction = PendingAction.NONE;
						}
					}

					@Override
					public void onError(FacebookException exception) {
						if (pendingAction != PendingAction.NONE
								&& exception instanceof FacebookAuthorizationException) {
							showAlert();
							pendingAction = PendingAction.NONE;
						}
					}

					private void showAlert() {
						new AlertDialog.Builder(VoilaActivityOld.this)
								.setTitle("Cancel")
								.setMessage("Permission not granted.")
								.setPositiveButton(R.string.ok, null).show();
					}
				});
		shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager, shareCallback);

		// Restores a pending action across recreation; with no bundle or no saved name it stays
		// NONE.
		if (savedInstanceState != null) {
			String name = savedInstanceState
					.getString(PENDING_ACTION_BUNDLE_KEY);
			if (name != null) {
				pendingAction = PendingAction.valueOf(name);
			}
		}
	}

	private void buildView() {
		// Sizes come from displayWidth, which this class does not declare. For example, with a
		// width of 720 each button is 102 by 90 (integer division), and the footer set below is
		// 120 tall, so the buttons fit inside it.
		int w = displayWidth / 7;
		int h = displayWidth / 8;

		footerBar = (LinearLayout) findViewById(R.id.footer_bar);
		root = (RelativeLayout) findViewById(R.id.root);
		// Every lookup is null-checked, so a layout without one of these ids just skips that view.
		if (footerBar != null) {
			ViewGroup.LayoutParams params = footerBar.getLayoutParams();
			params.height = displayWidth / 6;
			footerBar.setLayoutParams(params);
		}

		backButton = (ButtonView) findViewById(R.id.back_button);
		if (backButton != null) {
			backButton.buildView(VoilaActivityOld.this,
					R.drawable.arrow_left_button,
					R.drawable.footer_bar_button_highlight, w, h);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					finish();
				}
			});
		}
		twitterButton = (ButtonView) findViewById(R.id.twitter_button);
		if (twitterButton != null) {
			twitterButton.buildView(VoilaActivityOld.this,
					R.drawable.twitter_button,
					R.drawable.footer_bar_button_highlight, w, h);
			twitterButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (TwitterUtils
							.isTwitterInstalled(getApplicationContext())) {
						// The image is saved before getOutputPictireUri is read, so the URI is
						// read after the save; the email and Instagram paths keep the same order.
						pictureView.saveImage(getApplicationContext());
						TwitterUtils.shareTwitterVoila(
								getApplicationContext(),
								pictureView.getOutputPictireUri());

					} else {
						CommonUtils.showAlert(VoilaActivityOld.this,
								R.string.twitter_alert_title,
								R.string.twitte_alert_msg);
					}
				}
			});
		}
		emailButton = (ButtonView) findViewById(R.id.email_button);
		if (emailButton != null) {
			emailButton.buildView(VoilaActivityOld.this,
					R.drawable.email_button,
					R.drawable.footer_bar_button_highlight, w, h);
			emailButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					pictureView.saveImage(getApplicationContext());
					MailUtils.sendMail(getApplicationContext(),
							pictureView.getOutputPictireUri());
				}
			});
		}
		facebookButton = (ButtonView) findViewById(R.id.fbook_button);
		if (facebookButton != null) {
			facebookButton.buildView(VoilaActivityOld.this,
					R.drawable.fbook_button,
					R.drawable.footer_bar_button_highlight, w, h);
			facebookButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Only when online does this open ShareFacebookActivity; otherwise a
					// no-internet alert appears and nothing is shared.
					Context context = VoilaActivityOld.this;
					boolean isOnline = CommonUtils
							.isInternetReady(context);
					if (isOnline) {
						shareFacebook();
					} else {
						CommonUtils.showAlert(context, R.string.error, R.string.no_internet_msg);
					}

				}
			});
		}
		instagramButton = (ButtonView) findViewById(R.id.instagram_button);
		if (instagramButton != null) {
			instagramButton.buildView(VoilaActivityOld.this,
					R.drawable.instagram_button,
					R.drawable.footer_bar_button_highlight, w, h);
			instagramButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Context context = getApplicationContext();
					boolean installed = InstagramUtils
							.isInstagramAppInstalledOrNot(context);
					if (installed) {
						pictureView.saveImage(getApplicationContext());
						InstagramUtils.shareInstagram(context,
								pictureView.getOutputPictireUri());
					} else {
						CommonUtils.showAlert(VoilaActivityOld.this,
								R.string.instagram_alert_title,
								R.string.instagram_alert_msg);
					}

				}
			});
		}
		homeButton = (ButtonView) findViewById(R.id.home_button);
		if (homeButton != null) {
			homeButton.buildView(VoilaActivityOld.this,
					R.drawable.home_button,
					R.drawable.footer_bar_button_highlight, w, h);
			homeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Home finishes the picture activity recorded in App and clears that static
					// reference before finishing this screen.
					if (App.pictureViewActivity != null) {
						Log.i("VoilaActivity",
								"Home Button Click: finnish picture view activity");
						App.pictureViewActivity.finish();
						App.pictureViewActivity = null;
					}
					finish();
					// The shared picture is cleared after finish() so this screen no longer shows
					// it once it returns; the revMob flag is then set to true.
					App.clearPicture();
					App.setrevMobShowed(true);
				}
			});
		}
		saveButton = (ButtonView) findViewById(R.id.save_button);
		if (saveButton != null) {
			saveButton.buildView(VoilaActivityOld.this,
					R.drawable.save_button,
					R.drawable.footer_bar_button_highlight, w, h);
			saveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Guards against a click arriving after cleanup has nulled the view.
					if (pictureView != null) {
						pictureView.saveImage(getApplicationContext());
						CommonUtils
								.showAlert(VoilaActivityOld.this,
										R.string.saved_alert_title,
										R.string.saved_alert_msg);
					}
				}
			});
		}

	}

	private void handlePendingAction() {
		// The action is copied and reset before the switch, so each stored action runs at most
		// once even if shareFacebook leads back here.
		PendingAction previouslyPendingAction = pendingAction;
		pendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {

		case NONE:
			break;
		case POST_PHOTO:
			break;
		// Only POST_STATUS_UPDATE leads to work here; the other constants just leave pendingAction
		// at NONE.
		case POST_STATUS_UPDATE:
			shareFacebook();
			break;
		case INVITE:
			break;
		}
	}

	private boolean hasPublishPermission() {
		// With no current token the answer is false, without looking at any permissions.
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null
				&& accessToken.getPermissions().contains("publish_actions");
	}

	/**
	 * With a token, the action is stored and runs at once if publish permission is held; otherwise
	 * a login asking for that permission starts, and the login callback later runs or drops the
	 * action. With no token, the action runs directly only when allowNoToken is true; if not,
	 * nothing happens and pendingAction is left unchanged.
	 */
	private void performPublish(PendingAction action, boolean allowNoToken) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			pendingAction = action;
			if (hasPublishPermission()) {
				handlePendingAction();
			} else {
				LoginManager.getInstance().logInWithPublishPermissions(this,
						Arrays.asList(PERMISSION));
			}
		} else if (allowNoToken) {
			pendingAction = action;
			handlePendingAction();
		}
	}

	private void shareFacebook() {
		// Facebook sharing is done by a separate activity rather than by the ShareDialog created
		// here.
		Intent i = new Intent(VoilaActivityOld.this,
				ShareFacebookActivity.class);
		startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is needed for the login and share callbacks registered on callbackManager to
		// receive their results.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// cleanup runs after the framework teardown, and the static reference is cleared last, so
		// App stops holding this instance.
		super.onDestroy();
		cleanup();
		App.voilaViewActivity = null;
	}

	public void cleanup() {
		// Each field is released and nulled behind a null check, so repeat calls do nothing more.
		// Any exception is swallowed, so onDestroy still goes on to clear App.voilaViewActivity.
		try {

			Log.i("VoilaActivity", "cleanup");
			if (pictureView != null) {
				pictureView.destroyDrawingCache();
				pictureView.cleanup();
				pictureView = null;
			}
			if (backButton != null) {
				backButton.cleanup();
				backButton = null;
			}
			if (twitterButton != null) {
				twitterButton.cleanup();
				twitterButton = null;
			}
			if (emailButton != null) {
				emailButton.cleanup();
				emailButton = null;
			}
			if (facebookButton != null) {
				facebookButton.cleanup();
				facebookButton = null;
			}
			if (instagramButton != null) {
				instagramButton.cleanup();
				instagramButton = null;
			}
			if (homeButton != null) {
				homeButton.cleanup();
				homeButton = null;
			}
			if (saveButton != null) {
				saveButton.cleanup();
				saveButton = null;
			}
			// Removing children and backgrounds from both containers drops their references to the
			// footer buttons and drawables.
			if (footerBar != null) {
				footerBar.removeAllViews();
				footerBar.setBackgroundDrawable(null);
				footerBar = null;
			}
			if (root != null) {
				root.removeAllViews();
				root.setBackgroundDrawable(null);
				root = null;
			}

		} catch (Exception e) {
		}
	}
}
