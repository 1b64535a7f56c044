/*
 * Started with a survey id, it fetches that survey through SeyuAPI, hands the result to a new
 * SurveyActivity as a Serializable extra and then stops itself, on success as well as on error.
 */
package com.ralmerel.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralmerel.android.server.RestCallback;
import com.ralmerel.android.server.SeyuAPI;
import com.ralmerel.android.server.data.survey.Survey;
import com.ralmerel.android.ui.survey.SurveyActivity;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Loads the survey given by the "surveyId" extra, opens it in SurveyActivity and stops.
 */
public class SurveyLoadingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing extra reads as id 0.
        SeyuAPI.get().getSurvey(intent.getLongExtra("surveyId", 0), new RestCallback<Survey>() {
            @Override
            public void onResponse(Call<Survey> call, Response<Survey> response) {
                Intent surveyIntent = new Intent(SurveyLoadingService.this, SurveyActivity.class);
                surveyIntent.putExtra(SurveyActivity.EXTRA_SURVEY, response.body());
                // Needed because the activity is started from a Service rather than from an
                // Activity.
                surveyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(surveyIntent);
                stopSelf();
            }

            @Override
            protected void onError(Call<Survey> call, Throwable t) {
                super.onError(call, t);
                stopSelf();
            }
        });
        // After the process is killed the service is not restarted, so onStartCommand never gets a
        // null intent from a restart.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
