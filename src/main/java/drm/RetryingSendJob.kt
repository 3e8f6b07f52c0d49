/*
 * Holds the arguments for one DrmV2SendCoordinator.fetchWithRetry call, so that it can run later
 * as a parameterless suspend function.
 */
package drm

class RetryingSendJob(
    private val owner: DrmV2SendCoordinator,
    private val binding: DeviceBinding,
    private val descriptor: DrmDescriptor,
    private val callback: () -> Any?,
    private val forced: Boolean,
) : suspend () -> Any? {

    override suspend fun invoke(): Any? {
        return DrmV2SendCoordinator.fetchWithRetry(owner, binding, descriptor, callback, forced)
    }
}
