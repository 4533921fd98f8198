/*
 * Process-wide in-memory store for news: lists keyed by cid, article details keyed by article id,
 * comment counts, per-cid update times, today's topics, read ids, and an ordered key list walked
 * with an index cursor. Only isNewsRead and markNewsRead persist anything, through PrefsUtil2 with
 * the article id as the preference key.
 */
package cn.com.evrevia.service2;

import cn.com.evrevia.model.NewsDetailModel;
import cn.com.evrevia.model.http.NewsModel;
import cn.com.evrevia.model.http.NewsModel.NewsBean;
import cn.com.evrevia.util.PrefsUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 内存缓存
 */
public class NewsCache {
	private static NewsCache instance;
	/**
	 * 当前索引key集
	 */
	private List<String> keys;

	private int index = 0;
	/**
	 * 已读的Article的id
	 */
	private List<String> readIds;
	/**
	 * 当日头条
	 */
	private List<NewsModel.NewsBean> todayTopicList;
	/**
	 * key代表cid
	 */
	private Map<String, List<NewsBean>> newsListMap;
	/**
	 * key代表Article的id
	 */
	private Map<String, NewsDetailModel> detailMap;

	/**
	 * 评论数量集<BR>
	 * key代表评论id
	 */
	private Map<Long, Integer> commentCounts;

	/**
	 * 上次更新时间
	 */
	public Map<String, Long> updateTimes;


	private NewsCache() {
		readIds = new ArrayList<String>();
		newsListMap = new HashMap<String, List<NewsBean>>();
		detailMap = new HashMap<String, NewsDetailModel>();
		commentCounts = new HashMap<Long, Integer>();
		updateTimes = new HashMap<String, Long>();
		keys = new ArrayList<String>();
		todayTopicList=new ArrayList<NewsModel.NewsBean>();
	}

	public static NewsCache getInstance() {
		if (instance == null) {
			instance = new NewsCache();
		}
		return instance;
	}

	/**
	 * Read state lives only in memory; contains is a linear scan, and duplicates are skipped.
	 */
	public void markRead(String id) {
		if (!isRead(id)) {
			readIds.add(id);
		}
	}

	public boolean isRead(String id) {
		return readIds.contains(id);
	}

	/**
	 * Keeps insertion order and ignores duplicates, so positions already walked by index stay put
	 * as keys are added.
	 */
	public void addKey(String key) {
		if (!keys.contains(key)) {
			keys.add(key);
		}
	}

	public String currentKey() {
		String result=null;
		// nextKey and previousKey move index without bounds checks; an out-of-range index throws
		// here, the exception is swallowed and null is returned, e.g. previousKey at 0 gives -1
		// and null.
		try {
			result = keys.get(index);
		} catch (Exception e) {
		}
		return result;
	}

	
	public boolean isLastKey(){
		// For an empty list size()-1 is -1, so this is false there.
		return index==keys.size()-1;
	}

	public boolean hasKeys() {
		return !keys.isEmpty();
	}

	public void clearKeys() {
		keys.clear();
		resetIndex();
	}

	public void nextKey() {
		index++;
	}

	public void previousKey() {
		index--;
	}

	public void resetIndex() {
		index = 0;
	}

	public void putNewsList(String cid, List<NewsBean> list) {
		newsListMap.put(cid, list);
	}

	public List<NewsBean> getNewsList(String cid) {
		return newsListMap.get(cid);
	}

	public void putDetail(String aid, NewsDetailModel model) {
		detailMap.put(aid, model);
	}

	public NewsDetailModel getDetail(String aid) {
		return detailMap.get(aid);
	}
	
	public boolean isNewsRead(String aid) {
		return PrefsUtil2.getBoolean2(aid, false);
	}
	
	public void markNewsRead(String aid) {
		PrefsUtil2.putBoolean(aid, true);
	}
	
	/**
	 * Tells a stored count, including 0, apart from no entry, which getCommentCount also reports
	 * as 0.
	 */
	public boolean hasCommentCount(long commentId) {
		Integer count = commentCounts.get(commentId);
		return count != null;
	}
	
	public void putCommentCount(long commentId, int count) {
		commentCounts.put(commentId, count);
	}

	public int getCommentCount(long commentId) {
		Integer count = commentCounts.get(commentId);
		return count == null ? 0 : count;
	}

	public long getUpdateTime(String cid) {
		Long time = updateTimes.get(cid);
		return time == null ? 0 : time;
	}

	public void putUpdateTime(String cid, long time) {
		updateTimes.put(cid, time);
	}


	public List<NewsModel.NewsBean> getTodayTopicList() {
		return todayTopicList;
	}

	public void setTodayTopicList(List<NewsModel.NewsBean> mTodayTopicList) {
		// Replaces the held list by reference, so addTodayTopics appends into whichever list was
		// set last.
		this.todayTopicList = mTodayTopicList;
	}
	
	public void addTodayTopics(List<NewsModel.NewsBean> mTodayTopicList) {
		this.todayTopicList.addAll(mTodayTopicList);
	}
}
