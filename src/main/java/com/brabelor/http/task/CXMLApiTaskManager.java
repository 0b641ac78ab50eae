/*
 * Holds one static task. isTaskRunning is false while it is null or not RUNNING.
 */
package com.brabelor.http.task;

import android.os.AsyncTask;

public class CXMLApiTaskManager {

	private static CXMLApiTask mTask = null;

	public static void setTask(CXMLApiTask task) {
		mTask = task;
	}

	public static boolean isTaskRunning() {
		return mTask != null && mTask.getTaskStatus() == AsyncTask.Status.RUNNING;
	}
}
