/*
 * Hosts the schedule web view and a header summarising the first upcoming Star Citizen entry. On
 * creation it builds a WebViewHelper for the requested schedule type and loads the last stored
 * ScheduleReport from ScheduleReportViewModel. It may show the widget tutorial pager, then asks
 * the view model to refresh and observes its UIScheduleReportModel LiveData to redraw the title
 * and date text. Lifecycle calls go on to WebViewHelper, and a connectivity receiver, registered
 * from onResume to onPause, tracks the connected flag and refreshes when the network returns.
 * Button handlers open URLs in the web view or in an external browser.
 */
package com.syridor.schedulereportsc.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.syridor.schedulereportsc.BuildConfig;
import com.syridor.schedulereportsc.R;
import com.syridor.schedulereportsc.adapters.ViewTutoPagerAdapter;
import com.syridor.schedulereportsc.models.ScheduleReport;
import com.syridor.schedulereportsc.models.data.schedules.nexts.NextSchedules;
import com.syridor.schedulereportsc.ui.viewmodel.ScheduleReportViewModel;
import com.syridor.schedulereportsc.utils.ConstantsSchedule;
import com.syridor.schedulereportsc.utils.FormatHelper;
import com.syridor.schedulereportsc.utils.NetworkHelper;
import com.syridor.schedulereportsc.utils.WebViewHelper;

import im.delight.android.webview.AdvancedWebView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

	/**
	 * A second back press inside this window exits; the flag set by the first press is cleared by
	 * a delayed post after 2000 ms.
	 */
	private static final long DELAY_DOUBLE_BACK = TimeUnit.SECONDS.toMillis(2);

	private WebViewHelper webViewHelper;

	public TextView title, datePublicLive;

	public ProgressBar progressBar;

	/**
	 * Not null after onCreate: a null stored value is replaced by an empty ScheduleReport, and the
	 * observer replaces it only with a non-null report, so the update methods call getData()
	 * without checking the report itself.
	 */
	public ScheduleReport scheduleReport;

	public NetworkConnectionReceiver networkConnectionReceiver;

	/**
	 * Starts true, so a first onResume without network marks it false; NetworkConnectionReceiver
	 * reads the change from false to true to decide on a refresh.
	 */
	public boolean connected = true;

	private ScheduleReportViewModel scheduleReportViewModel;

	/**
	 * Both this and the adapter are set only in onCreate when isTutoHide() returns false;
	 * skipWidgetTuto and updateButtonNextTuto read them.
	 */
	private ViewPager viewPager;

	private ViewTutoPagerAdapter adapter;

	private static final String TAG = "Schedule Report SC";

	private int[] images = {R.drawable.tuto_widget_1, R.drawable.tuto_widget_2, R.drawable.tuto_widget_3, R.drawable.tuto_widget_4};

	boolean doubleBackToExitPressedOnce = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		title = findViewById(R.id.title);
		datePublicLive = findViewById(R.id.public_live);

		progressBar = findViewById(R.id.progressbar);
		networkConnectionReceiver = new NetworkConnectionReceiver();

		AdvancedWebView mWebView = findViewById(R.id.webview);

		Intent intent = getIntent();

		// TYPE_STAR_CITIZEN when the launch intent has no INTENT_TYPE_SCHEDULE extra; WebViewHelper
		// receives the value unchanged.
		int typeSchedule = ConstantsSchedule.TYPE_STAR_CITIZEN;

		if (intent != null) {
			typeSchedule = intent.getIntExtra(ConstantsSchedule.INTENT_TYPE_SCHEDULE, ConstantsSchedule.TYPE_STAR_CITIZEN);
		}

		webViewHelper = new WebViewHelper(this, mWebView, typeSchedule);

		// Scoped to this activity through ViewModelProvider, so the same view model instance
		// outlives configuration changes.
		scheduleReportViewModel = new ViewModelProvider(this).get(ScheduleReportViewModel.class);

		// The stored report is read before filterIntent so that a patch-notes launch can find its
		// URL without waiting for the network refresh.
		scheduleReport = scheduleReportViewModel.getScheduleReportFromData();
		if (scheduleReport == null) {
			scheduleReport = new ScheduleReport();
		}

		filterIntent(intent);

		updateTitle();

		updateDatePublicLive();

		// The tutorial layout is shown only until the view model records that it has ended; each
		// page change relabels the next button.
		if (!scheduleReportViewModel.isTutoHide()) {
			RelativeLayout relativeLayout = findViewById(R.id.tuto_layout);
			relativeLayout.setVisibility(View.VISIBLE);

			viewPager = findViewById(R.id.view_pager_tuto);
			adapter = new ViewTutoPagerAdapter(this, images);
			viewPager.setAdapter(adapter);
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					updateButtonNextTuto(position);
				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
			});
		}

		// LiveData hands its latest value to a newly added observer, so a result posted by this
		// refresh before observe is still delivered.
		scheduleReportViewModel.refresh();

		scheduleReportViewModel.getUIScheduleReportModelLiveData().observe(this, model -> {
			if (model != null) {
				// On error the previous report is kept, and the title and date are still redrawn
				// from it.
				if (model.hasError()) {
					Toast.makeText(getApplicationContext(), model.errorMessage, Toast.LENGTH_SHORT).show();
				} else if (model.scheduleReport != null) {
					scheduleReport = model.scheduleReport;
				}
				updateTitle();
				updateDatePublicLive();
			}

		});

		// Asks the view model to schedule the background worker that keeps the stored report
		// current.
		scheduleReportViewModel.startPeriodicUpdateScheduleReportWorker();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Re-reads the stored report so filterIntent sees patch notes saved since creation; unlike
		// onCreate, the title and date are not redrawn here.
		scheduleReport = scheduleReportViewModel.getScheduleReportFromData();
		if (scheduleReport == null) {
			scheduleReport = new ScheduleReport();
		}
		filterIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		boolean lastConnected = connected;
		testConnection();
		webViewHelper.onResume();
		if (!lastConnected && connected) {
			webViewHelper.reload();
		}
		// The receiver is registered here and unregistered in onPause, so connectivity changes are
		// seen only while the activity is in the foreground; the pair must stay balanced, because
		// unregistering a receiver that is not registered throws.
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkConnectionReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		webViewHelper.onPause();
		unregisterReceiver(networkConnectionReceiver);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		webViewHelper.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webViewHelper.onDestroy();
	}

	@Override
	public void onBackPressed() {

		// Example: the first press sets the flag and shows a toast; a second press within two
		// seconds reaches super.onBackPressed(); a press at 2.5 seconds finds the flag cleared and
		// starts over.
		if (doubleBackToExitPressedOnce) {
			super.onBackPressed();
			return;
		}

		this.doubleBackToExitPressedOnce = true;
		Toast.makeText(this, R.string.ask_confirm_back, Toast.LENGTH_SHORT).show();

		new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, DELAY_DOUBLE_BACK);

	}

	public void filterIntent(Intent intent) {
		// The web view switches only for an intent whose action equals INTENT_ACTION_PATCH_NOTES
		// and only when the stored report has a patch_notes URL; otherwise it keeps whatever
		// WebViewHelper loaded.
		if (intent != null && intent.getAction() != null && ConstantsSchedule.INTENT_ACTION_PATCH_NOTES.equals(intent.getAction())) {
			if (scheduleReport.getData() != null && scheduleReport.getData().schedules != null && scheduleReport.getData().schedules.star_citizen != null && scheduleReport.getData().schedules.star_citizen.patch_notes != null) {
				webViewHelper.setUrl(scheduleReport.getData().schedules.star_citizen.patch_notes);
				webViewHelper.startUrl();
			}
		}
	}

	public void openScheduleReport(View view) {
		// Loads the fixed roadmap URL from BuildConfig, whatever schedule type the helper was
		// created with.
		webViewHelper.setUrl(BuildConfig.HOST_SCHEDULE_RSI);
		webViewHelper.startUrl();
	}

	public void updateTitle() {
		// Shows the name of the first entry in star_citizen.nexts; any missing level in the chain,
		// an empty list or a null name falls back to app_name.
		if (scheduleReport.getData() != null && scheduleReport.getData().schedules != null && scheduleReport.getData().schedules.star_citizen != null && scheduleReport.getData().schedules.star_citizen.nexts != null && scheduleReport
				.getData().schedules.star_citizen.nexts.size() > 0 && scheduleReport.getData().schedules.star_citizen.nexts.get(0).name != null) {
			title.setText(scheduleReport.getData().schedules.star_citizen.nexts.get(0).name);
		} else {
			title.setText(R.string.app_name);
		}
	}

	public void updateDatePublicLive() {
		// A released date wins over estimate_period: with released set, it is turned into a
		// Calendar and shown in medium format under txt_released; with only estimate_period, a
		// readable month and year fill txt_next_public_live; with neither, or with no first entry,
		// the default text is shown.
		if (scheduleReport.getData() != null && scheduleReport.getData().schedules != null && scheduleReport.getData().schedules.star_citizen != null && scheduleReport.getData().schedules.star_citizen.nexts != null && scheduleReport
				.getData().schedules.star_citizen.nexts.size() > 0) {
			NextSchedules nextSchedules = scheduleReport.getData().schedules.star_citizen.nexts.get(0);
			if (nextSchedules.infos.released != null || nextSchedules.infos.estimate_period != null) {
				if (nextSchedules.infos.released != null) {
					Calendar calendar = FormatHelper.formatDateStringToCal(this, nextSchedules.infos.released);
					datePublicLive.setText(getString(R.string.txt_released, FormatHelper.formatCalDateMediumToString(this, calendar)));
				} else {
					datePublicLive.setText(getString(R.string.txt_next_public_live, FormatHelper.formatMonthYearStringToReadableString(this, nextSchedules.infos.estimate_period)));
				}
			} else {
				datePublicLive.setText(R.string.txt_next_public_live_default);
			}
		} else {
			datePublicLive.setText(R.string.txt_next_public_live_default);
		}
	}

	public void onpenInBrowser(View view) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		// Hands the web view's current URL from WebViewHelper to whichever app handles
		// ACTION_VIEW, with a fade transition.
		i.setData(Uri.parse(webViewHelper.getUrl()));
		startActivity(i);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	public void testConnection() {
		// Only clears connected and shows a toast; setting it back to true is left to
		// NetworkConnectionReceiver.
		if (!NetworkHelper.isConnected(this)) {
			connected = false;
			Toast.makeText(this, R.string.not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	public class NetworkConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Received Network Change event.");
			// Refreshes only on the change from disconnected to connected, so repeated events
			// while online cause no extra reloads; refresh(null) works because refresh ignores its
			// View argument.
			if (!connected && NetworkHelper.isConnected(context)) {
				connected = true;
				Log.i(TAG, "Connected & Reload");
				refresh(null);
			} else if (!NetworkHelper.isConnected(context)) {
				connected = false;
			}
		}
	}

	public void refresh(View view) {
		// Reloads the web page and fetches the report again; the observer set up in onCreate picks
		// up the result.
		webViewHelper.reload();
		scheduleReportViewModel.refresh();
	}

	/**
	 * Ouvre dans le webview la dernière actualitée de Star Citizen
	 */
	public void openLastPatchNote(View view) {

		// Unlike filterIntent, this also checks the report itself and tells the user through
		// no_patch_notes when no URL is stored.
		if (scheduleReport != null && scheduleReport.getData() != null && scheduleReport.getData().schedules != null && scheduleReport.getData().schedules.star_citizen != null && scheduleReport.getData().schedules.star_citizen.patch_notes != null) {
			webViewHelper.setUrl(scheduleReport.getData().schedules.star_citizen.patch_notes);
			webViewHelper.startUrl();
		} else {
			Toast.makeText(this, R.string.no_patch_notes, Toast.LENGTH_SHORT).show();
		}
	}

	public void skipWidgetTuto(View view) {
		// On the last page (with four images, index 3) the tutorial is hidden and endTuto is
		// recorded; on any earlier page the pager moves one page forward with animation.
		if (adapter.getCount() - 1 == viewPager.getCurrentItem()) {
			RelativeLayout relativeLayout = findViewById(R.id.tuto_layout);
			relativeLayout.setVisibility(View.GONE);
			scheduleReportViewModel.endTuto();
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}
	}

	public void updateButtonNextTuto(int position) {
		// The label reads skip_tuto on the last page and next_tuto elsewhere, matching what
		// skipWidgetTuto does on that page.
		if (adapter.getCount() - 1 == position) {
			((TextView) findViewById(R.id.tuto_widget_button_next)).setText(R.string.skip_tuto);
		} else {
			((TextView) findViewById(R.id.tuto_widget_button_next)).setText(R.string.next_tuto);
		}
	}
}
