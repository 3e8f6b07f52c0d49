/*
 * Measure policy with two behaviours picked by mode. Mode 0 measures every child with the parent's
 * constraints and places them through an ActionFunction; any other mode measures nothing. In both
 * cases the layout takes the width and height that ConstraintValues derives from the constraints
 * and reports no alignment lines.
 */
package app.compose;

import java.util.ArrayList;
import java.util.List;

import app.callbacks.ActionFunction;

import app.ui3.SwitchFunction;

import layout.LayoutResult;

import layout.LayoutScope;

import layout.MeasurablePart;

import layout.MeasurePolicy;

import stdcollections.EmptyMaps;

import units.ConstraintValues;

/**
 * 测量策略实现，根据不同模式返回子项或空布局策略。
 *
 * <p>用于区分“测量子项”与“空布局”两种常用策略。</p>
 */
public final class LayoutPolicy implements MeasurePolicy {

    public static final LayoutPolicy measureChildren = new LayoutPolicy(0);
    public static final LayoutPolicy emptyLayout = new LayoutPolicy(1);

    /** 空布局的放置回调。 */
    public static final SwitchFunction emptyPlacement = new SwitchFunction(14);

    /** 测量策略类型：0=测量子项并按列表返回，1=空布局。 */
    public final int mode;

    /**
     * 创建测量策略并绑定模式。
     *
     * @param mode 测量策略模式
     */
    public LayoutPolicy(int mode) {
        this.mode = mode;
    }

    /**
     * 执行测量并返回布局结果。
     *
     * @param measure  父级测量范围
     * @param list  各子项测量入口
     * @param constraints  父级约束
     * @return 布局结果
     */
    @Override
    public final LayoutResult measure_3p2s80s(LayoutScope measure, List list, long constraints) {
        switch (this.mode) {
            case 0:
                // Results are kept in list order, so index i of measureChild belongs to child i
                // when the placement callback runs.
                ArrayList measureChild = new ArrayList(list.size());
                int i = 0;
                int size = list.size();
                while (i < size) {
                    measureChild.add(((MeasurablePart) list.get(i)).measureWith(constraints));
                    i++;
                }
                return measure.layout(ConstraintValues.widthOf(constraints), ConstraintValues.heightOf(constraints), EmptyMaps.INSTANCE, new ActionFunction(5, measureChild));
            // Any mode other than 0, including 1, lands here and places nothing through the shared
            // emptyPlacement callback.
            default:
                int width = ConstraintValues.widthOf(constraints);
                int height = ConstraintValues.heightOf(constraints);
                return measure.layout(width, height, EmptyMaps.INSTANCE, emptyPlacement);
        }
    }
}
