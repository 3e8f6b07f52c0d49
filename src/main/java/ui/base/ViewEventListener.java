/*
 * Callback that receives a view, an event name and arbitrary data when that view reports an event.
 */
package ui.base;

import android.view.View;

public interface ViewEventListener
{
	void onViewEvent(View view, String name, Object data);
}
