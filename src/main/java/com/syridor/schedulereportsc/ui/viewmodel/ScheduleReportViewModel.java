/*
 * Loads a schedule report for the UI and publishes it as UIScheduleReportModel values through
 * LiveData. refresh() fetches the report from ScheduleReportInteractor on an IO thread and hands a
 * model back on the main thread, holding either the report or an error message. The remaining
 * public methods delegate directly to the same interactor. Subscriptions are kept in one
 * CompositeDisposable that onCleared() disposes, which cancels any fetch still running when the
 * ViewModel is cleared.
 */
package com.syridor.schedulereportsc.ui.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.syridor.schedulereportsc.R;
import com.syridor.schedulereportsc.interactor.ScheduleReportInteractor;
import com.syridor.schedulereportsc.models.ScheduleReport;
import com.syridor.schedulereportsc.models.UIScheduleReportModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.ConnectException;

public class ScheduleReportViewModel extends AndroidViewModel {

	/**
	 * Holds the subscriptions made by refresh(). Each call adds one and none is removed before
	 * onCleared, so several results can reach the LiveData in turn.
	 */
	private CompositeDisposable disposableManager = new CompositeDisposable();
	private final ScheduleReportInteractor scheduleReportInteractor;

	private final MutableLiveData<UIScheduleReportModel> uiScheduleReportModelMutableLiveData;

	public ScheduleReportViewModel(@NonNull Application application) {
		super(application);
		scheduleReportInteractor = new ScheduleReportInteractor(application);
		uiScheduleReportModelMutableLiveData = new MutableLiveData<>();
	}

	public LiveData<UIScheduleReportModel> getUIScheduleReportModelLiveData() {return uiScheduleReportModelMutableLiveData;}

	public boolean isTutoHide() {
		return scheduleReportInteractor.isTutoHidden();
	}

	/**
	 * observeOn(mainThread) is what makes the setValue calls below legal, since setValue must run
	 * on the main thread.
	 */
	public void refresh() {
		Disposable disposable = scheduleReportInteractor.getScheduleReport()
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				scheduleReportOpt -> {

					UIScheduleReportModel uiScheduleReportModel = new UIScheduleReportModel();

					// When the wrapper holds no result, the model is still published with
					// scheduleReport unset, so observers get an empty model rather than nothing.
					if (scheduleReportOpt.isNotNull()) {
						uiScheduleReportModel.scheduleReport = scheduleReportOpt.getResult();
					}
					uiScheduleReportModelMutableLiveData.setValue(uiScheduleReportModel);
				},
				throwable -> {
					UIScheduleReportModel uiScheduleReportModel = new UIScheduleReportModel();
					// A ConnectException gets the not_connect text; every other failure shares
					// error_request.
					if (throwable instanceof ConnectException) {
						uiScheduleReportModel.errorMessage = getApplication().getString(R.string.not_connect);
					} else {
						uiScheduleReportModel.errorMessage = getApplication().getString(R.string.error_request);
					}
					uiScheduleReportModelMutableLiveData.setValue(uiScheduleReportModel);
				}
			);

		disposableManager.add(disposable);
	}

	public ScheduleReport getScheduleReportFromData() {
		return scheduleReportInteractor.getScheduleReportFromData();
	}

	public void endTuto() {
		scheduleReportInteractor.setHideTuto();
	}

	public void startPeriodicUpdateScheduleReportWorker() {
		scheduleReportInteractor.startPeriodicUpdateScheduleReportWorker(false);
	}

	@Override
	protected void onCleared() {
		disposableManager.dispose();
		super.onCleared();
	}
}
