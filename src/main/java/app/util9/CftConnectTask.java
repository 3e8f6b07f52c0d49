/*
 * Deferred action that, when invoked, logs the stored message with a Chinese suffix and restarts
 * CFT through CftManager.applyDirectConnectResult(app, false). Kind 0 logs that a direct
 * connection is not possible and that CFT starts with cached or built-in parameters. Any other
 * kind logs that the parameters were updated and that CFT restarts with them.
 */
package app.util9;

import com.pelnetec.talnenia.base.APP;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CftConnectTask implements Function0 {
   public final int kind;
   public final APP app;
   public final String message;

   public CftConnectTask(String message, APP app, int kind) {
      this.kind = kind;
      this.message = message;
      this.app = app;
   }

   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0: {
            CftManager manager = CftManager.INSTANCE;
            CftManager.log(this.message.concat("。不能（或因为上次不能）直连。先用已缓存（或内置）的 CFT 参数启动 CFT"), false);
            manager.applyDirectConnectResult(this.app, false);
            return Unit.INSTANCE;
         }
         default: {
            CftManager manager = CftManager.INSTANCE;
            CftManager.log(this.message.concat("。CFT 参数更新成功，用新参数重新启动 CFT"), false);
            // The proxy server is stopped only if it is already running, so the start that follows
            // does not run on top of a live server.
            if (CftManager.started) {
               CftManager.stopProxyServer();
            }
            manager.applyDirectConnectResult(this.app, false);
            return Unit.INSTANCE;
         }
      }
   }
}
