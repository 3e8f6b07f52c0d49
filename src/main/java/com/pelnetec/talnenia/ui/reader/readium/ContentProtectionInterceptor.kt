/*
 * Decides whether a publication asset gets a decrypting view and, if so, builds it. intercept
 * accepts only a ContainerAsset, reads it through a RoutedLoader and ByteLruCache, and stacks a
 * TransformCacheProvider over them that calls back into this object through the
 * ProtectionProvider, ProtectionResolver and ProtectionHook wrappers. The constructor fields hold
 * the reader settings, callbacks and DRM inputs those wrappers read. buildReaderStyle turns an
 * href plus the current night-mode and text-style values into a resource key string.
 */
package com.pelnetec.talnenia.ui.reader.readium

import asset.Asset
import asset.ContainerAsset
import com.pelnetec.talnenia.drm.DrmDispatchFunction
import app.callbacks2.BooleanProvider
import app.callbacks2.ReceiverDispatcher
import v9.Logger2 as Logger
import app.epub.util.MediaTypes
import protection.AssetNotSupported
import protection.ContentProtection
import protection.OpenResult
import readermodel.ContentLayoutKind
import readermodel.ContentTypeInfo
import readermodel.ReaderSkin
import app.reader5.ReaderStore
import readermodel.ReaderTextStyle
import app.body.RoutedLoader
import util.Try

class ContentProtectionInterceptor(
    val settings: ReaderStore,
    val fileId: String,
    val resourceId: String,
    val startIndex: Int?,
    val endIndex: Int?,
    val colorScheme: com.stripe.android.ui.core.elements.m,
    val bookmarkStore: ReceiverDispatcher,
    val nightModeProvider: ReaderActionCallback,
    val textStyleProvider: ReaderActionCallback,
    val layoutProvider: ReaderActionCallback,
    val drmLicense: DrmDispatchFunction,
    val drmEnabled: Boolean,
    val cacheCoordinator: ResourceRegistry,
    val chapterResolver: com.stripe.android.ui.core.elements.c_2,
    val responseFactory: BooleanProvider,
) : ContentProtection {

    // Only containers that carry META-INF/encryption entries are served through the decrypting container.
    override suspend fun intercept(asset: Asset, credentials: String?): Try<OpenResult, AssetNotSupported> {
        // Any non-container asset is refused outright, before its entries are looked at.
        if (asset !is ContainerAsset) return Try.Failure(AssetNotSupported())
        val container = asset.container
        val entryNames = container.entries
        // Entry names go through toString and are matched case-sensitively, so
        // "META-INF/encryption.xml" matches but "meta-inf/encryption.xml" does not.
        val hasMetaInf = entryNames.any { it.toString().startsWith("META-INF/encryption", false) }
        if (!hasMetaInf) return Try.Failure(AssetNotSupported())

        Logger.log("WdAesContentProtection", "[READIUM] WdAes 解密喂流启用 entries=" + container.entries.size)

        // The original container is reached only through this loader; the returned asset never
        // exposes it directly.
        val parent = RoutedLoader(container, ProtectionHook(this, 0))

        val resourceLoader = ByteLruCache(
            0,
            cacheCoordinator,
            55,
        )

        val interceptor = ReadiumUtils.createInlineFragment(
            drmEnabled,
            layoutProvider,
            drmLicense,
            ProtectionProvider(this, 0),
        )

        val stream = TransformCacheProvider(
            parent,
            resourceLoader,
            ProtectionProvider(this, 1),
            ProtectionResolver(this),
            interceptor,
            ProtectionProvider(this, 2),
            ProtectionHook(this, 1),
        )
        // The asset keeps its original format; only its container is swapped for the wrapped
        // stream.
        return Try.Success(OpenResult(ContainerAsset(asset.format, stream)))
    }

    companion object {
        @JvmStatic
        fun buildReaderStyle(interceptor: ContentProtectionInterceptor, href: String): String {
            // Only HTML documents call chapterResolver; every other href, such as an image, falls
            // back to REFLOWABLE_TEXT.
            val variant = if (MediaTypes.isHtmlDocument(href)) {
                (interceptor.chapterResolver.invoke(href) as ContentTypeInfo).layoutKind
            } else {
                ContentLayoutKind.REFLOWABLE_TEXT
            }
            // The skin is always MODERN, so the key varies only by href, layout kind and theme
            // name; the casts on the provider results throw if a provider returns another type.
            return ReaderResourceUtils.buildResourceKey(
                href,
                ReaderSkin.MODERN,
                variant,
                ReaderResourceUtils.themeName(
                    interceptor.nightModeProvider.invoke() as Boolean,
                    interceptor.textStyleProvider.invoke() as ReaderTextStyle,
                ),
            )
        }

    }
}
