/*
 * Common base for fragments that caches the host activity and forwards progress-bar and toast
 * requests to it. Progress calls reach the host only when it is a BaseActivity and are silently
 * dropped otherwise. onKeyUp returns false, so key events stay unhandled unless a subclass
 * overrides it.
 */
package cn.com.evrevia.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.Toast;

import cn.com.evrevia.BaseActivity;
import cn.com.evrevia.callback.KeyUpListener;

public abstract class BaseFragment extends Fragment implements KeyUpListener {
	protected Activity mActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mActivity is null until onCreate has run.
		mActivity = getActivity();
	}

	protected void showProgressBar(String str) {
		// A host that is not a BaseActivity, or no host at all, makes this a no-op.
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).showProgressBar(str);
		}
	}

	protected void dismissProgressBar() {
		if (getActivity() != null && getActivity() instanceof BaseActivity) {
			((BaseActivity) getActivity()).dismissProgressBar();
		}
	}

	protected void showToast(String str) {
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
	protected void showToast(int res) {
		Toast.makeText(getActivity(), res, Toast.LENGTH_SHORT).show();
	}


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}
}
