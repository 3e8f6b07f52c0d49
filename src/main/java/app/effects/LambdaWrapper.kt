/*
 * Function object whose kind picks which action invoke runs on the stored target: a no-op touch of
 * HomeMainActivity, a proxy description, or stopping a camera preview.
 */
package app.effects

import app.qrlogin.CameraPreviewView
import com.pelnetec.talnenia.ui.home.HomeMainActivity
import java.net.Proxy
import java.util.Locale

public class LambdaWrapper : Function0<Any?> {
    public val kind: Int
    public val target: Any?
    public constructor(kind: Int, target: Any?) {
        this.kind = kind
        this.target = target
    }
    public override fun invoke(): Any? {
        when (kind) {
            23 ->  {
                val activity = target as HomeMainActivity
                HomeMainActivity.Companion
                return Unit
            }

            // Proxy.Type.HTTP gives " route_proxy=http"; Locale.ROOT keeps the lowercasing from
            // changing with the device locale.
            24 ->  {
                val proxy = target as Proxy

                return " route_proxy=" + proxy.type().name.lowercase(Locale.ROOT)
            }

            // A null camera is skipped, and any exception from stopPreview is swallowed so the
            // call still returns Unit.
            6 ->  {
                val view = target as CameraPreviewView
                try {
                    val camera = view.camera
                    if (camera != null) {
                        camera.stopPreview()
                    }
                } catch (e: Exception) {
                }
                return Unit
            }

            else -> throw IllegalArgumentException("LambdaWrapper: no role for kind $kind")

        }
    }
}
