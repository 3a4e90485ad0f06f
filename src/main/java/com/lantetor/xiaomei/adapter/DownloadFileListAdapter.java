/*
 * Drives the download list from FileDownloader's record list and keeps each row's progress, speed,
 * remaining time and status text current through its status-listener callbacks. Row views are
 * cached per URL in mConvertViews and reused across binds. Callbacks update a cached row in place;
 * when a URL has no row yet, they reload the list or notify instead. Clicking a row's status view
 * pauses, resumes or restarts that download, depending on its status. Completed archives are
 * unpacked on a background thread, and their records are then deleted, which refreshes this list
 * and the downloaded-resources list in DownFileActivity.
 */
package com.lantetor.xiaomei.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.activities.DownFileActivity;
import com.lantetor.xiaomei.bean.ResourceItem;
import com.lantetor.xiaomei.tools.CommonData;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.TimeUtil;
import com.lantetor.xiaomei.tools.UtilPublic;
import com.lantetor.xiaomei.tools.XmFileUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnDeleteDownloadFileListener;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;
import org.wlf.filedownloader.listener.OnRetryableFileDownloadStatusListener;

/**
 * 下载文件列表Adapter
 */
public class DownloadFileListAdapter extends BaseAdapter implements OnRetryableFileDownloadStatusListener, View.OnClickListener {

	private static final String TAG=DownloadFileListAdapter.class.getSimpleName();

	// 下载图片的大小
    private int downPhotoWide = 156, downPhotoHigh = 156;

    /**
	 * 下载文件信息列表
	 */
	private List<DownloadFileInfo> mDownloadFileInfoList = Collections.synchronizedList(new ArrayList<DownloadFileInfo>());

	/**
	 * 下载文件列表中显示的view
	 */
	private Map<String, View> mConvertViews = new LinkedHashMap<String, View>();

	/**
	 * 正在解压的文件url，直到其下载记录被删除
	 */
	private Set<String> mUnZipUrls = new HashSet<String>();

	/**
	 * deleteFile casts this to DownFileActivity, so the adapter only works when hosted by that
	 * activity.
	 */
	private Activity mActivity;

	/**
	 * The list is loaded at once, so getCount is valid before any callback arrives.
	 */
	public DownloadFileListAdapter(Activity mActivity) {
		this.mActivity = mActivity;

		initDownloadFileInfo();
	}

	/**
	 * 新建或载入下载信息
	 */
	private void initDownloadFileInfo() {
		// After this, the field refers to the list that getDownloadFiles returns, not the
		// synchronized list it started with.
		T.log("初始化下载文件");
		// 初始化文件列表
		mDownloadFileInfoList = FileDownloader.getDownloadFiles();
	}

	/**
	 * 通知页面更新
	 */
	public void updateShow() {
		// Re-reads the whole record list before notifying, so records added or deleted inside
		// FileDownloader appear.
		mDownloadFileInfoList = FileDownloader.getDownloadFiles();
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return mDownloadFileInfoList.size();
	}


	@Override
	public DownloadFileInfo getItem(int i) {
		return mDownloadFileInfoList.get(i);
	}


	@Override
	public long getItemId(int i) {
		return i;
	}


	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		DownloadFileInfo fileInfo = getItem(i);

		if (fileInfo == null) {
			return null;
		}

		String url = fileInfo.getUrl();
		if (TextUtils.isEmpty(url)) {
			// 无效的url，略过
			mConvertViews.remove(url);
			return null;
		}

		// 普通的文件
		ViewHolder vh = null;
		// 从mConvertViews中取
		convertView = mConvertViews.get(url);
		// The list's recycled view is replaced by the view cached for this URL, so each download
		// keeps one row view. A view is inflated, wired and cached only the first time its URL is
		// seen.
		if (convertView == null) {
			convertView = View.inflate(viewGroup.getContext(), R.layout.main_item_download, null);
			vh = new ViewHolder();
			vh.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			vh.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tvFileName = (TextView) convertView.findViewById(R.id.tv_file_name);
			vh.pbProgress = (ProgressBar) convertView.findViewById(R.id.pb_progress);
			vh.tvTotalSize = (TextView) convertView.findViewById(R.id.tv_file_size);
			vh.downSpeed = (TextView) convertView.findViewById(R.id.down_speed);
			vh.remainTime=(TextView) convertView.findViewById(R.id.remain_time);
			vh.rlSpeed=(RelativeLayout)convertView.findViewById(R.id.rl_speed);
			// The status view is the click target; onClick finds the record through the tag that
			// getView sets on it after the status switch.
			vh.tvStatus.setOnClickListener(this);
			convertView.setTag(vh);
			mConvertViews.put(url, convertView);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		//获取id
		String id = fileInfo.getFileName().split("\\.")[0];
		// The id is the file name up to its first dot, so "1024.zip" gives "1024". Without a
		// matching resource entry, the icon and name are not set.
		ResourceItem resourceItem = CommonData.resourceItemMap.get(id);

		// 文件名
		if (resourceItem!=null ){
			String imgUrl =resourceItem.getThumb();
            // 加载图片
            UtilPublic.getInstance().loadImagetest(mActivity, imgUrl, vh.ivIcon, downPhotoWide, downPhotoHigh);
            // 文件的名字
            vh.tvFileName.setText(resourceItem.getResourceName());
		}

		// 进度
		int max = (int) fileInfo.getFileSizeLong();
		int progress = (int) fileInfo.getDownloadedSizeLong();
		double ratio = max / (double) Integer.MAX_VALUE;
		if (ratio > 1) {
			max = Integer.MAX_VALUE;
			progress /= ratio;
		}
		vh.pbProgress.setMax(max);
		vh.pbProgress.setProgress(progress);

		// 文件总大小
		double mSize = fileInfo.getFileSizeLong() / 1024f / 1024f;
		// Bytes become megabytes rounded to two decimals: 1,000,000 bytes is 0.9537, times 100
		// rounds to 95, which gives "0.95M".
		String strSize = Math.round(mSize * 100) / 100f + "M";
	    vh.tvTotalSize.setText(strSize);

		// 状态
		switch (fileInfo.getStatus()) {
			case Status.DOWNLOAD_STATUS_UNKNOWN:{
				// 未知状态
                T.log("DownloadFileListAdapter 未知状态");
                break;
            }
			case Status.DOWNLOAD_STATUS_WAITING:{
				// 等待中
                T.log("DownloadFileListAdapter 等待中");
                vh.tvStatus.setText(R.string.waiting);
                // 将速度控件隐藏
                vh.rlSpeed.setVisibility(View.INVISIBLE);
                break;
            }
			case Status.DOWNLOAD_STATUS_PREPARING:{
				// 准备中
                T.log("DownloadFileListAdapter 准备中");
                vh.tvStatus.setText(T.getStringById(R.string.loading));
                // 将速度控件隐藏
                vh.rlSpeed.setVisibility(View.INVISIBLE);
                break;
            }
			case Status.DOWNLOAD_STATUS_PREPARED:{
				// 准备好
                T.log("DownloadFileListAdapter 准备好");
                break;
            }
			case Status.DOWNLOAD_STATUS_DOWNLOADING:{
				// 正在下载
                T.log("DownloadFileListAdapter 正在下载中");
                vh.tvStatus.setText(R.string.is_down);
                // 显示速度控件
                vh.rlSpeed.setVisibility(View.VISIBLE);
                break;

            }
			case Status.DOWNLOAD_STATUS_COMPLETED:{
				// 下载完成
				vh.rlSpeed.setVisibility(View.INVISIBLE);
				String filePath = fileInfo.getFileName();

				//获取到有效名称
				String fileName=filePath.substring(0,filePath.lastIndexOf("."));

				// fileName drops only the last extension. A name already in the local resources
				// list is shown as decompressing; otherwise binding a completed row starts the
				// unpack itself, so this does not depend on the completed callback.
				if (XmFileUtil.getLocalResourcesList().contains(fileName)){
					vh.tvStatus.setText(R.string.under_decompression);
				}else {
					unZip(fileInfo);
					vh.tvStatus.setText(R.string.ready_unpack);
				}
               break;
            }
			case Status.DOWNLOAD_STATUS_PAUSED:{
				// 暂停状态
                T.log("DownloadFileListAdapter 暂停状态");
                vh.tvStatus.setText(T.getStringById(R.string.pause));
                // 将速度设置为0
                vh.downSpeed.setText("0.00K/s");
                break;
            }
			case Status.DOWNLOAD_STATUS_ERROR:{
				// 错误
                T.log("DownloadFileListAdapter 错误");
                break;

            }
			case Status.DOWNLOAD_STATUS_FILE_NOT_EXIST:{
				// 下载的文件不存在
                T.log("DownloadFileListAdapter 下载的文件不存在");
				vh.rlSpeed.setVisibility(View.INVISIBLE);
                break;
            }
			case Status.DOWNLOAD_STATUS_RETRYING:{
				// 重试
                T.log("DownloadFileListAdapter 重新尝试");
                vh.tvStatus.setText(R.string.retry);
                // 将速度控件隐藏
                vh.rlSpeed.setVisibility(View.INVISIBLE);
                break;
            }

		}
		// 记录数据
		vh.tvStatus.setTag(fileInfo);
		return convertView;
	}

	/**
	 * Adds a record only if it is non-null, not equal to a listed entry and shares no URL with
	 * one. It returns true only when it added the record, after notifying. The URL is the identity
	 * here, matching the mConvertViews keys.
	 */
	private boolean addNewDownloadFileInfo(DownloadFileInfo fileInfo) {
		// 是否是新的文件
		if (fileInfo != null && !mDownloadFileInfoList.contains(fileInfo)) {
			boolean isExist = false;
			for (DownloadFileInfo downloadFileInfo : mDownloadFileInfoList) {
				if (downloadFileInfo != null && downloadFileInfo.getUrl().equals(fileInfo.getUrl())) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				mDownloadFileInfoList.add(fileInfo);
				notifyDataSetChanged();

				return true;
			}
		}
		return false;
	}

	/**
	 * A new record is appended and shown. A known URL with a cached row is only logged, and a
	 * known URL without a row reloads the list.
	 */
	@Override
	public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		if (addNewDownloadFileInfo(downloadFileInfo)) {
			notifyDataSetChanged();
		} else {
			String url = downloadFileInfo.getUrl();
			View convertView = mConvertViews.get(url);
			if (convertView != null) {
				Log.d(TAG, "onFileDownloadStatusWaiting url：" + url + "，status(正常应该是1)：" + downloadFileInfo.getStatus());
			} else {
				updateShow();
			}
		}
	}



	/**
	 * Writes the retry count into the remaining-time view, so retryTimes 2 shows the retrying text
	 * followed by "(2)". With no cached row, the list is reloaded.
	 */
	@Override
	public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
		if (downloadFileInfo == null) {
			return;
		}

		String url = downloadFileInfo.getUrl();

		// 普通的文件
		View convertView = mConvertViews.get(url);
		if (convertView != null) {
			TextView tv_download_retry_times = (TextView) convertView.findViewById(R.id.remain_time);

			tv_download_retry_times.setText(convertView.getContext().getString(R.string.main__retrying_connect_resource) + "("
					+ retryTimes + ")");
			Log.d(TAG, "onFileDownloadStatusRetrying url：" + url + "，status(正常应该是9)：" + downloadFileInfo.getStatus());
		} else {
			updateShow();
		}


	}

	/**
	 * A cached row is left unchanged; only a URL with no row triggers a reload.
	 */
	@Override
	public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}

		String url = downloadFileInfo.getUrl();

		// 普通的文件
		View convertView = mConvertViews.get(url);
		if (convertView != null) {

		} else {
			updateShow();
		}
	}

	/**
	 * The total size is refreshed here with the same megabyte rounding as getView.
	 */
	@Override
	public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();

		// 普通的文件
		View convertView = mConvertViews.get(url);
		if (convertView != null) {
			ViewHolder vh = (ViewHolder) convertView.getTag();

			double mSize = downloadFileInfo.getFileSizeLong() / 1024f / 1024f;
			String strSize = Math.round(mSize * 100) / 100f + "M";
			vh.tvTotalSize.setText(strSize);
		} else {
			updateShow();
		}
	}

	/**
	 * Progress, speed and remaining time are written straight into the cached row without a full
	 * rebind; the progress bar's max stays as getView last set it. With no cached row it only
	 * notifies, so getView builds one.
	 */
	@Override
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
		if (downloadFileInfo == null) {
			return;
		}

		String url = downloadFileInfo.getUrl();

		// 普通的文件
		View convertView = mConvertViews.get(url);
		if (convertView != null) {
			ViewHolder vh = (ViewHolder) convertView.getTag();

			int max = (int) downloadFileInfo.getFileSizeLong();
			int progress = (int) downloadFileInfo.getDownloadedSizeLong();
			double ratio = max / (double) Integer.MAX_VALUE;
			if (ratio > 1) {
				progress /= ratio;
			}
			vh.pbProgress.setProgress(progress);

			// Speed is rounded to two decimals: 123.456 becomes 12346, divided by 100 is 123.46,
			// shown as "123.46KB/s".
			String strSpeed = (float) Math.round(downloadSpeed * 100) / 100 + "KB/s";
			vh.downSpeed.setText(strSpeed);
            // A negative remaining time is shown as zero.
            if (remainingTime < 0) {
                remainingTime = 0;
            }
			// 设置剩余时间
			vh.remainTime.setText(TimeUtil.seconds2HH_mm_ss(remainingTime));
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * A full rebind makes getView set the pause text and zero speed.
	 */
	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		notifyDataSetChanged();
	}

	/**
	 * Unpacking starts here only for a URL that already has a cached row and whose record reports
	 * completed status. The list is notified in every case, and that rebind can also start the
	 * unpack through getView's completed branch.
	 */
	@Override
	public void onFileDownloadStatusCompleted(final DownloadFileInfo downloadFileInfo) {
		if (downloadFileInfo == null) {
			return;
		}
		String url = downloadFileInfo.getUrl();

		if (mConvertViews.get(url) != null) {
			// 下载完成后解压
			if (downloadFileInfo.getStatus() == Status.DOWNLOAD_STATUS_COMPLETED){
			    T.log("GGGGG开始解压");
                unZip(downloadFileInfo);
            }
           notifyDataSetChanged();
        }
		notifyDataSetChanged();
	}

	/**
	 * The toast text is a generic download-error text plus one reason-specific text for each
	 * recognised fail type. An unknown type or a null reason shows the generic text alone.
	 */
	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
		String ErrorTip = mActivity.getString(R.string.main__download_error);

		if (failReason != null) {
			if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failReason.getType())) {
				ErrorTip += mActivity.getString(R.string.main__check_network);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failReason.getType())) {
				ErrorTip += mActivity.getString(R.string.main__url_illegal);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failReason.getType())) {
				ErrorTip += mActivity.getString(R.string.main__network_timeout);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failReason.getType())) {
				ErrorTip += mActivity.getString(R.string.main__storage_space_is_full);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_CAN_NOT_WRITE.equals(failReason.getType())) {
				ErrorTip += mActivity.getString(R.string.main__storage_space_can_not_write);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_FILE_NOT_DETECT.equals(failReason.getType())) {
				ErrorTip += mActivity.getString(R.string.main__file_not_detect);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_BAD_HTTP_RESPONSE_CODE.equals(failReason.getType())) {
				ErrorTip += mActivity.getString(R.string.main__http_bad_response_code);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failReason.getType())) {
				// 服务端文件不存在
				ErrorTip += mActivity.getString(R.string.main__http_file_not_exist);
			} else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_SAVE_FILE_NOT_EXIST.equals(failReason.getType())) {
				// 文件不存在
				ErrorTip += mActivity.getString(R.string.main__save_file_not_exist);
			}
		}
		// The toast is shown before the null check, so a failure without a record still shows it.
		T.showShort(ErrorTip);

		if (downloadFileInfo == null) {
			return;
		}

		String downloadUrl = downloadFileInfo.getUrl();
		// 普通的文件
		View convertView = mConvertViews.get(downloadUrl);
	}

	/**
	 * Unpacks on a new thread into the scenic-data folder named by the first-dot id, for example
	 * ".../1024/". When unpacking reports back, the download record is deleted whatever the
	 * result. A file already being unpacked, from a bind or the completed callback, is not
	 * unpacked again until its record is deleted.
	 */
	private void unZip(final DownloadFileInfo downloadFileInfo) {
		if (!mUnZipUrls.add(downloadFileInfo.getUrl())) {
			return;
		}
        new Thread(new Runnable() {
            @Override
            public void run() {
				XmFileUtil.unPack(downloadFileInfo.getFilePath(),
                        ConstantUtil.getScenicData() + "/" + downloadFileInfo.getFileName().split("\\.")[0] + "/",
						new XmFileUtil.ZipFinish() {
							@Override
							public void getResult(Boolean result) {
								T.log("GGGGG完成解压");
								deleteFile(downloadFileInfo.getUrl());
							}
						});
            }
        }).start();

    }

	/**
	 * 删除文件
	 * @param url
	 */
	public void deleteFile(String url) {
        T.log("GGGGG删除开始");
        FileDownloader.delete(url, true, new OnDeleteDownloadFileListener() {
			@Override
			public void onDeleteDownloadFilePrepared(DownloadFileInfo path) {
				updateShow();
			}

			@Override
			public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
                T.log("GGGGG删除回调");
				// Removing the URL here lets a later download of the same URL be unpacked again.
				mUnZipUrls.remove(downloadFileInfo.getUrl());
				// 更新View
				updateShow();
				// 刷新View
				DownFileActivity activity=(DownFileActivity)mActivity;
				DownloadedResourceAdapter downloaded=activity.getLoadDownFragment().downloaded;
				downloaded.resetList();
                downloaded.notifyDataSetChanged();
                T.log("GGGGG删除完成");
            }

			@Override
			public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, OnDeleteDownloadFileListener.DeleteDownloadFileFailReason failReason) {
				updateShow();
			}
		});

	}

	/**
	 * Acts on the status the record had when last bound. Downloading pauses, paused resumes, and a
	 * missing file asks before restarting; any other status does nothing. The cast to Button
	 * requires tv_status to be a Button in the row layout.
	 */
	@Override
	public void onClick(View view) {
		final DownloadFileInfo fileInfo;
		T.log("点击测试");
		if (view.getTag() instanceof DownloadFileInfo) {
			fileInfo = (DownloadFileInfo) view.getTag();
		} else {
			return;
		}
		final Button btn = (Button) view;
		T.log("点击: " + fileInfo.getUrl());
		switch (fileInfo.getStatus()) {
			case Status.DOWNLOAD_STATUS_DOWNLOADING:
				// 正在下载，暂停下载

				T.log("正在下载，暂停暂停 " + fileInfo.getUrl());
				// The button text changes at once, before FileDownloader reports the new status;
				// updateShow then rebinds from the reloaded list.
				btn.setText(mActivity.getResources().getString(R.string.down));
				// 暂定指定的url，是再次点击继续下载的前提
				FileDownloader.pause(fileInfo.getUrl());
				updateShow();
				break;
			case Status.DOWNLOAD_STATUS_PAUSED:{
				// 暂停下载，开始下载
                T.log("DownloadFileListAdapter 开始下载");
                btn.setText(mActivity.getResources().getString(R.string.pause));
                // 调用继续下载方法
                FileDownloader.start(fileInfo.getUrl());
                updateShow();
                break;
            }
			// reStart runs only from the dialog's positive button. updateShow runs as soon as the
			// dialog is shown, before any choice is made.
			case Status.DOWNLOAD_STATUS_FILE_NOT_EXIST:{
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.file_not_exit).setNegativeButton(T.getStringById(R.string.cancel), null);
				// 设置按钮文字
				builder.setPositiveButton(T.getStringById(R.string.down), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 重新开始
						FileDownloader.reStart(fileInfo.getUrl());
						// 设置为暂停
						btn.setText(mActivity.getResources().getString(R.string.pause));
					}
				});
				builder.show();
				updateShow();
				break;
            }
		}
	}

	/**
	 * Holds a row's child views and is stored as the row view's tag, so callbacks can reach them
	 * from rows cached in mConvertViews.
	 */
	public class ViewHolder {
		public TextView tvStatus;
		private ImageView ivIcon;
		private TextView tvFileName;
		private ProgressBar pbProgress;
		private TextView tvTotalSize;
        private TextView downSpeed;
        //剩余时间
		private TextView remainTime;
		//速度控件的relativelayout
		private RelativeLayout rlSpeed;
    }
}
