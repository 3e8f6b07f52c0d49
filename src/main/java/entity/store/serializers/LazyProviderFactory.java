/*
 * Works as a Kotlin Function0 whose result is chosen by the index given at construction, so one
 * class can back many lazy values. Most indices build a list serializer around an element
 * serializer. Indices 17 to 19 return the serializers of the ImageFilter, ReadingProgression and
 * TextAlign companions. Index 15 returns a pixel size rather than a serializer. Indices 5 and 16,
 * and any index outside 0 to 19, throw IllegalArgumentException.
 */
package entity.store.serializers;

import app.compat.AndroidUtils;
import app.model.serial.ImageFilter;
import app.model.serial.ReadingProgression;
import app.model.serial.TextAlign;
import kotlin.jvm.functions.Function0;
import kotlinx.serialization.internal.ArrayListSerializer;

public final class LazyProviderFactory implements Function0 {
    public final int index;

    public LazyProviderFactory(int index) {
        this.index = index;
    }

    @Override
    public final Object invoke() {
        // Each call builds a new serializer, and several indices give the same element type, such
        // as 1, 2, 3 and 8 with AuthorEntitySerializer.
        switch (this.index) {
            case 0:
                return new ArrayListSerializer(TrialTocNodeEntitySerializer.INSTANCE);
            case 1:
                return new ArrayListSerializer(AuthorEntitySerializer.INSTANCE);
            case 2:
                return new ArrayListSerializer(AuthorEntitySerializer.INSTANCE);
            case 3:
                return new ArrayListSerializer(AuthorEntitySerializer.INSTANCE);
            case 4:
                return new ArrayListSerializer(ActivityEntitySerializer.INSTANCE);
            case 6:
                return new ArrayListSerializer(com.pelnetec.talnenia.entity.store.ProductEntity.Companion.serializer());
            case 7:
                return new ArrayListSerializer(FileEntitySerializer.INSTANCE);
            case 8:
                return new ArrayListSerializer(AuthorEntitySerializer.INSTANCE);
            case 9:
                return new ArrayListSerializer(CategoryEntitySerializer.INSTANCE);
            case 10:
                return new ArrayListSerializer(ResourceAttributeEntitySerializer.INSTANCE);
            case 11:
                return new ArrayListSerializer(TrialTocNodeEntitySerializer.INSTANCE);
            case 12:
                return new ArrayListSerializer(ShareChannelLinkSerializer.INSTANCE);
            case 13:
                return new ArrayListSerializer(com.pelnetec.talnenia.entity.store.ProductEntity.Companion.serializer());
            case 14:
                return new ArrayListSerializer(TrialTocNodeEntitySerializer.INSTANCE);
            case 15:
                // The cast truncates the float returned for 40 dp, so 52.9 becomes 52.
                return (int) AndroidUtils.dpToPixelsFloat(40.0f);
            case 17:
                return ImageFilter.Companion.serializer();
            case 18:
                return ReadingProgression.Companion.serializer();
            case 19:
                return TextAlign.Companion.serializer();
            default:
                throw new IllegalArgumentException("LazyProviderFactory index " + this.index);
        }
    }
}
