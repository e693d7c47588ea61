/*
 * Wraps each AsyncTask stage in a try/catch, so an exception from a subclass hook is printed
 * rather than propagated. Subclasses implement runInBackground and may override beforeRun,
 * progressRun and afterRun.
 */
package com.qy.kktv.home.update;

import android.os.AsyncTask;

public abstract class SafeAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @Override
    protected Result doInBackground(Params... params) {
        // A background run that throws yields null, and afterRun still receives it, so afterRun
        // must handle a null result.
        Result result = null;
        try {
            result = runInBackground(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        try {
            afterRun(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        try {
            beforeRun();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
        try {
            progressRun(values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract Result runInBackground(Params... params) throws Exception;

    protected void afterRun(Result result) throws Exception {
    }

    protected void beforeRun() throws Exception {
    }

    protected void progressRun(Progress... values) throws Exception {
    }
}
