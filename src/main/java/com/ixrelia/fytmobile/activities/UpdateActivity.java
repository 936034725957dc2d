/*
 * Shows the progress of an update download and then lets the user install the result or cancel.
 * The state comes first from the launching intent's extras and afterwards from UPDATE_PROGRESS
 * broadcasts handled by UpdateReceiver, which applies the same rules. A "downloaded" extra
 * switches the screen to install mode when a filename is present, or shows the error text when it
 * is not. The single button either opens the saved package for installation or broadcasts
 * UPDATE_STOP and closes the screen.
 */
package com.ixrelia.fytmobile.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrelia.fytmobile.R;
import com.ixrelia.fytmobile.fytsettings.FytApplication;

public class UpdateActivity extends Activity {

	UpdateReceiver receiver;
	String errmsg;
	String savepath;
	Button btn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FytApplication fytApp = ((FytApplication) getApplication());
		// Only one instance is kept: an earlier one registered on the application is finished
		// before this one takes its place.
		if (fytApp.updateAct != null && fytApp.updateAct != this) {
			((Activity) fytApp.updateAct).finish();
		}
		fytApp.updateAct = this;
		setContentView(R.layout.page_update);
		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
		TextView tv = (TextView) findViewById(R.id.txt_info);
		TextView pt = (TextView) findViewById(R.id.progressText);
		btn = (Button) findViewById(R.id.btn_install);
		btn.setOnClickListener(btnInstallClicked);

		Intent intent = getIntent();

		if (intent.getBooleanExtra("downloaded", false)) {// 下载完毕
			errmsg = intent.getStringExtra("errmsg");
			savepath = intent.getStringExtra("filename");
			if (savepath != null) {// 下载完毕
				tv.setText("更新已下载，点击开始安装");
				pt.setVisibility(View.GONE);
				btn.setText(getString(R.string.install));
				progress.setVisibility(View.GONE);
			}

			else {
				tv.setText(errmsg);
			}
		} else {
			// 更新下载中
			int downloadSize = intent.getIntExtra("downloadsize", 0);
			// If the extra is missing, the total defaults to 100, so downloadsize then reads
			// directly as a percentage.
			int allSize = intent.getIntExtra("allsize", 100);
			float speed = intent.getFloatExtra("speed", 0);
			progress.setMax(allSize);
			progress.setProgress(downloadSize);
			// Speed is truncated to one decimal place: 12.37 becomes 123.7, then 123 after the
			// cast, then 12.3.
			tv.setText("正在下载更新   " + (int) (speed * 10) / 10.0F + "KB/S");

			if (allSize > 0)
				pt.setText(Integer.toString(downloadSize * 100 / allSize) + "%");
			else
				pt.setText(Integer.toString(downloadSize / allSize) + "%");

			// When the download is complete but no filename has arrived yet, the button shows the
			// cancel text.
			if (allSize == downloadSize && allSize != 0) {
				btn.setText(getString(R.string.btn_Cancel_text));
			}

		}

	}

	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter(UpdateService.UPDATE_PROGRESS);
		// The receiver is registered only once and stays registered until onDestroy, so progress
		// keeps arriving while the activity is paused.
		if (receiver == null) {
			receiver = new UpdateReceiver();
			registerReceiver(receiver, filter);
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}

	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar);
			TextView tv = (TextView) findViewById(R.id.txt_info);
			TextView pt = (TextView) findViewById(R.id.progressText);
			if (intent.getBooleanExtra("downloaded", false)) { // 下载完毕
				errmsg = intent.getStringExtra("errmsg");
				savepath = intent.getStringExtra("filename");
				if (savepath != null) {// 下载完毕
					tv.setText("更新已下载，点击开始安装");
					btn.setText(getString(R.string.install));
					pt.setVisibility(View.GONE);
					progress.setVisibility(View.GONE);
				} else {
					tv.setText(errmsg);
				}
			} else {
				// 更新下载中
				int downloadSize = intent.getIntExtra("downloadsize", 0);
				int allSize = intent.getIntExtra("allsize", 100);
				float speed = intent.getFloatExtra("speed", 0);
				if (allSize > 0)
					pt.setText(Integer.toString(downloadSize * 100 / allSize) + "%");
				else
					pt.setText(Integer.toString(downloadSize / allSize) + "%");
				progress.setMax(allSize);
				progress.setProgress(downloadSize);
				tv.setText("正在下载更新   " + (int) (speed * 10) / 10.0F + "KB/S");

				if (allSize == downloadSize && allSize != 0) {
					btn.setText(getString(R.string.btn_Cancel_text));
				}
			}

		}

	}

	View.OnClickListener btnInstallClicked = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears the notification with id 1 before the screen is left in either branch.
			nm.cancel(1);
			if (savepath != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + savepath), "application/vnd.android.package-archive");
				startActivity(intent);
				finish();
			} else {
				// With no saved file yet, the button acts as cancel: it tells the download side to
				// stop and clears the application's reference to this screen.
				Intent inte = new Intent(UpdateService.UPDATE_STOP);
				sendBroadcast(inte);
				Toast.makeText(UpdateActivity.this, getString(R.string.updateCanceled), Toast.LENGTH_LONG).show();
				((FytApplication)getApplication()).updateAct=null;
				 UpdateActivity.this.finish();
			}
		}
	};

}
