package app.effects

import a2.PositionResult
import app.qrlogin.CameraPreviewView
import app.ui.nodes.CheckboxNode
import app.util9.ImageServerChecker
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import yx.HttpClient
import zx.TimeUtils
import java.net.Proxy
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Kind selects what invoke does with target; if the kind and the target type do not match, the
 * cast throws ClassCastException.
 */
public class LambdaWrapper : Function0<Any?> {
    public val kind: Int
    public val target: Any?
    public constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }
    public override fun invoke(): Any? {
        when (kind) {
            0 ->  {
                return target as PositionResult
            }

            23 ->  {
                val activity = target as HomeMainActivity
                HomeMainActivity.Companion
                return Unit
            }

            4 ->  {
                val node = target as CheckboxNode
                node.onCheckedChange.invoke(!node.checked)
                return Unit
            }

            24 ->  {
                val proxy = target as Proxy

                return " route_proxy=" + proxy.type().name.lowercase(Locale.ROOT)
            }

            6 ->  {
                val view = target as CameraPreviewView
                // Any failure to stop the preview is swallowed, and the call still returns Unit.
                try {
                    val camera = view.camera
                    if (camera != null) {
                        camera.stopPreview()
                    }
                } catch (e: Exception) {
                }
                return Unit
            }

            else ->  {
                // Every kind not listed above lands here, so target must be an ImageServerChecker.
                val builder = (target as ImageServerChecker).client.newBuilder()
                val unit = TimeUnit.MILLISECONDS
                // Sets a 5000 ms (5 s) timeout on a builder taken from the checker's client.
                builder.timeoutMillis = TimeUtils.toMillis(5000L, unit)
                return HttpClient(builder)
            }

        }
    }
}
