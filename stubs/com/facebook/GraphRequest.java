/*
 * Stand-in for the Facebook SDK's GraphRequest: Facebook's Graph servers can't be reached here, so
 * requests run against a small in-memory graph that this class holds. me/friends answers the
 * friends it holds with the fields asked for; me/feed and me/photos store what is posted and answer
 * its new id. A request made without a current token answers with an error.
 */
package com.facebook;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphRequest {
	private static final String FRIENDS = "me/friends";
	private static final List<JSONObject> friends = new ArrayList<JSONObject>();
	private static final Map<String, List<Bundle>> stored = new HashMap<String, List<Bundle>>();
	private static int lastId = 0;

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONArrayCallback {
		void onCompleted(JSONArray objects, GraphResponse response);
	}

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private Bundle parameters = new Bundle();

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		this.callback = callback;
	}

	public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
		return new GraphRequest(accessToken, FRIENDS, new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONArray data = null;
				if (response.getError() == null) {
					try {
						data = new JSONObject(response.getRawResponse()).getJSONArray("data");
					} catch (JSONException e) {
						throw new IllegalStateException(e);
					}
				}
				callback.onCompleted(data, response);
			}
		});
	}

	public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, JSONObject graphObject, Callback callback) {
		GraphRequest request = new GraphRequest(accessToken, graphPath, callback);
		if (graphObject != null) {
			request.parameters.putString("object", graphObject.toString());
		}
		return request;
	}

	public static GraphRequest newUploadPhotoRequest(AccessToken accessToken, String graphPath, Bitmap image, String caption, Bundle params, Callback callback) {
		GraphRequest request = new GraphRequest(accessToken, graphPath, callback);
		if (params != null) {
			request.parameters.putAll(params);
		}
		request.parameters.putParcelable("picture", image);
		request.parameters.putString("caption", caption);
		return request;
	}

	/** Stand-in only: adds a friend of the logged-in user to the in-memory graph. */
	public static void addFriend(String id, String name, String pictureUrl) {
		try {
			JSONObject friend = new JSONObject().put("id", id).put("name", name)
					.put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
			synchronized (friends) {
				friends.add(friend);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** Stand-in only: what was posted to a path (me/feed, me/photos), oldest first. */
	public static List<Bundle> getStored(String graphPath) {
		synchronized (stored) {
			List<Bundle> objects = stored.get(graphPath);
			return objects == null ? new ArrayList<Bundle>() : new ArrayList<Bundle>(objects);
		}
	}

	public void setParameters(Bundle parameters) {
		this.parameters = parameters;
	}

	/**
	 * Runs the request at once on the caller's thread and only posts the callback to the main
	 * looper, unlike the SDK, which performs the request in the background and returns a task
	 * rather than nothing.
	 */
	public void executeAsync() {
		final GraphResponse response = execute();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCompleted(response);
				}
			}
		});
	}

	private GraphResponse execute() {
		if (accessToken == null || accessToken.isExpired()) {
			return error("An active access token must be used to query information about the current user.");
		}
		try {
			if (FRIENDS.equals(graphPath)) {
				return new GraphResponse(new JSONObject().put("data", friendsWithFields()).toString(), null);
			}
			if (!graphPath.endsWith("/feed") && !graphPath.endsWith("/photos")) {
				return error("Unknown path components: /" + graphPath);
			}
			String id;
			synchronized (stored) {
				id = String.valueOf(++lastId);
				Bundle object = new Bundle(parameters);
				object.putString("id", id);
				List<Bundle> objects = stored.get(graphPath);
				if (objects == null) {
					objects = new ArrayList<Bundle>();
					stored.put(graphPath, objects);
				}
				objects.add(object);
			}
			return new GraphResponse(new JSONObject().put("id", id).toString(), null);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private JSONArray friendsWithFields() throws JSONException {
		String fields = parameters.getString("fields");
		List<String> asked = fields == null ? Arrays.asList("name") : Arrays.asList(fields.split(","));
		JSONArray answer = new JSONArray();
		synchronized (friends) {
			for (JSONObject friend : friends) {
				JSONObject object = new JSONObject().put("id", friend.get("id"));
				for (String field : asked) {
					if (friend.has(field.trim())) {
						object.put(field.trim(), friend.get(field.trim()));
					}
				}
				answer.put(object);
			}
		}
		return answer;
	}

	private static GraphResponse error(String message) {
		String raw;
		try {
			raw = new JSONObject().put("error", new JSONObject().put("message", message)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return new GraphResponse(raw, new FacebookRequestError(message));
	}
}
