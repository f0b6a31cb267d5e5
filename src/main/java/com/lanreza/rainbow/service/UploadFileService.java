/*
 * Bound Android service that exposes upload-task control to clients through an IUpLoadFileInf
 * binder. It also receives the upload engine's events and relays them to the client callbacks.
 * Binder calls look up tasks in UploadTaskManager's shared list by taskId, locking that list, and
 * then stop, remove or persist them. Engine events go to every registered IUploadFileCallback;
 * callbacks whose remote call fails are dropped. Success and failure events also go to an optional
 * interceptor class, whose name persists in preferences across service restarts. onCreate must run
 * before any event so that appContext and interceptorClassName are set.
 */
package com.lanreza.rainbow.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.lanreza.rainbow.IUploadCallbackInterceptor;
import com.lanreza.rainbow.OnUploadActionListener;
import com.lanreza.rainbow.RainbowManager;
import com.lanreza.rainbow.UploadInfoUtils;
import com.lanreza.rainbow.bean.IUpLoadFileInf;
import com.lanreza.rainbow.bean.IUploadFileCallback;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.core.UploadEngine;
import com.lanreza.rainbow.core.UploadTaskManager;
import com.lanreza.rainbow.util.FileUtils;
import com.lanreza.rainbow.util.PrefsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadFileService extends Service implements IUploadCallbackInterceptor.IActionResultCallback, UploadEngine.OnUploadTaskListener {
	/**
	 * Set in onCreate and static, so code outside the service can get an application context while
	 * the service exists.
	 */
	private static Context appContext;
	public static Context getAppContext() {
		return appContext;
	}

	static String logTag = "UploadSDK";
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this.getApplicationContext();
		// Restores the interceptor name saved by registerUploadCallbackInterceptor or onDestroy;
		// an empty default means no interceptor runs.
		interceptorClassName = PrefsUtils.getString("key_pre_uscc_name", "");
		ConnectChangedReceiver.register(this);
		connectivityObserver = new ConnectChangedReceiver.OnConnectivityObserver() {
			@Override
			public void onConnectivityChange(int old_type, int new_type) {
			}
		};
		ConnectChangedReceiver connectChangedReceiver = ConnectChangedReceiver.getInstance();
		ConnectChangedReceiver.OnConnectivityObserver observer = connectivityObserver;
		// Locks the receiver's observer list while adding, and checks contains first so a repeated
		// onCreate does not add the same observer twice.
		if(observer != null) synchronized (connectChangedReceiver.observers) {
			if(!connectChangedReceiver.observers.contains(observer))
				connectChangedReceiver.observers.add(observer);
		}
		Log.i(logTag, "onCreate");
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(logTag, "onStartCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ConnectChangedReceiver connectChangedReceiver = ConnectChangedReceiver.getInstance();
		ConnectChangedReceiver.OnConnectivityObserver observer = connectivityObserver;
		// Removes this service's observer under the same lock used in onCreate, before the
		// receiver is unregistered.
		if(observer != null) synchronized (connectChangedReceiver.observers) {
			int indexOf = connectChangedReceiver.observers.indexOf(observer);
			if(indexOf >= 0)
				connectChangedReceiver.observers.remove(indexOf);
		}
		ConnectChangedReceiver.unregister(this);
		// Saves the interceptor name again so the next onCreate restores it.
		if(!TextUtils.isEmpty(interceptorClassName)) {
			PrefsUtils.putString("key_pre_uscc_name", interceptorClassName);
		}
		callbacks.clear();
		Log.i(logTag, "onDestroy");
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(logTag, "onBind");
		return binder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		Log.i(logTag, "onBind");
		// Unbinding drops every client callback, not only the one for the unbinding client.
		callbacks.clear();
		return super.onUnbind(intent);
	}
	/**
	 * Copy-on-write lets the event methods iterate while binder threads add or remove callbacks,
	 * and lets unregisterCallback remove during its own for-each.
	 */
	private CopyOnWriteArrayList<IUploadFileCallback> callbacks = new CopyOnWriteArrayList<IUploadFileCallback>();
	String interceptorClassName;
	Binder binder = new IUpLoadFileInf.Stub() {
		@Override
		public void registerCallback(IUploadFileCallback callback) {
			// Null and already-present callbacks are ignored, so a client registering twice gets
			// each event once.
			if(callback == null|| callbacks.contains(callback)) return;
			callbacks.add(callback);
		}

		@Override
		public void unregisterCallback(IUploadFileCallback callback) {
			if(callback == null) return;
			for (IUploadFileCallback cb : callbacks) {
				// Compares the underlying binders instead of the callback objects, because one
				// remote client can arrive as a different proxy object in different calls.
				if (cb.asBinder().equals(callback.asBinder())) callbacks.remove(cb);
			}
		}

		@Override
		public List<UploadMasterInfo> getUploadTaskList() {
			UploadTaskManager taskManager = UploadTaskManager.getInstance();
			// Returns a new list holding the manager's current tasks, so the caller does not share
			// the manager's own list.
			List<UploadMasterInfo> tasks = new ArrayList<UploadMasterInfo>();
			tasks.addAll(taskManager.uploadTasks);
			return tasks;
		}


		@Override
		public int addUploadTask(UploadMasterInfo task) {
			// Stays -1 when UploadTaskManager throws.
			int result = -1;
			try {
				result = UploadTaskManager.getInstance().addUploadTask(task,UploadFileService.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public boolean deleteUploadTask(UploadMasterInfo task, boolean removeAll) {
			boolean result = false;
			try {
				UploadTaskManager taskManager = UploadTaskManager.getInstance();
				if(task != null){
					Log.i(logTag, "deleteUploadTask task:"+task);
					UploadMasterInfo storedTask = null;
					// Finds the task held by the manager with the same taskId, since the argument
					// may be a separate copy received over the binder.
					synchronized (taskManager.uploadTasks) {
						for (UploadMasterInfo masterInfo : taskManager.uploadTasks) {
							if (masterInfo.taskId == task.taskId) {
								storedTask = masterInfo;
								break;
							}
						}
					}
					if(storedTask != null){
						// Stops the task with true; stopUploadTask below passes false.
						taskManager.engine.stopUpload(storedTask, true);
					} else {
						// When no stored task matches, the given task is used for removal and for
						// the delete notification.
						storedTask = task;
					}
					synchronized (taskManager.uploadTasks) {
						taskManager.uploadTasks.remove(storedTask);
						// Both objects are removed, so whichever one the list holds is gone,
						// whether it matches by identity or by equals.
						taskManager.uploadTasks.remove(task);
					}
					taskManager.saveToStorage();
					// With removeAll, also deletes every file named by the task's uploadFiles map,
					// then tells the action listener with the stored task.
					if(removeAll && task.uploadFiles != null){
						UploadSlaverInfo value;
						for (Map.Entry<String,UploadSlaverInfo> entry : task.uploadFiles.entrySet()) {
							value = entry.getValue();
							FileUtils.delete(new File(value.filePath));
						}
						// 删除任务执行结果通知
						OnUploadActionListener actionListener = RainbowManager.getInstance().actionListener;
						if(actionListener != null) actionListener.onDeleteUploadTask(storedTask);
					}
				}
				// Reached for a null task as well, so true means only that nothing threw.
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		
		@Override
		public void registerUploadCallbackInterceptor(String className) {
			try {
				if(!TextUtils.isEmpty(className)) {
					UploadFileService.this.interceptorClassName = className;
					PrefsUtils.putString("key_pre_uscc_name", interceptorClassName);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void stopUploadTask(UploadMasterInfo task) {
			try {
				UploadTaskManager taskManager = UploadTaskManager.getInstance();
				if(task != null){
					UploadMasterInfo storedTask = null;
					synchronized (taskManager.uploadTasks) {
						for (UploadMasterInfo masterInfo : taskManager.uploadTasks) {
							if (masterInfo.taskId == task.taskId) {
								storedTask = masterInfo;
								break;
							}
						}
						// Stops under the list lock so the task cannot be removed while it is
						// being stopped; the listener then gets the stored instance if one was
						// found.
						if(storedTask != null){
							taskManager.engine.stopUpload(storedTask, false);
							task = storedTask;
						}
					}
					OnUploadActionListener actionListener = RainbowManager.getInstance().actionListener;
					if(actionListener != null) actionListener.onStopUploadTask(task);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	/**
	 * Set in onCreate; the same instance must reach onDestroy so indexOf finds it and removes it.
	 */
	ConnectChangedReceiver.OnConnectivityObserver connectivityObserver;

	@Override
	public void onUploadSuccess(UploadMasterInfo task) {
		// Callbacks that throw RemoteException are collected and removed after the loop; a client
		// that has gone away stops getting events.
		List<IUploadFileCallback> errorCallbacks = new ArrayList<IUploadFileCallback>();
		for(IUploadFileCallback callback : callbacks){
			try {
				callback.onUploadSuccess(UploadInfoUtils.normalize(task));
			} catch (RemoteException e) {
				Log.e(logTag, "error",e);
				errorCallbacks.add(callback);
			}
		}
		if(errorCallbacks.size() !=0 )
			callbacks.removeAll(errorCallbacks);
		if(!TextUtils.isEmpty(interceptorClassName)){
			try {
				// A new interceptor is created by reflection on each event, so the class needs an
				// accessible no-argument constructor; any error is only logged.
				IUploadCallbackInterceptor interceptor = (IUploadCallbackInterceptor) Class.forName(interceptorClassName).newInstance();
				interceptor.afterSuccess(task,this);
			} catch (Throwable e) {
				Log.e(logTag, "error",e);
			}
		}
	}

	@Override
	public void onUploadFailed(UploadMasterInfo task, String reason) {
		List<IUploadFileCallback> errorCallbacks = new ArrayList<IUploadFileCallback>();
		for(IUploadFileCallback callback : callbacks){
			try {
				callback.onUploadFailed(UploadInfoUtils.normalize(task),reason);
			} catch (RemoteException e) {
				Log.e(logTag, "error",e);
				errorCallbacks.add(callback);
			}
		}
		if(errorCallbacks.size() !=0 )
			callbacks.removeAll(errorCallbacks);
		if(!TextUtils.isEmpty(interceptorClassName)){
			try {
				IUploadCallbackInterceptor interceptor = (IUploadCallbackInterceptor) Class.forName(interceptorClassName).newInstance();
				interceptor.afterFailed(task,reason,this);
			} catch (Throwable e) {
				Log.e(logTag, "error",e);
			}
		}
	}

	@Override
	public void onUploadStopped(UploadMasterInfo task) {
		List<IUploadFileCallback> errorCallbacks = new ArrayList<IUploadFileCallback>();
		for(IUploadFileCallback callback : callbacks){
			try {
				callback.onUploadStopped(UploadInfoUtils.normalize(task));
			} catch (RemoteException e) {
				Log.e(logTag, "error",e);
				errorCallbacks.add(callback);
			}
		}
		if(errorCallbacks.size() !=0 )
			callbacks.removeAll(errorCallbacks);
	}


	@Override
	public void onUploadProgress(UploadMasterInfo task, long uploadedSize,
			long totalSize) {
		List<IUploadFileCallback> errorCallbacks = new ArrayList<IUploadFileCallback>();
		for(IUploadFileCallback callback : callbacks){
			try {
				callback.onUploadProgress(UploadInfoUtils.normalize(task),uploadedSize,totalSize);
			} catch (RemoteException e) {
				Log.e(logTag, "error",e);
				errorCallbacks.add(callback);
			}
		}
		if(errorCallbacks.size() !=0 )
			callbacks.removeAll(errorCallbacks);
	}



	@Override
	public void onUploadStart(UploadMasterInfo task) {
		List<IUploadFileCallback> errorCallbacks = new ArrayList<IUploadFileCallback>();
		for(IUploadFileCallback callback : callbacks){
			try {
				callback.onUploadStart(UploadInfoUtils.normalize(task));
			} catch (RemoteException e) {
				Log.e(logTag, "error",e);
				errorCallbacks.add(callback);
			}
		}
		if(errorCallbacks.size() !=0 )
			callbacks.removeAll(errorCallbacks);
	}


	@Override
	public void onResult(UploadMasterInfo task, String json) {
		List<IUploadFileCallback> errorCallbacks = new ArrayList<IUploadFileCallback>();
		for(IUploadFileCallback callback : callbacks){
			try {
				callback.onUploadActionResult(UploadInfoUtils.normalize(task),json);
			} catch (RemoteException e) {
				Log.e(logTag, "error",e);
				errorCallbacks.add(callback);
			}
		}
		if(errorCallbacks.size() !=0 )
			callbacks.removeAll(errorCallbacks);
	}
	
}
