/*
 * Runs a shared photo flow. showPicker prepares a temp cache directory and a timestamped output
 * file, then shows a menu that starts a camera capture (request 1) or gallery pick (request 2).
 * The host activity must forward onActivityResult here. With a CropOption set, the picked path is
 * cropped into a new file (request 3); otherwise it goes straight to the callback.
 */
package in.srain.cube.views.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.evrevia.R;
import cn.com.evrevia.popmenu.EGListPopMenu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class PhotoPicker {

	/**
	 * Created lazily, so all callers share one picker and its state.
	 */
	private static PhotoPicker instance;

	private static String tmpDirName = "cube-tmp-photo";

	private Activity activity;
	private File outputFile;
	private PhotoCallback handler;
	private File cacheDir;

	private CropOption cropOption;

	private PhotoPicker() {
		// private constructor
	}

	public static PhotoPicker getInstance() {
		if (instance == null) {
			instance = new PhotoPicker();
		}
		return instance;
	}

	public void setCropOption(CropOption option) {
		cropOption = option;
	}

	public void setResultHandler(PhotoCallback ph) {
		handler = ph;
	}

	public void showPicker(final Activity activity) {
		// The size argument is 30 MB, 31457280 bytes.
		CacheDirectory.CacheInfo cacheInfo = CacheDirectory.getDirectory(activity, tmpDirName, 30L * 1024 * 1024);

		File cacheDir = cacheInfo.dir;
		try {
			// A failure here is only printed; the check below decides whether to continue.
			FileUtil.prepareDir(cacheDir);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// When the directory cannot be created, a toast shows and no menu opens.
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			Toast.makeText(activity, R.string.cube_photo_can_not_use_camera, Toast.LENGTH_SHORT).show();
			return;
		}
		// Java deletes a directory on exit only if it is empty.
		cacheDir.deleteOnExit();

		this.cacheDir = cacheDir;
		this.activity = activity;

		// The camera writes to this file, e.g. 123456789.jpg.
		outputFile = new File(cacheDir.getAbsolutePath(), Long.toString(System.nanoTime()) + ".jpg");

		List<EGListPopMenu.SimpleItem> pops = new ArrayList<EGListPopMenu.SimpleItem>();
		pops.add(new EGListPopMenu.SimpleItem(0, "拍照", false));
		pops.add(new EGListPopMenu.SimpleItem(0, "从图库中选择照片", false));

		new EGListPopMenu(this.activity).setItems(pops).setTitle("头像").setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order the items were added.
				switch (position) {
					case 0:
						// request code 1: camera capture
						PhotoIntents.takePhoto(activity, outputFile, 1);
						break;
					case 1:
						// request code 2: pick from gallery
						PhotoIntents.pickPhoto(activity, 2);
						break;
					default:
						break;
				}
			}
		}).show();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results produce no callback.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		if (requestCode == 1) {
			String imgPath = outputFile.getPath();
			if (!startCrop(imgPath)) {
				notifyResult(requestCode, imgPath);
			}
		} else if (requestCode == 2) {
			// Gallery results without an Intent are dropped.
			if (data == null) {
				return;
			}
			Uri imgUri = data.getData();
			// startCrop throws RuntimeException if this path is null or empty.
			String imgPath = PhotoIntents.getPathFromUri(activity, imgUri);
			if (!startCrop(imgPath)) {
				notifyResult(requestCode, imgPath);
			}
		} else if (requestCode == 3) {
			// crop result
			String imgPath = outputFile.getPath();
			notifyResult(requestCode, imgPath);
		}

	}

	private void notifyResult(int requestCode, String imgPath) {
		if (handler != null) {
			handler.onResult(requestCode, imgPath);
		}
	}

	/**
	 * Returns false without a CropOption, so the caller reports the uncropped path.
	 */
	private boolean startCrop(String imgPath) {
		if (TextUtils.isEmpty(imgPath)) {
			throw new RuntimeException();
		}

		if (cropOption == null) {
			return false;
		}

		File f = new File(imgPath);

		// Replaces outputFile, so the request-3 result reads the cropped file.
		outputFile = new File(cacheDir.getAbsolutePath(), Long.toString(System.nanoTime()) + "_cropped.jpg");

		PhotoIntents.crop(activity, f, outputFile, cropOption, 3);
		return true;
	}

}
