package com.ralterix.lib.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import api.RefreshLayout;
import listener.OnLoadMoreListener;

/**
 * Pull-to-refresh around one scrolling child (a RecyclerView or a NestedScrollView), with
 * load-more: when the child is scrolled to its end, the load-more listener is asked for the next
 * page. A refresh or load-more runs until finishRefresh / finishLoadMore (or
 * closeHeaderOrFooter) is called; no second load-more starts while one runs.
 */
public class SmartRefreshLayout extends SwipeRefreshLayout implements RefreshLayout {

  // (the simple name OnRefreshListener would be SwipeRefreshLayout's own nested interface here)
  private listener.OnRefreshListener onRefreshListener;
  private OnLoadMoreListener onLoadMoreListener;
  private boolean enableRefresh = true;
  private boolean enableLoadMore = true;
  private boolean loadingMore;
  private View hookedChild;

  public SmartRefreshLayout(Context context) {
    this(context, null);
  }

  public SmartRefreshLayout(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    super.setOnRefreshListener(() -> {
      if (onRefreshListener != null) {
        onRefreshListener.onRefresh(this);
      } else {
        setRefreshing(false);
      }
    });
  }

  public listener.OnRefreshListener getOnRefreshListener() {
    return onRefreshListener;
  }

  public void setOnRefreshListener(listener.OnRefreshListener listener) {
    onRefreshListener = listener;
  }

  public OnLoadMoreListener getOnLoadMoreListener() {
    return onLoadMoreListener;
  }

  public void setOnLoadMoreListener(OnLoadMoreListener listener) {
    onLoadMoreListener = listener;
  }

  public boolean isEnableRefresh() {
    return enableRefresh;
  }

  @Override
  public void setEnableRefresh(boolean enabled) {
    enableRefresh = enabled;
    // SwipeRefreshLayout takes no pull gesture while it is disabled
    setEnabled(enabled);
  }

  public boolean isEnableLoadMore() {
    return enableLoadMore;
  }

  @Override
  public void setEnableLoadMore(boolean enabled) {
    enableLoadMore = enabled;
  }

  public boolean isLoadingMore() {
    return loadingMore;
  }

  @Override
  public void finishRefresh() {
    setRefreshing(false);
  }

  @Override
  public void finishLoadMore() {
    loadingMore = false;
  }

  @Override
  public void closeHeaderOrFooter() {
    finishRefresh();
    finishLoadMore();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    hookScrollingChild();
  }

  /** Listens to the scrolling of the content child, once for each child. */
  private void hookScrollingChild() {
    View child = null;
    for (int i = 0; i < getChildCount(); i++) {
      View v = getChildAt(i);
      if (v instanceof RecyclerView || v instanceof NestedScrollView) {
        child = v;
        break;
      }
    }
    if (child == null || child == hookedChild) {
      return;
    }
    hookedChild = child;
    if (child instanceof RecyclerView) {
      ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
          if (dy > 0) {
            checkLoadMore(recyclerView);
          }
        }
      });
    } else {
      ((NestedScrollView) child).setOnScrollChangeListener(
          (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (scrollY > oldScrollY) {
              checkLoadMore(v);
            }
          });
    }
  }

  private void checkLoadMore(View content) {
    if (!enableLoadMore || loadingMore || onLoadMoreListener == null || isRefreshing()) {
      return;
    }
    if (!content.canScrollVertically(1)) {
      loadingMore = true;
      onLoadMoreListener.onLoadMore(this);
    }
  }
}
