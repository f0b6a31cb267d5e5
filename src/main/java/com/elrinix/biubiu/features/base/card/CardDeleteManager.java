/*
 * Deletes a card on the server and tells registered listeners which cards went. deleteCards wraps
 * the blocking requestDeleteCards in an AsyTask that runs on the poll scheduler and reports on the
 * UI scheduler. On success the caller's callback runs first, then a posted runnable passes the
 * deleted entries to every IDeleteCardObserver. Results travel as an Either whose left side is a
 * Failure and whose right side maps item ids to true.
 */
package com.elrinix.biubiu.features.base.card;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.http.ApiUrls;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.params.url.CommonParamsFacade;
import com.elrinix.biubiu.features.base.card.datasource.CardEntity;
import com.elrinix.biubiu.framework.arch.AsyObserverAdapter;
import com.elrinix.biubiu.framework.arch.data.Either;
import com.elrinix.biubiu.framework.arch.failure.ClientFailure;
import com.elrinix.biubiu.framework.arch.failure.Failure;
import com.elrinix.biubiu.framework.arch.failure.NetworkErrorFailure;
import com.elrinix.biubiu.framework.arch.failure.ServerFailure;
import com.elrinix.common.util.collection.CollectionUtil;
import com.elrinix.common.util.hash.HashUtil;
import com.elrinix.common.util.net.NetworkUtil;
import com.elrinix.common.util.other.AssertUtil;
import com.elrinix.common.util.thread.ThreadUtil;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyScheduler;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.xlib.network.http.HttpClient2;
import com.elrinix.xlib.network.http.request.HttpRequest;
import com.elrinix.xlib.network.http.result.ResultHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CardDeleteManager {

	private CardDeleteManager() {
	}

	/**
	 * Holds the single instance, created when InstanceHolder is first loaded.
	 */
	public static final class InstanceHolder {
		private static final CardDeleteManager INSTANCE = new CardDeleteManager();

		public static CardDeleteManager getInstance() {
			return INSTANCE;
		}
	}

	public interface IDeleteCardObserver {
		void onDeleteSuccess(List<CardEntity> entries);
	}


	/**
	 * A copy-on-write list lets the notifying loop iterate while observers are added or removed.
	 */
	CopyOnWriteArrayList<IDeleteCardObserver> observers
			= new CopyOnWriteArrayList<>();

	public void addObserver(IDeleteCardObserver observer) {
		// Null and duplicate observers are ignored.
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	public void removeObserver(IDeleteCardObserver observer) {
		if (observer != null) {
			observers.remove(observer);
		}
	}

	/**
	 * Must run off the main thread. No network yields a NetworkErrorFailure, and no entries yields
	 * a ClientFailure with an empty message. Only the first entry's item id is sent, and on
	 * success it is the sole key of the returned map.
	 */
	static Either<Failure, Map<String, Boolean>> requestDeleteCards(CardEntity... entries) {
		Either<Failure, Map<String, Boolean>> result;

		AssertUtil.assertNotOnMainThread();

		if (!NetworkUtil.isNetworkConnected()) {
			result = Either.ofLeft(new NetworkErrorFailure());
		} else {
			Failure failure = new ClientFailure("");
			if (entries == null || entries.length == 0) {
				result = Either.ofLeft(failure);
				return result;
			}

			HttpRequest.HttpRequestBuilder httpReqBuilder =
					new HttpRequest.HttpRequestBuilder(HttpClient2.with(AppGlobals.getContext()));

			String url = CommonParamsFacade.addCommonParams(ApiUrls.deleteUrl);
			httpReqBuilder.setUrl(url);

			// The task id is a random UUID string with the millisecond timestamp appended, so each
			// request gets a distinct id.
			long timestamp = System.currentTimeMillis();
			UUID uuid = UUID.randomUUID();
			String taskId = uuid.toString() + timestamp;
			String videoId = (entries[0]).getItemId();

			String content;
			try {
				JSONObject obj = new JSONObject();
				obj.put("task_id", taskId);
				obj.put("item_id", videoId);
				content = obj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
				failure = new ClientFailure(e.getMessage());
				result = Either.ofLeft(failure);
				return result;
			}

			// The raw JSON goes out as the body. The Authorization header is the hash of the
			// body's hash followed by the account id, so body and header must come from the same
			// content string.
			httpReqBuilder.body = content;
			content = HashUtil.hash(content);
			String userId = AccountManager.getInstance().getAccountId();
			String header = HashUtil.hash(content + userId);
			httpReqBuilder.addHeader("Authorization", header);

			try {
				ResultHolder holder = httpReqBuilder.build().executeSync();
				// Only HTTP 200 is parsed; any other status becomes a ServerFailure with the HTTP
				// code and message.
				if (200 == holder.code) {
					String response = (String) holder.data;
					JSONObject object = new JSONObject(response);
					int code = object.optInt("code");
					String msg = object.optString("message");
					// Body codes 200000 and 400601 both count as deleted; any other code becomes a
					// ServerFailure carrying that code and the message.
					if (code == 200000
							|| code == 400601) {
						Map<String, Boolean> deleted = new HashMap<>();
						deleted.put(videoId, true);
						result = Either.ofRight(deleted);
					} else {
						failure = new ServerFailure(code, msg);
						result = Either.ofLeft(failure);
					}
				} else {
					failure = new ServerFailure(holder.code, holder.message);
					result = Either.ofLeft(failure);
				}
			} catch (Exception e) {
				// Response parsing errors and transport exceptions become a ClientFailure with the
				// exception message.
				e.printStackTrace();
				failure = new ClientFailure(e.getMessage());
				result = Either.ofLeft(failure);
			}
		}

		return result;
	}

	/**
	 * entries is captured so the success handler can map the returned ids back to CardEntity
	 * objects.
	 */
	public void deleteCards(final AsyObserverAdapter<Map<String, Boolean>> callback,
			final CardEntity... entries) {

		AsyObserverAdapter<Map<String, Boolean>> observer =
				new AsyObserverAdapter<Map<String, Boolean>>() {
					@Override
					public void onSuccess(final Map<String, Boolean> status) {
						if (callback != null) {
							callback.onSuccess(status);
						}
						// Observer notification is posted after the callback. It stops when there
						// are no observers, no status or no entries, and passes on only entries
						// whose id maps to true, which means every entry sharing the first entry's
						// id.
						ThreadUtil.post(new Runnable() {
							@Override
							public void run() {
								if (observers.size() == 0) {
									return;
								}
								if (status == null || entries == null) {
									return;
								}

								List<CardEntity> list = new ArrayList<>();
								for (CardEntity entry : entries) {
									if (Boolean.TRUE.equals(status.get(entry.getItemId()))) {
										list.add(entry);
									}
								}

								if (CollectionUtil.isCollectionEmpty(list)) {
									return;
								}

								for (IDeleteCardObserver deleteObserver : observers) {
									deleteObserver.onDeleteSuccess(list);
								}
							}
						});
					}

					@Override
					public void onFailure(Failure failure) {
						if (callback != null) {
							callback.onFailure(failure);
						}
					}
				};

		AsyAction action = new AsyAction() {
			@Override
			public Object run() {
				return requestDeleteCards(entries);
			}
		};
		AsyTask task = AsyTask.create(action);
		// The request runs on the poll scheduler, while success and failure are delivered on the
		// UI scheduler.
		task.subscribeOn = AsyScheduler.Thread.poll;
		task.observeOn = AsyScheduler.Thread.ui;
		task.observer = observer;
		task.start();
	}


}
