/*
 * Fetches the apk module's version record through WebService and hands the raw response to a
 * Handler that parses it with Gson. The no-argument Handler binds to the Looper of the thread that
 * constructs this object, so construction must happen on a thread that has one. Every decision
 * path ends with HomeStatus.setUpdateOver(true), except confirming the install dialog.
 */
package com.lantetor.xiaomei.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.bean.VersionUpdateBean;
import com.lantetor.xiaomei.service.UpdateService;
import com.lantetor.xiaomei.tools.web.CallBack;
import com.lantetor.xiaomei.tools.web.WebInterface;
import com.lantetor.xiaomei.tools.web.WebService;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Compares the installed version name with the server's, then offers to install an already
 * downloaded apk or to download the new one. If the versions match, it marks the update check done
 * and starts location.
 */
public class UpdateVersion {
	private Context context;// 上下文

	/**
	 * Set by the handler from the server's file path, and read later when the download dialog's
	 * confirm button starts UpdateService.
	 */
	private String downloadUrl;
	private String versionNameLocal;

	private final int VERSION_UPDATE = 0xff;// 获取服务器版本信息

	public UpdateVersion(Context context) {
		this.context = context;
	}

	public void update() {
		// Read before the request so the handler has the local version to compare against: the
		// installed one.
		try {
			versionNameLocal = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Without the local version name no request is sent, so the update is never marked
			// over from here.
			return;
		}
		getVersionData();
	}

	private void getVersionData() {
		Map<String, Object> params = new HashMap<String, Object>(2);
		params.put("moduleName", "apk");
		// Only the single-argument success callback forwards the result; the other two callbacks
		// do nothing, so a failed request leaves HomeStatus untouched.
		WebService.doRequest(0, WebInterface.VERSION_UPDATE, params,
				new CallBack() {

					@Override
					public void success(int code, String msg, String data) {
					}

					@Override
					public void success(String result) {
						Message message = new Message();
						message.what = VERSION_UPDATE;
						Bundle bundle = new Bundle();
						bundle.putString("versionUpdate", result);
						message.setData(bundle);
						handle.sendMessage(message);
					}

					@Override
					public void error(String error) {
					}
				});
	}

	/**
	 * 更新处理
	 */
	@SuppressLint("HandlerLeak")
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any difference in version names triggers the flow, not only a newer server version:
			// local 1.2 against server 1.1 still offers the update.
			if (msg.what == VERSION_UPDATE) {
				String result = msg.getData().getString("versionUpdate");
				Gson gson = new Gson();
				VersionUpdateBean versionBean = gson.fromJson(result,
						VersionUpdateBean.class);
				if (versionBean.getData() == null) {
					return;
				}
				downloadUrl = versionBean.getData().getFilePath();
				// An empty local version or file path ends here without marking the update over or
				// starting location.
				if (TextUtils.isEmpty(versionNameLocal)
						|| TextUtils.isEmpty(downloadUrl)) {
					return;
				}
				if (!versionNameLocal.equals(versionBean.getData()
						.getVersionName())) {
					if (!dealApkDownComplete()) {
						showUpdateDialog();// 显示升级界面
					}
				} else {
					homeStatus.setUpdateOver(true);
					XmLocation.startXmLocation();
				}
			}
		}
	};

	private HomeStatus homeStatus = HomeStatus.getInstance();

	// 提示更新框
	private void showUpdateDialog() {

		// Whatever is clicked, the update is marked over and location is started; confirming also
		// calls startXmLocation a second time and passes downloadUrl to UpdateService.
		NxDialog.showDialog(context, T.getStringById(R.string.version_update),
				new NxDialog.DialogResult() {

					@Override
					public void clickResult(int id) {
						homeStatus.setUpdateOver(true);
						XmLocation.startXmLocation();
						if (id == NxDialog.CLICK_SURE) {
							XmLocation.startXmLocation();
							Intent updateIntent = new Intent(context,
									UpdateService.class);
							updateIntent.putExtra("url", downloadUrl);
							context.startService(updateIntent);
						}
					}
				}, T.getStringById(R.string.no),
				T.getStringById(R.string.yes));
	}

	private boolean dealApkDownComplete() {
		final String apkPath = ConstantUtil.getOfflineData() + File.separator
				+ "lantetor.apk";
		// Both the file and a non-null isComplete preference are required, so an apk without the
		// flag falls through to the download dialog.
		if (new File(apkPath).exists()
				&& SharePreferenceData.getInstance().getShareMessage(
						"isComplete") != null) {
			NxDialog.showDialog(context, T
					.getStringById(R.string.install_new),
					new NxDialog.DialogResult() {

						@Override
						public void clickResult(int id) {
							if (id == NxDialog.CLICK_SURE) {
								UtilPublic.installApk(apkPath);
							} else {
								homeStatus.setUpdateOver(true);
								XmLocation.startXmLocation();
							}
						}
					}, T.getStringById(R.string.no),
					T.getStringById(R.string.yes));
			// True tells the handler that an install dialog is already up, so it skips the
			// download dialog.
			return true;
		}
		return false;

	}

}
