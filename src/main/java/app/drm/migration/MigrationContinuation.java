/*
 * Keeps the state of BookMigrator.migrate for one book across suspension, including the book, an
 * artifact, a file and a workspace, with label marking the resume point.
 */
package app.drm.migration;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import drm.DrmArtifact;

import java.io.File;

public final class MigrationContinuation extends ContinuationImpl {
   public DrmV1MigrationBook L$0;
   public Object L$1;
   public DrmArtifact L$2;
   public Object L$3;
   public File L$4;
   public MigrationWorkspace L$5;
   public int I$0;
   public boolean Z$0;
   public long J$0;
   public Object result;
   public int label;
   public final BookMigrator this$0;

   public MigrationContinuation(BookMigrator migrator, ContinuationImpl completion) {
      super(completion);
      this.this$0 = migrator;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Re-enters migrate with a null book, and the sign bit flags this call as a resume.
      this.label |= Integer.MIN_VALUE;
      return this.this$0.migrate(null, this);
   }
}
