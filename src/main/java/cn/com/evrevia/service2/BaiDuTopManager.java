package cn.com.evrevia.service2;

import cn.com.evrevia.httpitf.BaiDuTopListReq;
import cn.com.evrevia.model.BaiDuTopModel;
import cn.com.evrevia.util.DateUtil;
import cn.com.evrevia.util.EmptyUtils;
import cn.com.evrevia.util.Logger2;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 百度热搜榜: fetched with BaiDuTopListReq, kept in memory for a while, handed out a page at a
 * time. Words the user opened are remembered so their "new" mark goes away.
 */
public class BaiDuTopManager {
	/** 榜单缓存时间 */
	private static final long CACHE_TIME = 10 * 60 * 1000;

	private static BaiDuTopManager instance;

	private BaiDuTopModel topModel;
	private long loadTime = 0;
	private int position = 0;
	private Set<String> keywords;

	public interface TopListListener {
		void onTopListLoaded();
	}

	/** Same callback, used where the result is only prefetched. */
	public interface TopListCallback extends TopListListener {
	}

	private BaiDuTopManager() {
		keywords = new HashSet<String>();
	}

	public static BaiDuTopManager getInstance() {
		if (instance == null) {
			instance = new BaiDuTopManager();
		}
		return instance;
	}

	/**
	 * Calls back at once while the last list is fresh, else after a new list arrived.
	 * A null listener only prefetches.
	 */
	public void fetchTopList(final TopListListener listener) {
		if (topModel != null && DateUtil.currentTimeMillis() - loadTime < CACHE_TIME) {
			if (listener != null) {
				listener.onTopListLoaded();
			}
			return;
		}
		BaiDuTopListReq req = new BaiDuTopListReq("1");
		new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://top.news.example/buzz", req.toRequestParams(), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					BaiDuTopModel model = JSON.parseObject(responseInfo.result, BaiDuTopModel.class);
					model.accessDataList();
					for (int i = 0; i < model.dataList.size(); i++) {
						model.dataList.get(i).topIndex = i;
					}
					topModel = model;
					loadTime = DateUtil.currentTimeMillis();
					position = 0;
				} catch (Exception e) {
					Logger2.getInstance().debug("fetchTopList parse failed:" + e);
					return;
				}
				if (listener != null) {
					listener.onTopListLoaded();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Logger2.getInstance().debug("fetchTopList onFailure:" + msg);
			}
		});
	}

	public void resetPosition() {
		position = 0;
	}

	/**
	 * The next count words of the list, from where the last call stopped, wrapping at the end.
	 */
	public List<BaiDuTopModel.BaiDuTopBean> takeTopItems(int count) {
		List<BaiDuTopModel.BaiDuTopBean> items = new ArrayList<BaiDuTopModel.BaiDuTopBean>();
		if (topModel == null || EmptyUtils.isEmpty(topModel.dataList)) {
			return items;
		}
		List<BaiDuTopModel.BaiDuTopBean> list = topModel.dataList;
		for (int i = 0; i < count && i < list.size(); i++) {
			if (position >= list.size()) {
				position = 0;
			}
			items.add(list.get(position++));
		}
		return items;
	}

	/**
	 * 榜单更新时间
	 */
	public String getDisplayText() {
		return topModel == null || topModel.updatetime == null ? "" : topModel.updatetime;
	}

	public void addKeyword(String word) {
		keywords.add(word);
	}

	public boolean containsKeyword(String word) {
		return keywords.contains(word);
	}
}
