/*
 * Subclass of eu.j_2 that adds nothing and passes all six constructor arguments straight to the
 * parent.
 */
package app.sync2;

import bu.r0_2;

public final class ChainedTask extends eu.j_2 {

    public ChainedTask(bu.f_2 taskInfo, bu.k_2 scanResult, cu.j_2 executor, boolean positive, kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor.Kind callback, r0_2 resolution) {
        super(taskInfo, scanResult, executor, positive, callback, resolution);
    }
}
