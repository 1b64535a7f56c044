/*
 * Base Retrofit callback that handles failures and leaves success to subclasses. A RestException,
 * which carries an HTTP status, is never retried: status 401 clears the accounts and opens the
 * login screen, and any other status goes straight to onError. Other failures are retried by
 * enqueuing a clone of the call with this same callback until maxRetries is used up.
 */
package com.ralmerel.android.server;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ralmerel.android.R;
import com.ralmerel.android.app.AuthHandler;
import com.ralmerel.android.app.SeyuApplication;
import com.ralmerel.android.server.exception.RestException;
import com.ralmerel.android.ui.auth.LoginActivity;

import retrofit2.Call;
import retrofit2.Callback;

public abstract class RestCallback<T> implements Callback<T> {

    /**
     * Shared across retries because each clone is enqueued with this same instance.
     */
    private int retryCount = 0;
    private final int maxRetries;

    public RestCallback(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public RestCallback() {
        // One retry: the first failure sees 0 < 1 and retries, and the second sees 1 < 1 and goes
        // to onError, so there are two attempts in total.
        this.maxRetries = 1;
    }

    @Override
    public void onFailure(final Call<T> call, Throwable t) {
        if ( t instanceof RestException) {
            if ( ((RestException) t).getStatus() == 401 ) {
                AuthHandler.get().clearAccounts();

                Intent intent = new Intent(SeyuApplication.getAppContext(), LoginActivity.class);
                // NEW_TASK is required to start an activity from the application context, and
                // CLEAR_TASK removes the existing screens so Back does not return to them.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                SeyuApplication.getAppContext().startActivity(intent);

                showToast(SeyuApplication.getAppContext().getString(R.string.unauthorized));

                onError(call, t);
            } else {
                Log.e("REST", "", t);
                onError(call, t);
            }
        } else {
            if ( shouldRetry(t) ) {
                Log.e("REST", "Retrying API call (" + retryCount + " / " + maxRetries + ")", t);
                retry(call);
            } else {
                Log.e("REST", "", t);
                onError(call, t);
            }
        }
    }

    /**
     * Subclasses can override this to replace the default toast.
     */
    protected void onError(final Call<T> call, final Throwable t) {
        if (t instanceof RestException) {
            showToast(t.getMessage() + " (code: " + ((RestException) t).getStatus() + ")");
        } else {
            showToast(SeyuApplication.getAppContext().getString(R.string.error_connecting_to_server));
        }
    }

    /**
     * Posting to the main looper lets this be called from any thread.
     */
    private void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(SeyuApplication.getAppContext(), message, Toast.LENGTH_SHORT).show());
    }

    private boolean shouldRetry(final Throwable t) {
        // The post-increment runs on every check, so the retry log already shows the raised count,
        // for example (1 / 1) on the first retry.
        return retryCount++ < maxRetries;
    }

    private void retry(final Call<T> call) {
        call.clone().enqueue(this);
    }
}
