/*
 * Runs the Play in-app review flow in two chained asynchronous steps. First it requests a
 * ReviewInfo through ReviewService's connection. If that succeeds, it launches
 * PlayCoreDialogWrapperActivity with the review's confirmation intent and waits for that flow's
 * task. The caller's AdRewardListener receives false if the request fails and true once the flow
 * task completes.
 */
package com.torvotia.general.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.zzc;
import com.torvotia.general.ad.AdRewardListener;
import com.torvotia.general.lifecycle.ActivityLifecycleTracker;
import com.torvotia.general.utils.LogUtils;

import logging.PlayLogger;

import review.InAppReviewManager;
import review.InAppReviewManagerImpl;
import review.ReviewService;

import shared.PlayStoreError;
import shared.ReviewRequestRunnable;

import tasks.PlayTask;
import tasks.PlayTaskImpl;
import tasks.PlayTaskSource;

public class GooglePlaySDK {


    private static final String TAG = "GooglePlaySDK.";

    public static void showGooglePlayAssess(AdRewardListener adRewardListener){
        LogUtils.e(TAG +"Show GooglePlay Assess");

        Activity activity = ActivityLifecycleTracker.getCurrentActivity();
        // Without a foreground activity, the method returns without calling the listener at all.
        if (activity == null){
            return;
        }

        Context context = activity.getApplicationContext();
        // The application context is preferred, and the activity serves as a fallback if it is
        // null.
        if (context == null) {
            context = activity;
        }

        InAppReviewManagerImpl manager = new InAppReviewManagerImpl(new ReviewService(context));

        // Request the review info from the Play Store service
        ReviewService service = manager.service;
        PlayLogger logger = ReviewService.logger;
        logger.info("requestInAppReview (%s)", service.packageName);
        PlayTaskImpl requestFlowTask;
        // A missing connection becomes a task that has already failed. The same completion
        // listener then handles it and reports onReward(false).
        if (service.connection == null) {
            logger.error("Play Store app is either not installed or not the official version");
            PlayStoreError error = new PlayStoreError(-1, 1);
            requestFlowTask = new PlayTaskImpl<>();
            requestFlowTask.setException(error);
        } else {
            PlayTaskSource source = new PlayTaskSource();
            // The runnable completes source, and its task is what the completion listener below
            // waits on.
            service.connection.execute(new ReviewRequestRunnable(service, source, source), source);
            requestFlowTask = source.task;
        }

        requestFlowTask.addOnCompleteListener(
                result -> onReviewInitResult(manager, activity, adRewardListener, result));
    }

    private static void onReviewInitResult(
                InAppReviewManager
                            manager,
                Activity activity,
                AdRewardListener adRewardListener,
                PlayTask result
    ) {
        if (result.isSuccessful()) {
            LogUtils.e("Show GooglePlay Assess Init Success");
            ReviewInfo reviewInfo = (ReviewInfo) result.getResult();

            InAppReviewManagerImpl managerImpl = (InAppReviewManagerImpl) manager;
            PlayTaskImpl flow;
            // When reviewInfo.f() is true, the flow becomes a task already completed with null, so
            // no dialog starts, but onReviewFlowDone still runs.
            if (reviewInfo.f()) {
                flow = new PlayTaskImpl<>();
                flow.setResult(null);
            } else {
                // Launch the review dialog through the Play Core wrapper activity
                Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                intent.putExtra("confirmation_intent", reviewInfo.e());
                // The wrapper activity receives the caller's current system UI visibility flags.
                intent.putExtra("window_flags", activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                PlayTaskSource source = new PlayTaskSource();
                // source is handed to the result receiver in the intent, and source.task is the
                // flow that completes the chain.
                intent.putExtra("result_receiver", new zzc(managerImpl.resultHandler, source));
                activity.startActivity(intent);
                flow = source.task;
            }

            flow.addOnCompleteListener(task -> onReviewFlowDone(adRewardListener, task));
        } else {
            LogUtils.e("Show GooglePlay Assess Init Error,e=" + result.getException().toString());
            // A null listener is allowed, in which case the failure is only logged.
            if (adRewardListener != null) {
                adRewardListener.onReward(false);
            }
        }
    }

    /**
     * The task's result is not inspected, so any completion of the flow, successful or not,
     * reports onReward(true).
     */
    private static void onReviewFlowDone(
                AdRewardListener adRewardListener,
                PlayTask result
    ) {
        LogUtils.e("Show GooglePlay Assess Success,");
        if (adRewardListener != null) {
            adRewardListener.onReward(true);
        }
    }

}
