/*
 * Loads the signed-in user's Facebook friends and lets the user pick one of them. onCreate sends
 * an asynchronous friends request with the current access token. The callback either reports the
 * error or hands the JSON array to showFriends, which fills the friends list and a parallel list
 * of names for the adapter. A tap stores the chosen friend as the shared selection in App, sets
 * RESULT_OK and closes the screen.
 */
package com.welreto.mustachebashpremium.activities;

import android.app.ListActivity;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.welreto.mustachebashpremium.app.App;
import com.welreto.mustachebashpremium.models.InvitableFriends;
import com.welreto.mustachebashpremiumnewapp.R;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's Facebook friends; a tap selects that friend (App.getSelectedUsers) and returns
 * RESULT_OK.
 */
public class PickerActivity extends ListActivity {
	public static final Uri FRIEND_PICKER = Uri.parse("picker://friend");
	private static final String TAG = PickerActivity.class.getName();

	/**
	 * Holds one entry for each row of the list adapter, in the same order, so a tapped position
	 * indexes straight into it.
	 */
	private final List<InvitableFriends> friends = new ArrayList<InvitableFriends>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());

		Bundle params = new Bundle();
		params.putString("fields", "id,name,picture");
		GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
			@Override
			public void onCompleted(JSONArray objects, GraphResponse response) {
				// On a failed request the adapter is never set, so the screen shows no rows.
				if (response.getError() != null) {
					Log.e(TAG, "onCompleted: " + response.getRawResponse());
					Toast.makeText(PickerActivity.this, getString(R.string.exception, response.getError().getErrorMessage()), Toast.LENGTH_SHORT).show();
					return;
				}
				showFriends(objects);
			}
		});
		// These fields are what showFriends reads: id, name and picture.data.url.
		request.setParameters(params);
		request.executeAsync();
	}

	private void showFriends(JSONArray objects) {
		List<String> names = new ArrayList<String>();
		try {
			for (int i = 0; i < objects.length(); i++) {
				JSONObject friend = objects.getJSONObject(i);
				String imageUrl = friend.getJSONObject("picture").getJSONObject("data").getString("url");
				// The friend's name is read before friends.add runs, so an entry missing a field
				// throws before either list grows, and the two lists stay aligned.
				friends.add(new InvitableFriends(friend.getString("id"), friend.getString("name"), imageUrl));
				names.add(friend.getString("name"));
			}
		} catch (JSONException e) {
			Log.e(TAG, "showFriends: " + e);
		}
		// Even after a parse error the adapter is set, showing only the friends read before the
		// failure.
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The selection always holds exactly one friend and replaces whatever App held before.
		List<InvitableFriends> selection = new ArrayList<InvitableFriends>();
		selection.add(friends.get(position));
		App.setSelectedUsers(selection);
		setResult(RESULT_OK);
		finish();
	}
}
