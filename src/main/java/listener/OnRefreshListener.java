package listener;

import api.RefreshLayout;

/** Told when the user pulls a refresh layout down to refresh. */
public interface OnRefreshListener {
  void onRefresh(RefreshLayout refreshLayout);
}
