/*
 * Shows the task tab as a list of two fixed tasks, daily sign-in and the gold page, built once in
 * onCreateView and handed to a TaskListAdapter. Each onResume re-checks the sign-in task against a
 * stored date, so the row reflects a sign-in saved while the fragment was paused.
 */
package cn.com.evrevia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.evrevia.R;
import cn.com.evrevia.TaskGoldActivity;
import cn.com.evrevia.TaskSignInActivity;
import cn.com.evrevia.adapter.TaskListAdapter;
import cn.com.evrevia.model.TaskModel;
import cn.com.evrevia.util.AppUtils;
import cn.com.evrevia.util.PrefsUtil2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class HomeTabTaskListFragment extends ChildBaseFragment {

	private ListView mListView;
	private TaskListAdapter mTaskAdapter;
	private List<TaskModel> mTaskModels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_hometab_tasklist, null);
		initBaseWidget(view);

		mListView = (ListView) view.findViewById(R.id.activity_tasklist_listview);

		mTaskModels = new ArrayList<TaskModel>();
		List<String> setp1List = new ArrayList<String>();
		setp1List.add("点击去签到");
		setp1List.add("在签到页面完成签到");
		setp1List.add("完成签到，获得金币");
		// updateView finds this entry by its title string, so the title here and the one compared
		// there must stay identical.
		mTaskModels.add(new TaskModel(0, "签到", "奖励1-3个金币", "去签到", R.drawable.tasklist_signin_icon, false, TaskSignInActivity.class, setp1List));

		// The gold entry has no subtitle, button text or steps, and -1 in place of an icon
		// resource.
		mTaskModels.add(new TaskModel(1, "我的金币", null, null, -1, false, TaskGoldActivity.class, null));

		mTaskAdapter = new TaskListAdapter(getActivity());
		mTaskAdapter.setData(mTaskModels);
		mListView.setAdapter(mTaskAdapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHeaderTitle(R.string.task);
		setHeaderMenu(0, R.string.gold, getResources().getColor(R.color.white));

		showToolBar(3);
	}

	@Override
	protected void menuOnClick(View v) {
		// Opens the gold page with an empty extras array.
		AppUtils.startActivityWithData(getActivity(), TaskGoldActivity.class, new Serializable[] {});
	}

	private void updateView() {
		// Today's date is compared as text with the stored value; a missing stored value fails
		// equals and leaves the task not done.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new Date());
		String lastSignTime = PrefsUtil2.getString2("last_sign_time");
		Iterator<TaskModel> mIterator = mTaskModels.iterator();
		while (mIterator.hasNext()) {
			TaskModel model = mIterator.next();
			if (model.title.equals("签到")) {
				if (date.equals(lastSignTime)) {
					model.done = true;
					model.buttonStr = "已签到";
				} else {
					model.done = false;
					model.buttonStr = "去签到";
				}
			}
		}
		mTaskAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so mTaskModels and mTaskAdapter are already set here.
		updateView();
	}

}
