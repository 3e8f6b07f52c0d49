package app.collections;

import java.util.List;

import persistent.SourceList;

import preconditions.ClassConverter;

import stdcollections.AbstractListBase;

/**
 * 基于源列表的子视图实现，避免额外拷贝。
 *
 * <p>用于在不破坏源列表不变性的情况下，返回目标区间的只读视图。</p>
 *
 */
public final class SubListView extends AbstractListBase implements SealedList {

    /** 源列表，用于访问实际数据。 */
    public final SourceList source;
    /** 视图在源列表中的偏移量。 */
    public final int offset;
    /** 视图长度。 */
    public final int size;

    /**
     * 创建子视图，表示 [fromIndex, toIndex) 区间。
     *
     * @param source 源列表
     * @param fromIndex 起始下标（包含）
     * @param toIndex 结束下标（不包含）
     */
    public SubListView(SourceList source, int fromIndex, int toIndex) {
        super(0);
        this.source = source;
        this.offset = fromIndex;
        // The range is checked against the source size before size is derived, so a bad range
        // throws and no view is returned; [2, 5) gives size 3.
        ClassConverter.checkRange(fromIndex, toIndex, source.getSize());
        this.size = toIndex - fromIndex;
    }

    /**
     * 读取视图中的元素。
     *
     * @param index 视图内的索引
     * @return 指定位置元素
     */
    @Override
    public final Object get(int index) {
        ClassConverter.checkIndex(index, this.size);
        // A view index maps to source index offset + index, so with offset 2, get(0) reads source
        // element 2.
        return this.source.get(this.offset + index);
    }

    /**
     * 返回视图长度。
     *
     * @return 视图大小
     */
    @Override
    public final int getSize() {
        return this.size;
    }

    /**
     * 获取子视图的只读切片。
     *
     * @param fromIndex 子区间起始
     * @param toIndex 子区间结束（不包含）
     * @return 子视图列表
     */
    @Override
    public final List subList(int fromIndex, int toIndex) {
        ClassConverter.checkRange(fromIndex, toIndex, this.size);
        // Nested slices point straight at the shared source with combined offsets, so views never
        // chain; slice [1, 3) of a view at offset 2 covers source [3, 5).
        return new SubListView(this.source, this.offset + fromIndex, this.offset + toIndex);
    }
}
