/*
 * Renders a list of text segments. Each RecordFactoryG entry gives a start, an end and a
 * composable item. For each entry, one layout node is emitted whose content is that item called
 * with the substring of text from start to end. Every node uses the cached
 * LayoutPolicy.measureChildren policy, so its size comes from the incoming constraints. A restart
 * group wraps the loop so that recomposition can skip it when neither argument changed.
 */
package app.compose;

import app.dispatch3.DownloadListener;

import app.dispatch3.RecordFactoryG;

import app.modifier.EmptyModifier;

import app.modifier.Modifier2;

import app.modifier.ModifierFactory;

import java.util.List;

import kotlin.jvm.functions.Function3;

import layout.MeasurePolicy;

import runtime.ComposeRuntime;

import runtime.ComposeStates;

import androidx.compose.runtime.Composer;

import runtime.Composer2;

import runtime.RestartScope;

import runtime.RunSafelyContinuation;

import kotlin.collections.EmptyList;

import tuples.Pair2;

import uinode.NodeFactory;

import uinode.NodeSetters;

/**
 * 按区间渲染文本片段的组件。
 *
 * <p>每个区间携带一个可组合函数，用对应的子文本调用它。
 */
public abstract class SegmentRenderer {

    /** 由两个空列表组成的默认值。 */
    public static final Pair2 defaultPalette;

    /**
     * 渲染一组文本片段
     *
     * @param text 完整文本
     * @param segments 片段区间列表
     * @param b2Var 组合器
     * @param i 变化标记
     */
    public static final void renderSegments(final DownloadListener text, final List segments, final Composer b2Var, int i) {
        final Composer2 composer2 = (Composer2) b2Var;
        composer2.startRestartGroup(-1794596951);
        int i2 = i;
        // Bits under mask 6 are zero when the caller gave no change information for text, so it is
        // computed here. The same holds for segments under mask 0x30, which is compared by
        // instance.
        if ((i & 6) == 0) {
            i2 = (composer2.changed(text) ? 4 : 2) | i;
        }
        if ((i & 0x30) == 0) {
            i2 |= (composer2.changedInstance(segments) ? 32 : 16);
        }
        // Skips only when bit 0 is clear and both slots read unchanged (2 and 16), because then i2
        // & 0x13 equals 0x12.
        if (composer2.shouldExecute(i2 & 0x1, (i2 & 0x13) != 0x12)) {
            final int size = segments.size();
            for (int index = 0; index < size; index++) {
                final RecordFactoryG recordFactoryG = (RecordFactoryG) segments.get(index);
                final Function3 function3 = (Function3) recordFactoryG.item;
                final int b = recordFactoryG.start;
                final int c = recordFactoryG.end;
                final Composer2 composer3 = composer2;
                // The policy is stored in this slot on first insertion; later passes read it back
                // instead of storing it again.
                Object layoutPolicy = composer3.rememberedValue();
                if (layoutPolicy == ComposeRuntime.EMPTY) {
                    layoutPolicy = LayoutPolicy.measureChildren;
                    composer3.updateRememberedValue(layoutPolicy);
                }
                final MeasurePolicy measurePolicy = (MeasurePolicy) layoutPolicy;
                final int a = Long.hashCode(composer3.compoundKeyHash);
                final RunSafelyContinuation m = composer3.getCurrentCompositionLocalMap();
                final Modifier2 c2 = ModifierFactory.materialize(composer3, EmptyModifier.INSTANCE);
                final NodeFactory h = NodeSetters.FACTORY;
                composer3.startReusableNode();
                // A fresh node is created only while inserting. On recomposition, the existing
                // node at this position is reused before its properties are updated.
                if (composer3.inserting) {
                    composer3.createNode(h);
                }
                else {
                    composer3.useNode();
                }
                ComposeStates.updateNode(composer3, measurePolicy, NodeSetters.SET_POLICY);
                ComposeStates.updateNode(composer3, m, NodeSetters.SET_LOCALS);
                ComposeStates.updateNodeInt(composer3, a, NodeSetters.SET_HASH);
                ComposeStates.applyNode(composer3, NodeSetters.ON_APPLY);
                ComposeStates.updateNode(composer3, c2, NodeSetters.SET_MODIFIER);
                function3.invoke(text.subSequence(b, c).text, composer3, 0);
                // Closes the node opened by startReusableNode, so each loop iteration opens and
                // closes exactly one node.
                composer3.end(true);
            }
        }
        else {
            composer2.skipToGroupEnd();
        }
        final RestartScope s = composer2.endRestartGroup();
        if (s != null) {
            s.updateBlock = new com.stripe.android.paymentsheet.navigation.b_2(text, segments, i, 23);
        }
    }

    static {
        defaultPalette = new Pair2((Object) EmptyList.INSTANCE, (Object) EmptyList.INSTANCE);
    }
}
