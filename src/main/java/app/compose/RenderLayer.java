/*
 * Composable helpers that share two size constants. drawContent wraps content in an overlay with a
 * semantics modifier that is cached across recompositions. renderPadded emits a spacer built from
 * defaultOffset and defaultRadius. Both open a restart group, use the changed bits to decide
 * whether to run or skip, close the group, and register a lambda that re-invokes the function with
 * the same arguments.
 */
package app.compose;

import app.callbacks.ActionTarget;

import app.dispatch4.ContentLambda;

import app.modifier.Alignments;

import app.modifier.EmptyModifier;

import app.modifier.Modifier2;

import app.modifier.ModifierFactory;

import app.qrlogin.ComposableLambdaDispatcher;

import app.support.DispatchFunction;

import app.tts2.TextLambda;

import app.ui.ModifierRestartLambda;

import app.util2.ComposeUtils;

import foundationlayout.Spacers;

import kotlin.jvm.functions.Function1;

import lambdas.ComposableLambdas;

import runtime.ComposeRuntime;

import androidx.compose.runtime.Composer;

import runtime.Composer2;

import runtime.RestartScope;

import semantics.SemanticsExtensions;

/**
 * 渲染层入口，负责执行一次完整的渲染流程。
 */
public abstract class RenderLayer {
    // no instances

    public static final float defaultRadius;
    public static final float defaultOffset;

    static {
        defaultRadius = 25f;
        // Derived from defaultRadius: 25 * 2 / 2.4142137 is about 20.71.
        defaultOffset = (defaultRadius * 2) / 2.4142137F;
    }

    /**
     * 绘制内容，必要时跳过重组。
     */
    public static final void drawContent(ActionTarget intLiveData, Modifier2 modifier2, long j, Composer b2Var, int i) {
        Composer2 b2Var2 = (Composer2) b2Var;
        b2Var2.startRestartGroup(1776202187);
        // Packs change flags per parameter. The low slot (mask 14) holds intLiveData as 4 if
        // changed or 2 if unchanged, the next slot holds modifier2 as 32 or 16, and 128 fills j's
        // slot. With both unchanged and bit 0 clear, i2 & 147 equals 146, so shouldExecute may
        // skip.
        int i2 = (b2Var2.changed(intLiveData) ? 4 : 2) | i | (b2Var2.changed(modifier2) ? 32 : 16) | 128;
        if (b2Var2.shouldExecute(i2 & 1, (i2 & 147) != 146)) {
            b2Var2.startDefaults();
            int i4;
            if ((i & 1) != 0 && !b2Var2.getDefaultsInvalid()) {
                b2Var2.skipToGroupEnd();
                // Clears j's slot (0x380) in both branches, so later bit tests see only
                // intLiveData and modifier2.
                i4 = i2 & ~0x380;
            } else {
                i4 = i2 & ~0x380;
                // 未指定时使用默认值
                j = 9205357640488583168L;
            }
            b2Var2.endDefaults();
            Object obj = ComposeRuntime.EMPTY;
            int i3 = i4 & 14;
            // True only when intLiveData was flagged as changed; then the cached DispatchFunction
            // is rebuilt. Otherwise the remembered one is reused, unless the slot is still empty.
            boolean z = i3 == 4;
            Object M = b2Var2.rememberedValue();
            if (z || M == obj) {
                M = new DispatchFunction(4, intLiveData);
                b2Var2.updateRememberedValue(M);
            }
            Modifier2 a = SemanticsExtensions.withSemantics(modifier2, false, (Function1) M);
            ComposeUtils.renderOverlay(intLiveData, Alignments.DEFAULT, ComposableLambdas.rememberLambda(-1653527038, new ContentLambda(j, (Object) a, 1), b2Var2), b2Var2, i3 | 432);
        } else {
            b2Var2.skipToGroupEnd();
        }
        RestartScope s = b2Var2.endRestartGroup();
        if (s != null) {
            s.updateBlock = new TextLambda(intLiveData, modifier2, j, i);
        }
    }

    /**
     * 以固定尺寸渲染带修饰的内容。
     */
    public static final void renderPadded(Modifier2 modifier2, int i, Composer b2Var, int i2) {
        Composer2 b2Var2 = (Composer2) b2Var;
        b2Var2.startRestartGroup(694251107);
        int i3 = i2 & 1;
        int i4;
        if (i3 != 0) {
            // Bit 0 of i2 means modifier2 was not supplied, so it is marked unchanged (6) and
            // replaced with EmptyModifier below.
            i4 = i | 6;
        } else {
            i4 = (b2Var2.changed(modifier2) ? 4 : 2) | i;
        }
        if (b2Var2.shouldExecute(i4 & 1, (i4 & 3) != 2)) {
            if (i3 != 0) {
                modifier2 = EmptyModifier.INSTANCE;
            }
            Spacers.spacer(b2Var2, ModifierFactory.withElement(androidx.compose.foundation.layout.b_2.n(modifier2, defaultOffset, defaultRadius), new ComposableLambdaDispatcher(3)));
        } else {
            b2Var2.skipToGroupEnd();
        }
        RestartScope s = b2Var2.endRestartGroup();
        if (s != null) {
            s.updateBlock = new ModifierRestartLambda(modifier2, i, i2);
        }
    }
}
