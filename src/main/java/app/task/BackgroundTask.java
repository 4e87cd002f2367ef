/*
 * Subclasses override doInBackground and any of the empty hooks. execute passes the parameters to
 * one inner AsyncTask whose callbacks call back into this object.
 */
package app.task;

import android.os.AsyncTask;

/**
 * Runs doInBackground off the main thread, like AsyncTask, and reports on the main thread: a
 * result to onPostExecute, or what doInBackground threw to onError instead.
 */
public abstract class BackgroundTask<P, Pr, R> {

    private final AsyncTask<P, Pr, R> task = new AsyncTask<P, Pr, R>() {
        // Set on the worker thread and read in onPostExecute, which AsyncTask runs after
        // doInBackground has returned.
        private Throwable error;

        @Override
        protected void onPreExecute() {
            BackgroundTask.this.onPreExecute();
        }

        @Override
        protected R doInBackground(P... params) {
            try {
                return BackgroundTask.this.doInBackground(params);
            } catch (Throwable e) {
                error = e;
                // onPostExecute checks error first, so this null never reaches the subclass's
                // onPostExecute.
                return null;
            }
        }

        @Override
        protected void onPostExecute(R result) {
            if (error != null)
                BackgroundTask.this.onError(error);
            else
                BackgroundTask.this.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            BackgroundTask.this.onCancelled();
        }
    };

    public abstract R doInBackground(P... params);

    public void onPreExecute() {
    }

    public void onPostExecute(R result) {
    }

    public void onCancelled() {
    }

    public void onError(Throwable e) {
    }

    public void execute(P... params) {
        // Each instance wraps a single AsyncTask, so a second execute throws
        // IllegalStateException.
        task.execute(params);
    }
}
