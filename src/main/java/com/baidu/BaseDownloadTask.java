package com.baidu;

import android.content.Context;

import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.pub.AppState;
import com.baidu.input.pub.DeviceInfo;

import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/*
 * 下载后台任务基类，提供事件通知机制。
 * 所有确切的下载类型需要从该类继承，并且实现起始与终止接口。
 */
public abstract class BaseDownloadTask {

	public static final int STARTED = 1;
	public static final int PROGRESS_CHANGED = 2;
	public static final int COMPLETED = 3;
	
	public static final int CONNECT_ERROR = 1;
	public static final int NETWORK_ERROR = 2;
	public static final int SERVER_ERROR = 3;
	public static final int REQUESTED_RES_NOT_EXIST = 4;

	private Object tag;
	private boolean success = false;
	/*当前进度*/
	private int mProgress = 0;
	/*进度下限，默认0*/
	private int minProgress = 0;
	/*进度上限，默认100*/
	private int maxProgress = 100;
	private int requestId = -1;
	
	private boolean running = false;
	private DownloadStateListener listener;

	/**
	 * 等网络满足链接条件后发起链接请求。
	 * @param reqId 任务标识
	 * @param minConnType 期望的最小网络状态
	 * @param priority 任务优先级
	 * @param context Context对象
	 */
	public void connectWhenOnline(int reqId, int minConnType, int priority,
			Context context) {
		// Set even when the task is only scheduled, so cancel() can find it later.
		requestId = reqId;

		// The return value is unused; the decision reads AppState.netStat after this call.
		DeviceInfo.isOnline(context);
		if (AppState.netStat >= minConnType) {
			TaskManager.addTask(reqId, this);
			TaskManager.removePending(reqId);
		} else {
			TaskManager.scheduleWithPriority(context, this, priority);
		}
	}

	/*通知任务状态改变*/
	private void notifyState(int state) {
		if (listener != null) {
			listener.onStateChange(this, state);
		}
	}

	/*按进度下限、上限比例调整进度。*/
	private int scaleProgress(int value) {
		int result;
		if (value < 0) {
			result = minProgress;
		} else if (value >= 100) {
			result = maxProgress;
		} else {
			result = minProgress + (maxProgress - minProgress) * value / 100;
		}

		return result;
	}

	public void setListener(DownloadStateListener listener) {
		this.listener = listener;
	}

	/*任务参数是否齐备。*/
	public abstract boolean isReady();

	/**
	 * Whether the task has what it needs to connect; a task without its parameters is not
	 * started.
	 */
	public boolean isConnected() {
		return isReady();
	}

	/**
	 * 任务完成时调用该函数，需指定执行结果。
	 * @param isSuccess 若任务成功则为true，否则设为false
	 */
	protected void complete(boolean isSuccess) {
		// running and success are set before listeners run, so onStateChange sees the final
		// result; removal from TaskManager follows afterwards.
		running = false;
		
		success = isSuccess;
		notifyState(COMPLETED);
		TaskManager.removeTask(requestId, this);
	}

	/**
	 * @param success 表示任务是否执行成功
	 */
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	/**
	 * @param minProgress 最小进度
	 * @param maxProgress 最大进度
	 */
	public void setProgressRange(int minProgress, int maxProgress) {
		// Both bounds must lie in 0..100 or the call is ignored; min greater than max is accepted.
		if (minProgress >= 0 
				&& minProgress <= 100 
				&& maxProgress >= 0
				&& maxProgress <= 100) {
			this.minProgress = minProgress;
			this.maxProgress = maxProgress;
		}
	}
	
	/**
	 * 启动任务
	 * @param id 任务标识
	 */
	public void launch(int id) {
		this.requestId = id;
		TaskManager.addTask(id, this);
		TaskManager.removePending(id);
	}
	
	/**
	 * @param progress 更新任务进度
	 */
	protected void updateProgress(int progress) {
		this.mProgress = progress;
		notifyState(PROGRESS_CHANGED);
	}
	
	/**
	 * 取消任务
	 */
	public void cancel() {
		// Unregisters first, then stops; no COMPLETED notification is sent.
		TaskManager.removeTask(requestId, this);
		stopAndReset();
	}

	/**
	 * @return 返回任务当前进度
	 */
	public int getProgress() {
		return scaleProgress(mProgress);
	}
	
	/**
	 * @return 获取任务携带数据
	 */
	public Object getTag() {
		return tag;
	}
	
	/**
	 * @return requestId 获取任务ID
	 */
	public int getRequestId() {
		return requestId;
	}
	
	/**
	 * 通知任务开始, 通用的任务模板，因此将任务开始操作写在模板里
	 */
	protected void notifyStarted() {
		notifyState(STARTED);
	}
	
	public boolean isSuccess() {
		return success;
	}
	
	/**
	 * 置运行标记并启动任务
	 */
	synchronized void resume() {
		running = true;
		start();
	}
	
	/**
	 * 停止并清除标记
	 */
	synchronized void stopAndReset() {
		stop();
		running = false;
	}
	
	protected abstract AbsLinkHandler getLinkHandler();
	
	/**
	 * 200/206 give 0, -1 CONNECT_ERROR, 404 REQUESTED_RES_NOT_EXIST, others SERVER_ERROR. A
	 * recorded exception overrides this: timeout, socket and unknown-host errors give
	 * NETWORK_ERROR, which callers reschedule; any other gives CONNECT_ERROR. No handler gives 0.
	 */
	public int getErrorType() {
		int result = 0;
		AbsLinkHandler handler = getLinkHandler();
		
		if (handler != null) {
			int resCode = handler.getResultCode();

			switch (resCode) {
			case HttpURLConnection.HTTP_OK:
			case HttpURLConnection.HTTP_PARTIAL:
				result = 0;
				break;
			case -1:
				result = CONNECT_ERROR;
				break;
			case HttpURLConnection.HTTP_NOT_FOUND:
				result = REQUESTED_RES_NOT_EXIST;
				break;
			default:
				result = SERVER_ERROR;
				break;
			}

			Throwable e = handler.getException();

			if (e != null) {
				if (e instanceof SocketTimeoutException
						|| e instanceof SocketException
						|| e instanceof UnknownHostException) {
					result = NETWORK_ERROR;
				} else {
					result = CONNECT_ERROR;
				}
			}
		}

		return result;
	}

	public void setTag(Object data) {
		this.tag = data;
	}
	
	protected abstract void start();

	protected abstract void stop();
	
}
