package listener;

import api.RefreshLayout;

/** Told when a refresh layout's content has been scrolled to its end and more should be loaded. */
public interface OnLoadMoreListener {
  void onLoadMore(RefreshLayout refreshLayout);
}
