/*
 * Caches the signed-in user's mission list from the server and handles reward claims. getInstance
 * creates one shared instance, and its constructor loads missions unless the app is in guest mode
 * or has no login idx. requestMissions and requestReward both pass the server's response through
 * parseMissions, which updates serverTime and refills the shared missions list. Queries such as
 * getMissionsByType and checkReward read that cached list, and markRewarded changes it locally.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.text.TextUtils;

import com.britevia.amazer.AppGlobals;
import app.model.Challenge;
import com.britevia.amazer.network.ApiClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MissionManager {
	public interface MissionRewardCallback {
		void onFail();
		void onSuccess(boolean isComplete, Challenge challenge);
	}

	public interface MissionLoadCallback {
		void onLoaded();
		void onFail();
	}

	private Context context;
	/**
	 * volatile is what makes the double-checked locking in getInstance safe.
	 */
	private static volatile MissionManager instance;
	/**
	 * Stays null until loadMissions passes its login check. parseMissions clears and refills this
	 * same list rather than replacing it.
	 */
	private ArrayList<Challenge> missions;

	public MissionManager(Context context) {
		this.context = context;

		loadMissions();
	}

	/**
	 * The first caller's context is kept; later contexts are ignored.
	 */
	public static MissionManager getInstance(Context context) {
		if (instance == null) {
			synchronized (MissionManager.class) {
				if (instance == null) {
					instance = new MissionManager(context);
				}
			}
		}
		return instance;
	}

	public long getServerTime() {
		return serverTime;
	}

	/**
	 * Epoch milliseconds from the last parsed server_date, or -1 if none has been parsed.
	 */
	private long serverTime = -1;

	/**
	 * Needs missions already created by loadMissions. Each early return leaves the cached list
	 * untouched; the list is cleared only once a data object is present.
	 */
	private void parseMissions(JsonObject responseBody) {
		if (responseBody == null) {
			return;
		}

		if (!responseBody.has("data")) {
			return;
		}

		JsonElement elData = responseBody.get("data");
		if (elData == null || !elData.isJsonObject()) {
			return;
		}

		JsonObject data = elData.getAsJsonObject();
		if (data == null) {
			return;
		}

		if (data.has("server_date")) {
			String dateString = data.get("server_date").getAsString();
			// The 'Z' is matched as a literal, so the formatter's time zone is set to UTC. A parse
			// failure leaves serverTime unchanged.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				Date date = formatter.parse(dateString);
				serverTime = date.getTime();
			} catch (Exception e) {}
		}

		// Replaced wholesale: a missing or non-array "missions" value leaves the list empty.
		missions.clear();
		if (data.has("missions")) {
			JsonElement elMissions = data.get("missions");
			if (elMissions != null && elMissions.isJsonArray()) {
				Iterator<JsonElement> it = elMissions.getAsJsonArray().iterator();
				Gson gson = new Gson();

				while (it.hasNext()) {
					JsonElement item = it.next();
					Challenge challenge = gson.fromJson(item, Challenge.class);
					missions.add(challenge);
				}
			}
		}
	}

	/**
	 * A null type returns all missions. The result is always a new list, so callers can change it
	 * freely.
	 */
	public ArrayList<Challenge> getMissionsByType(String type) {
		ArrayList<Challenge> out = new ArrayList<>();

		if (missions == null || missions.size() == 0) {
			return out;
		}

		Iterator<Challenge> it = missions.iterator();
		while (it.hasNext()) {
			Challenge challenge = it.next();

			// The mission with idx 7 is left out of every result.
			if (challenge.getIdx() == 7) {
				continue;
			}

			if (type != null) {
				if (type.equals(challenge.getType())) {
					out.add(challenge);
				}
			} else {
				out.add(challenge);
			}
		}

		return out;
	}

	public void requestMissions(final MissionLoadCallback callback) {
		ApiClient.getInstance(context).getApi().getMissions()
		.enqueue(new Callback<JsonObject>() {
			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				if (callback != null) {
					callback.onFail();
				}
			}

			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// Both the HTTP code and the body's own "status" field must be 200 to count as
				// success.
				if (!response.isSuccessful() || response.code() != 200 || response.body() == null) {
					if (callback != null) {
						callback.onFail();
					}
					return;
				}

				if (!response.body().has("status") || response.body().get("status").getAsInt() != 200) {
					if (callback != null) {
						callback.onFail();
					}
					return;
				}

				JsonObject result = response.body();

				parseMissions(result);
				// At most one mission is claimed automatically: the first with idx 10 that is
				// neither complete nor rewarded. For example, count 1 and current 0 becomes 1, and
				// a claim is sent with no callback.
				for (Challenge challenge : missions) {
					if (challenge.getIdx() != 10) {
						continue;
					}

					if (challenge.getCurrent_count() >= challenge.getCount() || challenge.isReward()) {
						continue;
					}

					// request reward
					challenge.setCurrent_count(challenge.getCurrent_count() + 1);
					requestReward(10, null);
					break;
				}

				if (callback != null) {
					callback.onLoaded();
				}
			}
		});
	}

	public void loadMissions() {
		// When this returns early, missions stays null, and the queries return empty results or
		// false.
		if (AppGlobals.AppPrefs.isGuestMode(context) || TextUtils.isEmpty(AppGlobals.AppPrefs.getLoginIdx(context))) {
			return;
		}

		missions = new ArrayList<>();
		requestMissions(null);
	}

	/**
	 * Checks eligibility without sending a claim.
	 */
	public boolean canReceive(int missionIdx) {
		return checkReward(missionIdx, null);
	}

	public boolean checkReward(int missionIdx, MissionRewardCallback callback) {
		if (missions == null) {
			return false;
		}

		boolean canReward = false;
		Iterator<Challenge> it = missions.iterator();
		while (it.hasNext()) {
			Challenge challenge = it.next();

			if (challenge.getIdx() != missionIdx) {
				continue;
			}

			// Only the first matching mission decides. Count 3 with current 2 and not rewarded
			// gives true; an unknown idx gives false.
			canReward = challenge.getCount() > challenge.getCurrent_count() && !challenge.isReward();
			break;
		}

		// A claim is sent only when a callback is given; the return value comes before the server
		// answers.
		if (canReward) {
			if (callback != null) {
				requestReward(missionIdx, callback);
			}
		}

		return canReward;
	}

	public void requestReward(final int idx, final MissionRewardCallback callback) {
		ApiClient.getInstance(context).getApi().claimMissionReward(idx)
		.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if (!response.isSuccessful() || response.code() != 200 || response.body() == null) {
					if (callback != null) {
						callback.onFail();
					}
					return;
				}

				if (!response.body().has("status") || response.body().get("status").getAsInt() != 200) {
					if (callback != null) {
						callback.onFail();
					}
					return;
				}

				JsonObject result = response.body();

				// The claim response is parsed as a mission list too, which refreshes the cache.
				parseMissions(result);

				// check complete; only a completed mission is reported
				Challenge doneChallenge = null;
				boolean isDone = false;
				for (Challenge it : missions) {
					if (it.getIdx() == idx) {
						// Done means current >= count; when the mission is not done, the callback
						// gets a null challenge.
						if (it.getCount() <= it.getCurrent_count()) {
							isDone = true;
							doneChallenge = it;
						}
						break;
					}
				}

				if (callback != null) {
					callback.onSuccess(isDone, doneChallenge);
				}

				if (isDone) {
					// Any exception from analytics is swallowed, so it cannot affect the claim
					// result.
					try {
						AnalyticsHelper.getInstance(context).trackEvent("amz_mission_notification_" + doneChallenge.getIdx(), null);
					} catch (Exception e) {}
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				if (callback != null) {
					callback.onFail();
				}
			}
		});
	}

	/**
	 * Changes only the local cache; no request is sent.
	 */
	public void markRewarded(int missionIdx) {
		if (null == missions) return;

		for (Challenge challenge: missions) {
			if (challenge.getIdx() == missionIdx) {
				challenge.setReward(true);
				break;
			}
		}
	}
}
