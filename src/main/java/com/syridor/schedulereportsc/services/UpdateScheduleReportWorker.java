/*
 * WorkManager job that fetches the schedule report through ScheduleReportInteractor and reports
 * success once a result arrives.
 */
package com.syridor.schedulereportsc.services;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.syridor.schedulereportsc.interactor.ScheduleReportInteractor;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class UpdateScheduleReportWorker extends RxWorker {

    public UpdateScheduleReportWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        // The fetched value is discarded; the fetch runs on the IO scheduler, and any error
        // becomes Result.failure() instead of a thrown exception.
        return new ScheduleReportInteractor(this.getApplicationContext()).getScheduleReport()
                .flatMap(result -> Single.just(Result.success()))
                .subscribeOn(Schedulers.io())
                .onErrorReturnItem(Result.failure());
    }
}
