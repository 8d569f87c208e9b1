/*
 * Retrofit endpoint: GET v2/schedules/ relative to the base URL, emitting one ScheduleReport or an
 * error.
 */
package com.syridor.schedulereportsc.repository.api;

import com.syridor.schedulereportsc.models.ScheduleReport;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface ApiScheduleReport {
    @GET("v2/schedules/")
    Single<ScheduleReport> getScheduleReport();
}
