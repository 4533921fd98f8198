/*
 * Checks the server for a newer build of this package and drives the whole update flow. That flow
 * covers the prompt dialog, the download with a progress dialog, a package-name and signature
 * check against the installed app, and the hand-off to the installer. The alert flag separates a
 * check the user asked for from a background one. With alert set, failures and "already latest"
 * are reported by toast, and a response whose updateType is 0 still prompts. Without it, those
 * cases stay silent.
 */
package cn.com.evrevia.service3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Toast;

import cn.com.evrevia.R;
import cn.com.evrevia.httpitf.BaseRsp;
import cn.com.evrevia.httpitf.ItfMsg;
import cn.com.evrevia.httpitf.VersionCheckMsg;
import cn.com.evrevia.httpitf.VersionCheckReq;
import cn.com.evrevia.httpitf.VersionCheckRsp;
import cn.com.evrevia.popmenu.EGConfirmPopMenu;
import cn.com.evrevia.popmenu.EGProgressPopMenu;
import cn.com.evrevia.service2.BitmapHelper;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.DeviceInfo;
import cn.com.evrevia.util.ToastUtil;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.Arrays;

public class VersionChecker {

    /**
     * Returns true only when the downloaded archive carries the same package name as this app and
     * a signature array equal to the installed one. Arrays.equals compares element by element in
     * order. An unreadable archive, an unsigned archive or a lookup failure all return false.
     */
    private static boolean matchesInstalledSignature(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0)
            return false;
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

	public void checkVersion(final Activity mActivity,final boolean alert){
        VersionCheckReq req=new VersionCheckReq(DeviceInfo.getAppPackageName());
        VersionCheckMsg msg=new VersionCheckMsg(mActivity, HttpRequest.HttpMethod.POST, "http://api.service.example/client/Handle",req);
        msg.commitAsync(new ItfMsg.OnItfListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFailure(int error, String msg) {
                                // Network or protocol failures are reported only when the user
                                // started the check.
                                if (alert)
                                    Toast.makeText(mActivity, R.string.update_version_failed, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(BaseRsp rsp, String s, boolean z) {
                                handleVersionResponse((VersionCheckRsp) rsp, s, z);
                            }

                            // updateType: 0 = no prompt unless requested, 2 = forced update
                            public void handleVersionResponse(final VersionCheckRsp respone, String rawString,
                                                              boolean userCached) {
                                // Processing continues when info is missing, the user asked, or
                                // updateType is non-zero. For example, a background check with
                                // updateType 0 shows nothing, while updateType 1 shows the dialog
                                // if the version is newer.
                                if(respone.info==null || alert || respone.info.updateType!=0) {
                                    if (respone.info != null) {
                                        // Only a strictly greater server versionCode prompts. An
                                        // equal or lower code counts as already current.
                                        if (respone.info.versionCode > DeviceInfo.getAppVersionCode()) {
                                            EGConfirmPopMenu popMenu = new EGConfirmPopMenu(mActivity);
                                            popMenu.setTitle("好好说新版本");
                                            popMenu.setContent(respone.info.explain);
                                            popMenu.setLeftButtonText("立即更新");
                                            // For updateType 2 the dialog keeps a single button
                                            // and cannot be cancelled, so the only way forward is
                                            // updating.
                                            if (respone.info.updateType != 2)
                                                popMenu.setRightButtonText("下次再说");
                                            else {
                                                popMenu.setSingleButton();
                                                popMenu.setCancelable(false);
                                            }
                                            popMenu.setLeftListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // The progress dialog is non-cancellable and scaled
                                                    // 0–100 to match the percentage computed in
                                                    // onLoading.
                                                    final EGProgressPopMenu progressPopMenu=new EGProgressPopMenu(mActivity);
                                                    progressPopMenu.setTitle("正在下载好好说");
                                                    progressPopMenu.setMax(100);
                                                    progressPopMenu.setMenuCancelable(false);
                                                    progressPopMenu.show();
                                                    HttpUtils httpUtils= BitmapHelper.getInstance().getCache();

                                                    // The APK always goes to the same name in the app's
                                                    // private files directory, so each download
                                                    // overwrites the previous one.
                                                    String savePath=new File(mActivity.getFilesDir(),"talker.apk").getAbsolutePath();
                                                    String url=respone.info.downloadUrl;
                                                    httpUtils.download(url,
                                                        savePath,
                                                        new RequestCallBack<File>() {
                                                            @Override
                                                            public void onLoading(long total, long current, boolean isUploading) {
                                                                // The multiplication happens on longs before the
                                                                // cast, so large files do not overflow. For example,
                                                                // 512 KB of 2048 KB gives 512*100/2048 = 25.
                                                                progressPopMenu.setProgress((int) (current*100/total));
                                                            }

                                                            @Override
                                                            public void onSuccess(ResponseInfo<File> responseInfo) {
                                                                progressPopMenu.dismiss();
                                                                // A file that fails the check is deleted and
                                                                // reported even during a background check, and the
                                                                // installer is never opened.
                                                                if (!matchesInstalledSignature(mActivity, responseInfo.result)) {
                                                                    responseInfo.result.delete();
                                                                    Toast.makeText(mActivity, R.string.update_version_failed, Toast.LENGTH_SHORT).show();
                                                                    return;
                                                                }
                                                                // chmod 644 gives other processes read access. The
                                                                // installer runs as a different process and must
                                                                // open the file from this private directory.
                                                                AppUtils.executeShellCommands(false, "chmod 644 "+responseInfo.result.getAbsolutePath());
                                                                AppUtils.installApkFile(mActivity,responseInfo.result);
                                                            }

                                                            @Override
                                                            public void onFailure(HttpException error, String message) {
                                                                progressPopMenu.dismiss();

                                                                // Download errors show the library's own message
                                                                // rather than a fixed string resource.
                                                                ToastUtil.showToast(mActivity,message);
                                                            }
                                                        });
                                                }
                                            }).show();
                                        } else {
                                            if (alert){
                                                Toast.makeText(mActivity, R.string.already_version_latest, Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    } else {
                                        // A response without info is treated as a failed check.
                                        if (alert)
                                            Toast.makeText(mActivity, R.string.update_version_failed, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
        );
	}
}
