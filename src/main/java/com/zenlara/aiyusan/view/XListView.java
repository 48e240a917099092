/*
 * Adds pull-to-refresh and load-more to a ListView using raw touch distances. A hidden header row
 * shows while a refresh runs, and a footer row starts a load when tapped. The listener does the
 * work, and the caller ends each state with stopRefresh or stopLoadMore.
 */
package com.zenlara.aiyusan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView
 */
public class XListView extends ListView {
	/** 下拉多少像素触发刷新 */
	private static final int PULL_DISTANCE = 120;
	private IXListViewListener listener;
	private boolean pullRefresh = true, pullLoad = false, loading = false;
	/** 按下时的 y 坐标 */
	private float downY = -1;
	private final TextView header, footer;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = hint(context, "正在刷新...");
		header.setVisibility(View.GONE);
		// Added as a non-selectable first row, so getFirstVisiblePosition() is 0 only when the
		// list is scrolled to its very top.
		addHeaderView(header, null, false);
		footer = hint(context, "查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	private static TextView hint(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 30, 0, 30);
		tv.setText(text);
		return tv;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		// pullLoad tracks whether the footer is attached, so repeated calls do not add or remove
		// it twice.
		if (enable && !pullLoad) {
			addFooterView(footer);
		} else if (!enable && pullLoad) {
			removeFooterView(footer);
		}
		pullLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	/** 停止刷新 */
	public void stopRefresh() {
		header.setVisibility(View.GONE);
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
		loading = false;
		footer.setText("查看更多");
	}

	private void startLoadMore() {
		// loading blocks repeated load requests until stopLoadMore clears it.
		if (pullLoad && !loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			// Only the distance from down to up counts: down at y 300 and up at y 450 is 150 px,
			// above 120, so a refresh starts. A downY of -1 marks a gesture whose down event was
			// not seen.
			if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getRawY() - downY > PULL_DISTANCE) {
				if (pullRefresh && listener != null) {
					header.setVisibility(View.VISIBLE);
					listener.onRefresh();
				}
			} else if (downY - ev.getRawY() > PULL_DISTANCE && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			downY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
