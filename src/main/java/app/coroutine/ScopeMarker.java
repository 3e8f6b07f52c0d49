package app.coroutine;

import app.text.SourcedItem;

/**
 * 继承 SourcedItem 的标记接口。
 */
public interface ScopeMarker extends SourcedItem {
    // no custom members
}
