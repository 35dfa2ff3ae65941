package com.ixtetec.common.task;

/**
 * The SDK's name for the platform AsyncTask.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
