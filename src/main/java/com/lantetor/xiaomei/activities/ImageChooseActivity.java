/*
 * Shows photos from the device camera folder in a paged grid and returns the chosen path or paths
 * to the caller with result code 2 under the "imageList" extra. Pages are read from the media
 * store on one worker thread, passed to imageHandler on the main thread and appended to the
 * adapter. Scrolling to the last item loads the next page until preload turns false. In single
 * mode the path picked in the preview screen is returned at once. A photo taken with the camera
 * app is returned directly when its file exists.
 */
package com.lantetor.xiaomei.activities;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantetor.xiaomei.R;
import com.lantetor.xiaomei.adapter.ImageChooseAdapter;
import com.lantetor.xiaomei.base.BaseActivity;
import com.lantetor.xiaomei.bean.PageDeal;
import com.lantetor.xiaomei.tools.ConstantUtil;
import com.lantetor.xiaomei.tools.Media.NativeImageLoader;
import com.lantetor.xiaomei.tools.T;
import com.lantetor.xiaomei.tools.XmFileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageChooseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	private Context context;

	/**
	 * Stays true while more pages may exist. Only the worker task sets it; onScrollStateChanged
	 * checks it before queueing another load.
	 */
	private boolean preload = true;
	private ImageChooseAdapter adapter;
	private boolean single;

	/**
	 * Holds the current cursor window: getFrom is the first row read and getTo - 1 the last.
	 * addOne moves it on after a load that checkNoMore does not flag as the end.
	 */
	private PageDeal pageDeal = new PageDeal(0, 18, 9);

	/**
	 * One thread runs the loads in turn, so queued page loads do not overlap and each sees the
	 * window the previous one left.
	 */
	private ExecutorService imageCursorThreadPool = Executors.newSingleThreadExecutor();

	private final byte REFRESH_ADAPTER = 1;
	/**
	 * Built on the thread that creates the activity, so handleMessage runs there. It takes each
	 * page's path list from msg.obj and appends it to the adapter.
	 */
	@SuppressLint("HandlerLeak")
	Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == REFRESH_ADAPTER) {
				@SuppressWarnings("unchecked")
				List<String> ids = (List<String>) msg.obj;
				adapter.addIds(ids);
				adapter.notifyDataSetChanged();
			}
		}
	};
	private final int PERMISSION_CAMERA = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_choose);
		context = this;
		initView();
		initData();
	}

	private void initView() {
		// The "single" extra, false when absent, picks one-image mode. The confirm button is then
		// hidden because a pick returns at once from onActivityResult.
		single = getIntent().getBooleanExtra("single", false);
		GridView gridView = (GridView) findViewById(R.id.gv_images);
		ImageView ivReturn = (ImageView) findViewById(R.id.iv_return);
		TextView tvDown = (TextView) findViewById(R.id.tv_down);
		if (gridView != null) {
			adapter = new ImageChooseAdapter(new ArrayList<String>(), this, gridView);
			if (single) {
				adapter.setSingle(true);
				tvDown.setVisibility(View.GONE);
			}
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
			gridView.setOnScrollListener(this);
		}
		registerBtn(ivReturn, tvDown);
	}

	private void initData() {
		getFromLocal();
	}

	/**
	 * Queues one page load. If preload is already false when the task runs, nothing is read or
	 * posted. The last page is still posted, so its rows reach the grid.
	 */
	@SuppressWarnings("WeakerAccess")
	public void getFromLocal() {
		imageCursorThreadPool.execute(new Runnable() {
			public void run() {
				if (preload) {
					List<String> paths = getRecentlyPhotoBitmap(context);
					if (pageDeal.checkNoMore(paths.size())) {
						preload = false;
					} else {
						pageDeal.addOne();
					}
					Message msg = Message.obtain();
					msg.what = REFRESH_ADAPTER;
					msg.obj = paths;
					imageHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Returns file paths, not bitmaps, of the camera folder's .jpg and .png files, newest first,
	 * limited to the pageDeal window. With getFrom 0 and getTo 18, rows 0 to 17 are read, or fewer
	 * if the cursor ends first. If getFrom is past the last row, moveToPosition fails and the list
	 * is empty.
	 */
	public List<String> getRecentlyPhotoBitmap(Context context) {
		List<String> list = new ArrayList<>();
		Uri ALBUM_URI = MediaStore.Files.getContentUri("external");
		Cursor c = context.getContentResolver().query(ALBUM_URI, new String[]{MediaStore.Files.FileColumns.DATA,
						MediaStore.Files.FileColumns.SIZE}, MediaStore.Files.FileColumns.DATA + " LIKE '%/DCIM/Camera/%.jpg' OR "
						+ MediaStore.Files.FileColumns.DATA + " LIKE '%/DCIM/Camera/%.png' ",
				null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
		if (c != null) {
			if (c.moveToPosition(pageDeal.getFrom())) {
				String file = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
				list.add(file);
				while (c.getPosition() < pageDeal.getTo() - 1 && c.moveToNext()) {
					file = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA));
					list.add(file);
				}
			}
			c.close();
		}
		return list;
	}

	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.iv_return:
				finish();
				break;
			case R.id.tv_down:
				// getSelectList gives the whole selection as one string. An empty one means
				// nothing is chosen, and the screen stays open.
				String path = adapter.getSelectList();
				if (!TextUtils.isEmpty(path)) {
					Intent intent = new Intent();
					intent.putExtra("imageList", path);
					setResult(2, intent);
					finish();
				} else {
					T.showShort(getString(R.string.no_image_choose));
				}
				break;
			case R.id.sll_camera:
				// Without camera permission the request is made, and takePhoto waits for
				// onRequestPermissionsResult with code PERMISSION_CAMERA.
				if (ContextCompat.checkSelfPermission(this, permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this, new String[]{permission.CAMERA}, PERMISSION_CAMERA);
				} else {
					takePhoto();
				}
				break;
			case R.id.iv_image:
				// Each thumbnail's tag holds its file path. The preview opens with request code 1,
				// and its answer is handled in onActivityResult.
				String imagePath = view.getTag().toString();
				if (TextUtils.isEmpty(imagePath)) {
					T.showShort(getString(R.string.no_image));
				} else {
					Intent intentPath = new Intent();
					intentPath.setClass(this, ImageViewSelectActivity.class);
					intentPath.putExtra("path", imagePath);
					startActivityForResult(intentPath, 1);
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
										   @NonNull int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_CAMERA: {
				// An empty grantResults array counts as denied.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takePhoto();
				} else {
					T.showShort(getString(R.string.root_failure));
				}
			}
			break;
			default:
				break;
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	final static int TAKE_PHOTO = 2;
	private String photoFilePath;

	/**
	 * Launches the camera app with EXTRA_OUTPUT set to a timestamp-named .jpg in the camera
	 * folder. The path is kept in photoFilePath because onActivityResult checks the file rather
	 * than the returned data.
	 */
	private void takePhoto() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		CharSequence fileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		XmFileUtil.checkFolder(ConstantUtil.getCameraFolder());
		File file = new File(ConstantUtil.getCameraFolder(), fileName.toString());
		photoFilePath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	static final int CHOOSE_CODE = 1;

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Loads the next page only when scrolling has stopped with the last item on screen and
		// preload still allows more.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
				if (preload) {
					getFromLocal();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onDestroy() {
		NativeImageLoader.getInstance().clearCache();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The preview's answer is recognised by result code CHOOSE_CODE, whatever the request
		// code.
		if (resultCode == CHOOSE_CODE) {
			String path = data.getStringExtra("path");
			if (single) {
				Intent intent = new Intent();
				intent.putExtra("imageList", path);
				setResult(2, intent);
				finish();
			} else {
				adapter.choosePath(path);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == TAKE_PHOTO) {
			// The result is returned only when a file exists at the saved path; otherwise the grid
			// stays open.
			File cameraFile = new File(photoFilePath);
			if (cameraFile.exists()) {
				Intent intent = new Intent();
				intent.putExtra("imageList", photoFilePath);
				setResult(2, intent);
				finish();
			}
		}
	}
}
