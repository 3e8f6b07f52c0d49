/*
 * Catches taps over the reader and tests whether a tap lands on a note decoration. On lift it
 * saves the raw screen point in the activity, then performClick switches the selection policy and
 * finds the view under the point. It turns the point into CSS pixels relative to that view and
 * runs a hit-test script through the navigator. The activity gets the result along with the view's
 * offset inside the content root. A cancel, or a missing navigator, root or target, resets the
 * selection touch instead.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.view.MotionEvent
import android.view.View
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.analytics.SelectionPolicy

class SelectionTouchView(
    val activity: ReadiumReaderActivity
) : View(activity) {

    /**
     * Returns true for every action so the view receives the whole gesture; only UP and CANCEL are
     * acted on.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // Raw values are screen coordinates, which match getLocationOnScreen below.
                activity.lastTouchX = event.rawX
                activity.lastTouchY = event.rawY
                performClick()
            }
            MotionEvent.ACTION_CANCEL -> {
                activity.resetSelectionTouch()
            }
        }
        return true
    }

    override fun performClick(): Boolean {
        super.performClick()
        // Set before the hit test, so it applies even when the tap then resets.
        activity.selectionController.setPolicy(SelectionPolicy.SELECTION_MENU)

        val activity = this.activity
        val touchX = activity.lastTouchX
        val touchY = activity.lastTouchY
        val fragment = activity.navigator
        val rootView = fragment?.contentView
        val findTargetView = activity.findTargetView(rootView, touchX, touchY)
        if (fragment == null || rootView == null || findTargetView == null) {
            activity.resetSelectionTouch()
        } else {
            val loc0 = IntArray(2)
            findTargetView.getLocationOnScreen(loc0)
            val loc1 = IntArray(2)
            rootView.getLocationOnScreen(loc1)
            val targetViewX = loc0[0]
            val targetViewY = loc0[1]
            // A zero or negative density falls back to 1 to avoid dividing by it.
            val density = activity.resources.displayMetrics.density.takeIf { it > 0 } ?: 1f
            // Screen pixels minus the target's screen origin, scaled to CSS pixels. Example: touch
            // x 540, target at x 40, density 2.5 gives 200.
            val cssX = (touchX - targetViewX) / density
            val cssY = (touchY - targetViewY) / density
            // The target's offset inside the content root in pixels, passed on so the activity can
            // place things relative to the root.
            val selectionBaseX = (loc0[0] - loc1[0]).toFloat()
            val selectionBaseY = (loc0[1] - loc1[1]).toFloat()
            // Decorations are scanned from last to first, so where they overlap the one later in
            // the DOM wins. Coordinates are returned in device pixels via devicePixelRatio, and an
            // empty string means no hit.
            val js = """
        (function(){
          var x = ${cssX}, y = ${cssY};
          var groups = ['wd-notes'];
          for (var gi = 0; gi < groups.length; gi++) {
            var g = document.querySelector('[data-group="' + groups[gi] + '"]');
            if (!g) continue;
            var decos = g.querySelectorAll('[data-style]');
            for (var di = decos.length - 1; di >= 0; di--) {
              var deco = decos[di];
              var boxes = deco.querySelectorAll('*');
              for (var bi = 0; bi < boxes.length; bi++) {
                var box = boxes[bi];
                var r = box.getBoundingClientRect();
                if (x >= r.left && x <= r.right && y >= r.top && y <= r.bottom) {
                  var dpr = window.devicePixelRatio || 1;
                  /* DOM 容器 id 是 r2-decoration-N-M 内部号，按它反查 NoteEntity 恒 miss；
                   * 业务 id 在模板逐行 box 上埋的 data-wd-id，优先回报它。 */
                  var wdId = box.getAttribute('data-wd-id') || deco.id;
                  return groups[gi] + '|' + encodeURIComponent(wdId) + '|' +
                    (r.left * dpr) + '|' + (r.top * dpr) + '|' +
                    (r.right * dpr) + '|' + (r.bottom * dpr) + '|' +
                    (x * dpr) + '|' + (y * dpr);
                }
              }
            }
          }
          return '';
        })();
        """.trimIndent()
            // A result that is not a String reaches the handler as null.
            activity.lifecycleScope.launch(Dispatchers.Main) {
                // 命中检测结果格式：group|id|left|top|right|bottom|x|y（物理像素）
                val result = fragment.evaluateScript(js) as? String
                activity.handleNoteHitResult(result, selectionBaseX, selectionBaseY)
            }
        }
        return true
    }
}
