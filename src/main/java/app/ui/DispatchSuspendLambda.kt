/*
 * A two-argument suspend lambda whose body is chosen by switchCase. Cases 0 and 1 pass a held
 * value to a SuspendAction. The other cases are pipeline steps that read a StageContext from
 * first. They rethrow failures, wrap response content to report download progress, turn a
 * byte-channel body into an InputStream, give each request its own Job tied to the client Job, or
 * apply a ResponseTransformer. A subject or block of the wrong type throws ClassCastException.
 */
package app.ui

import app.call.ClientCall
import app.client.NetworkClient
import app.hooks.ResponseHooks
import app.jobs.CompletionCallback
import app.lambdas.SuspendAction
import app.observe.ObservedResponse
import app.pipeline.StageContext
import app.plugins.ContextInputStream
import app.plugins.ProgressAttributes
import io.ktor.client.request.HttpRequestBuilder as RequestBuilder
import app.response.ClientResponse
import app.response.ResponseContainer
import app.state.StateHolder
import app.sync.HandlerList
import app.sync.ListNode
import app.transform.ResponseTransformer
import app.wrap.TargetHolder
import io.ktor.utils.io.ByteReadChannel
import java.io.InputStream
import kotlinx.coroutines.Job

/**
 * Suspend lambda whose body is selected by [switchCase].
 */
class DispatchSuspendLambda(
	var subject: Any?,
	var block: Any?,
	val switchCase: Int,
) : suspend (Any?, Any?) -> Unit {

	constructor(block: Any?, switchCase: Int) : this(null, block, switchCase)

	constructor(switchCase: Int) : this(null, null, switchCase)

	override suspend fun invoke(first: Any?, second: Any?) {
		when (this.switchCase) {
			0 -> {
				(block as SuspendAction).invoke((subject as StateHolder).value)
			}
			1 -> {
				(block as SuspendAction).invoke((subject as TargetHolder).target)
			}
			2 -> {
				val stage = first as StageContext
				try {
					stage.proceed()
				} catch (cause: Throwable) {
					val monitor = (block as NetworkClient).monitor
					(stage.context as ClientCall).response
					val handlers = monitor.handlers.get(ResponseHooks.receiveFailed) as HandlerList?
					if (handlers != null) {
						// walks the registered handlers without invoking them
						var node = ListNode.nextRef.get(handlers) as ListNode
						while (node != handlers) {
							node = node.nextNode()
						}
					}
					// Rethrows the original failure so that callers further out still see it.
					throw cause
				}
			}
			3 -> {
				val stage = first as StageContext
				val response = second as ClientResponse
				val listener = response.call.request.attributes.getOrNull(ProgressAttributes.downloadListener)
					as Function3<*, *, *>? ?: return
				val contentLength = response.headers.get("Content-Length")
				val channel = ResponseHooks.withProgress(
					response.content, response.coroutineContext, contentLength?.toLong(), listener
				)
				stage.proceedWith(ObservedResponse(response.call, channel, response))
			}
			4 -> {
				val stage = first as StageContext
				val container = second as ResponseContainer
				val typeInfo = container.typeInfo
				val body = container.body
				// Only byte-channel bodies requested as InputStream are replaced. Every other body
				// returns without calling proceedWith.
				if (body !is ByteReadChannel) return
				if (typeInfo.type == InputStream::class) {
					val job = (stage.context as ClientCall).coroutineContext[Job]
					val stream = io.ktor.utils.io.jvm.javaio.h_2(job, body)
					val wrapped = ContextInputStream(stream, stage)
					stage.proceedWith(ResponseContainer(typeInfo, wrapped))
				}
			}
			5 -> {
				val stage = first as StageContext
				// A new Job is created as the child of the request's existing execution context.
				val executionContext = Job((stage.context as RequestBuilder).executionContext)
				val clientJob = (block as NetworkClient).coroutineContext[Job]!!
				val handle = clientJob.invokeOnCompletion(androidx.fragment.app.r(27, executionContext))
				// When the per-request Job finishes, CompletionCallback receives the handle from
				// the completion handler registered on the client Job.
				executionContext.invokeOnCompletion(CompletionCallback(handle, 1))
				try {
					val request = stage.context as RequestBuilder
					request.executionContext = executionContext
					stage.proceed()
				} catch (cause: Throwable) {
					// The Job completes exceptionally before the rethrow, so the complete call in
					// finally has no effect on a Job that is already complete.
					executionContext.completeExceptionally(cause)
					throw cause
				} finally {
					executionContext.complete()
				}
			}
			else -> {
				val stage = first as StageContext
				val result = (block as ResponseTransformer).transform(
					stage.context as RequestBuilder,
					stage.subject()
				) ?: return
				stage.proceedWith(result)
			}
		}
	}
}
