package com.netease.download.downloader;

/**
 * Holds the task handle of the current download task; the download engine (outside this code)
 * puts a new handle here for each task, and the reporter reads it.
 */
public class TaskHandleOp {

    private static TaskHandleOp sInstance;

    private TaskHandle mTaskHandle = new TaskHandle();

    public static synchronized TaskHandleOp getInstance() {
        if (sInstance == null) {
            sInstance = new TaskHandleOp();
        }
        return sInstance;
    }

    /** Never null: the reporter calls this for every value it reads. */
    public TaskHandle getTaskHandle() {
        return mTaskHandle;
    }

    public void setTaskHandle(TaskHandle taskHandle) {
        mTaskHandle = taskHandle;
    }
}
