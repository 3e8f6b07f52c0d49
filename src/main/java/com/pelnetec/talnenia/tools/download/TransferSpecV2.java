/*
 * Immutable transfer spec holding a DrmArtifact, a UserResourceRef and a key. Its toString shows
 * only ref.artifactId, so the key and the artifact never appear in its text.
 */
package com.pelnetec.talnenia.tools.download;

import drm.DrmArtifact;
import drm.UserResourceRef;
import app.text2.TextUtils2;

public final class TransferSpecV2 implements TransferSpec {

   public final DrmArtifact artifact;
   public final UserResourceRef ref;
   public final String key;

   public TransferSpecV2(DrmArtifact artifact, UserResourceRef ref, String key) {
      this.artifact = artifact;
      this.ref = ref;
      this.key = key;
   }

   @Override
   public final String toString() {
      return TextUtils2.concatThree("DownloadTransferSpec.V2(artifactId=", this.ref.artifactId, ")");
   }
}
