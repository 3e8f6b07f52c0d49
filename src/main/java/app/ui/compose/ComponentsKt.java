/*
 * Builds two Compose UI pieces from a shared ContextMenuColors set. The first is a container that
 * wraps caller content in a layout node with a chain of modifiers; the second is an action button
 * row with an optional icon and a text label whose colors follow the enabled flag. Container fills
 * in a default modifier and the DefaultStyle colors when its defaultsMask asks for them, wraps its
 * content in a composable lambda and delegates to ContainerContent. Each function compares its
 * arguments against the last composition through dirty bit flags, skips its body when nothing
 * changed and stores its arguments in the restart scope.
 */
package app.ui.compose;

import app.callbacks.ComposeLambdaWrapper;
import app.callbacks.MultiLambda;
import app.callbacks2.QueryDriver;
import app.check.Preconditions;
import app.compose.ConflictType;
import app.composable.Artifact;
import app.composable.ComposableEvent;
import app.dispatch3.LinkSignupState;
import app.dispatch4.AppStartupChecker;
import app.dispatch4.AudioResult;
import app.dispatch4.AuthErrorCode;
import app.dispatch4.BookRepository;
import app.dispatch4.CardLayout;
import app.dispatch4.ColorFilterWrapper;
import app.dispatch4.DelayedTask;
import app.dispatch4.DownloadStore;
import app.dispatch4.RangeRow;
import app.dispatch4.RowMeasurePolicy;
import app.dispatch4.SelectTextGetter;
import app.dispatch4.WidgetVersionEntity;
import app.draw.ShadowModifiers;
import app.font.FontWeight;
import app.layout.MeasurePolicy;
import app.modifier.Alignments;
import app.modifier.AppDatabaseHolder;
import app.modifier.CrossAlignment;
import app.modifier.Modifier2;
import app.modifier.TtsConfig;
import app.node.AvailabilityStatus;
import app.node.DownloadListener;
import app.node.EngineVoice;
import app.node.NodeSetters;
import app.node.RecordFactoryG;
import app.render.PendingLinkHolder;
import app.render.ViewBounds;
import app.runtime.ComposeRuntime;
import app.runtime.ComposeStates;
import androidx.compose.runtime.Composer;
import app.runtime.Composer2;
import app.runtime.ConflictOwner;
import app.runtime.LocalKey;
import app.runtime.RunSafelyContinuation;
import app.shape.RoundedShapes;
import app.text2.TextUtils2;
import app.window.InheritMode;
import app.window.WindowDefaults;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

public abstract class ComponentsKt {
    /**
     * These are the colors Container uses when bit 1 of defaultsMask is set; they are built once
     * during class initialization.
     */
    public static final ContextMenuColors DefaultStyle;

    static {
        InheritMode firstMode = InheritMode.Inherit;
        LocalKey windowLocal = WindowDefaults.local;
        InheritMode secondMode = InheritMode.Inherit;
        InheritMode thirdMode = InheritMode.Inherit;
        // Takes one background color, the default content color twice, and then that content color
        // copied at 0.38 alpha twice.
        DefaultStyle = new ContextMenuColors(
                PendingLinkHolder.defaultBackground, PendingLinkHolder.defaultContent, PendingLinkHolder.defaultContent,
                PendingLinkHolder.copyWithAlpha(PendingLinkHolder.defaultContent, 0.38f, 14),
                PendingLinkHolder.copyWithAlpha(PendingLinkHolder.defaultContent, 0.38f, 14));
    }

    /**
     * Skippable body of Container: it emits one layout node with measure policy, locals, key hash
     * and a modifier built from the caller's modifier, then invokes content inside that node.
     */
    public static final void ContainerContent(ContextMenuColors colors, Modifier2 modifier, ComposableEvent content,
            Composer composer, int changed) {
        int i;
        Composer2 composer2 = (Composer2) composer;
        composer2.startRestartGroup(-527864079);
        // Each parameter owns a group of change bits in the dirty flags.
        if ((changed & 6) == 0) {
            // If the caller already set any bit in mask 6 for colors, no comparison is made;
            // otherwise colors is compared here and gives 4 when it differs or 2 when it matches.
            i = (composer2.changed(colors) ? 4 : 2) | changed;
        } else {
            i = changed;
        }
        if ((changed & 48) == 0) {
            i |= composer2.changed(modifier) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            i |= composer2.changedInstance(content) ? 256 : 128;
        }
        // Worked example: when all three arguments match (2, 16 and 128) and bit 0 is clear, i &
        // 147 is 146 and the body is skipped; a changed colors gives 4 instead of 2, so the result
        // is 144 and the body runs.
        if (composer2.shouldExecute(i & 1, (i & 147) != 146)) {
            // Each wrapper applies to the result of the one before: shadow on the caller's
            // modifier, then background with colors.backgroundColor, then width, padding and
            // finally vertical scroll with a scroll state remembered in this composition.
            Modifier2 modifier2 = QueryDriver.verticalScroll(
                    AudioResult.padding(AudioResult.width(QueryDriver.background(ShadowModifiers.shadow(modifier,
                            PaymentSheetDimens.borderWidth, RoundedShapes.rounded(PaymentSheetDimens.strokeWidth), 0L, 0L, 28),
                            colors.backgroundColor, ViewBounds.rectangle),
                            BookRepository.Max), 0.0f, PaymentSheetDimens.spacing, 1),
                    QueryDriver.rememberScrollState(composer2), true);
            // Shifts content's change bits from slot 2 (bits 7-9) to bits 10-12, ready to be
            // remapped in the flags passed to content.
            int contentFlags = i << 3 & 7168;
            AppStartupChecker localProvider = DelayedTask.measurePolicy(WidgetVersionEntity.top,
                    Alignments.start, composer2, 0);
            int any = Long.hashCode(composer2.compositeKeyHash);
            RunSafelyContinuation parentContext = composer2.currentLocalMap();
            Modifier2 modifierFull = TtsConfig.materialize(composer2, modifier2);
            DownloadListener.companion.getClass();
            RecordFactoryG constructor = NodeSetters.constructor;
            // A new node is created only while inserting; on recomposition the existing node is
            // reused and the setters below update it.
            composer2.startReusableNode();
            if (composer2.inserting) {
                composer2.createNode(constructor);
            } else {
                composer2.useNode();
            }
            EngineVoice updaterF = NodeSetters.setMeasurePolicy;
            ComposeStates.set(composer2, localProvider, updaterF);
            EngineVoice updaterE = NodeSetters.setLocalMap;
            ComposeStates.set(composer2, parentContext, updaterE);
            Integer hashKey = any;
            EngineVoice updaterG = NodeSetters.setKeyHash;
            ComposeStates.update(composer2, hashKey, updaterG);
            AvailabilityStatus updaterH = NodeSetters.initNode;
            ComposeStates.init(composer2, updaterH);
            EngineVoice updaterD = NodeSetters.setModifier;
            ComposeStates.set(composer2, modifierFull, updaterD);
            // Moves content's bits into slot 1 and sets slot 0 to 6; for example an unchanged
            // content (128) becomes 1024, then 16, then 22.
            Integer boxChild = contentFlags >> 6 & 112 | 6;
            content.invoke(ColorFilterWrapper.INSTANCE, composer2, boxChild);
            // Closes the reusable node opened above, after content has emitted its children into
            // it.
            composer2.end(true);
        } else {
            composer2.skipToGroupEnd();
        }
        ConflictOwner scope = composer2.endRestartGroup();
        if (scope != null) {
            // The restart block keeps the same changed flags and arguments, so a restart of this
            // group runs with these values.
            scope.block = new ComposeLambdaWrapper(changed, 4, colors, modifier, content);
        }
    }

    /**
     * Public entry point: bit 0 of defaultsMask selects a default modifier and bit 1 selects
     * DefaultStyle, and the content lambda receives the resolved colors.
     */
    public static final void Container(Modifier2 modifier, ContextMenuColors colors, Function1 content,
            Composer composer, int changed, int defaultsMask) {
        Composer2 composer2 = (Composer2) composer;
        composer2.startRestartGroup(-625529233);
        int defaultModifier = defaultsMask & 1;
        int partial;
        if (defaultModifier != 0) {
            // A defaulted argument is marked with both bits of its slot (6 here, 48 for colors),
            // so it is never compared.
            partial = changed | 6;
        } else {
            partial = (composer2.changed(modifier) ? 4 : 2) | changed;
        }
        int defaultColors = defaultsMask & 2;
        // Content has no caller-supplied guard and is always compared; for example defaultsMask 2
        // with an unchanged modifier and content gives 2 | 48 | 128 = 178.
        int i = (defaultColors != 0 ? partial | 48 : partial | (composer2.changed(colors) ? 32 : 16))
                | (composer2.changedInstance(content) ? 256 : 128);
        if (composer2.shouldExecute(i & 1, (i & 147) != 146)) {
            // Defaults are filled in only inside the executed branch, after the flags were
            // computed from the raw arguments.
            if (defaultModifier != 0) {
                modifier = AppDatabaseHolder.INSTANCE;
            }
            if (defaultColors != 0) {
                colors = DefaultStyle;
            }
            // Reorders the slots to match ContainerContent: modifier moves from bits 1-3 to 4-6,
            // colors from 4-6 to 1-3, and content is passed as 384 so ContainerContent skips its
            // own comparison for it.
            ContainerContent(colors, modifier,
                    Artifact.lambda(-250345048, new MultiLambda(content, false, colors, 3), composer2),
                    composer2, i << 3 & 112 | (i >> 3 & 14 | 384));
        } else {
            composer2.skipToGroupEnd();
        }
        Modifier2 modifier0 = modifier;
        ContextMenuColors colors0 = colors;
        ConflictOwner scope = composer2.endRestartGroup();
        if (scope != null) {
            // Captures the resolved modifier and colors together with the original changed and
            // defaultsMask for the restart block.
            scope.block = new ComposeLambdaWrapper(modifier0, colors0, content, changed, defaultsMask);
        }
    }

    /**
     * Emits one row node holding an optional icon box and a text label; icon and text colors are
     * picked from colors by the enabled flag.
     */
    public static final void ActionButton(String text, boolean enabled, ContextMenuColors colors, Modifier2 modifier,
            Function3 icon, Function0 onClick, Composer composer, int changed) {
        int i;
        Composer2 composer2 = (Composer2) composer;
        composer2.startRestartGroup(-2001167027);
        if ((changed & 6) == 0) {
            i = (composer2.changed(text) ? 4 : 2) | changed;
        } else {
            i = changed;
        }
        if ((changed & 48) == 0) {
            i |= composer2.changedBoolean(enabled) ? 32 : 16;
        }
        if ((changed & 384) == 0) {
            i |= composer2.changed(colors) ? 256 : 128;
        }
        if ((changed & 3072) == 0) {
            i |= composer2.changed(modifier) ? 2048 : 1024;
        }
        if ((changed & 24576) == 0) {
            i |= composer2.changedInstance(icon) ? 16384 : 8192;
        }
        // onClick takes slot 5 (bits 16-18), giving 131072 when it changed and 65536 when it
        // matches.
        int dirty = (196608 & changed) == 0 ? i | (composer2.changedInstance(onClick) ? 131072 : 65536) : i;
        // 74898 is the sum of the six matching codes 2, 16, 128, 1024, 8192 and 65536; any changed
        // argument or a set bit 0 makes the body run.
        if (composer2.shouldExecute(dirty & 1, (74899 & dirty) != 74898)) {
            CrossAlignment shape = PaymentSheetDimens.shape;
            CardLayout cardLayout = WidgetVersionEntity.start;
            float smallSpacing = PaymentSheetDimens.smallSpacing;
            SelectTextGetter borderStroke = WidgetVersionEntity.spacedBy(smallSpacing);
            // The click handler is recreated when "enabled" or "onClick" changed.
            int changedInputs = ((dirty & 112) == 32 ? 1 : 0) | ((458752 & dirty) == 131072 ? 1 : 0);
            Object rememberedValue = composer2.rememberedValue();
            // The handler is also built on first composition, when nothing has been remembered yet
            // and the slot holds ComposeRuntime.EMPTY.
            if (changedInputs != 0 || rememberedValue == ComposeRuntime.EMPTY) {
                rememberedValue = new DeferredAction(enabled, onClick, 0);
                composer2.updateRememberedValue(rememberedValue);
            }
            Modifier2 clickable = androidx.compose.foundation.layout.b_2.d(
                    androidx.compose.foundation.b_2.b(modifier, enabled, text, null,
                            (Function0) rememberedValue, 12), 1.0f);
            float minHeight = PaymentSheetDimens.minHeight;
            float maxHeight = PaymentSheetDimens.maxHeight;
            float itemHeight = PaymentSheetDimens.itemHeight;
            Modifier2 paddedModifier = AudioResult.padding(
                    androidx.compose.foundation.layout.b_2.o(clickable, minHeight, itemHeight, maxHeight, itemHeight),
                    smallSpacing, 0.0f, 2);
            // The row measure policy spaces its items by smallSpacing and aligns them on the cross
            // axis with PaymentSheetDimens.shape.
            RowMeasurePolicy rowPolicy = DownloadStore.measurePolicy(borderStroke, shape, composer2, 54);
            int any = Long.hashCode(composer2.compositeKeyHash);
            RunSafelyContinuation parentContext = composer2.currentLocalMap();
            Modifier2 boxModifier = TtsConfig.materialize(composer2, paddedModifier);
            DownloadListener.companion.getClass();
            RecordFactoryG constructor = NodeSetters.constructor;
            composer2.startReusableNode();
            if (composer2.inserting) {
                composer2.createNode(constructor);
            } else {
                composer2.useNode();
            }
            EngineVoice updaterF = NodeSetters.setMeasurePolicy;
            ComposeStates.set(composer2, rowPolicy, updaterF);
            EngineVoice updaterE = NodeSetters.setLocalMap;
            ComposeStates.set(composer2, parentContext, updaterE);
            Integer hashKey = any;
            EngineVoice updaterG = NodeSetters.setKeyHash;
            ComposeStates.update(composer2, hashKey, updaterG);
            AvailabilityStatus updaterH = NodeSetters.initNode;
            ComposeStates.init(composer2, updaterH);
            EngineVoice updaterD = NodeSetters.setModifier;
            ComposeStates.set(composer2, boxModifier, updaterD);
            // The two branches use different replace-group keys, so switching between having and
            // not having an icon replaces the group rather than reusing the other branch's slots.
            if (icon == null) {
                composer2.startReplaceGroup(-1597947094);
                composer2.end(false);
            } else {
                composer2.startReplaceGroup(-1597947093);
                float largeSpacing = PaymentSheetDimens.largeSpacing;
                Modifier2 iconModifier = androidx.compose.foundation.layout.b_2.k(
                        AppDatabaseHolder.INSTANCE, largeSpacing, 0.0f, largeSpacing, largeSpacing, 2);
                MeasurePolicy measurePolicy = AuthErrorCode.measurePolicy(Alignments.topStart, false);
                int iconHash = Long.hashCode(composer2.compositeKeyHash);
                RunSafelyContinuation iconContext = composer2.currentLocalMap();
                Modifier2 iconLayout = TtsConfig.materialize(composer2, iconModifier);
                composer2.startReusableNode();
                if (composer2.inserting) {
                    composer2.createNode(constructor);
                } else {
                    composer2.useNode();
                }
                // The icon box reuses the constructor and setters captured for the outer row.
                ComposeStates.set(composer2, measurePolicy, updaterF);
                ComposeStates.set(composer2, iconContext, updaterE);
                TextUtils2.setKeyHashAndInit(iconHash, composer2, updaterG, composer2, updaterH);
                ComposeStates.set(composer2, iconLayout, updaterD);
                // The chosen color is wrapped in PendingLinkHolder and handed to the icon lambda.
                long iconColor = enabled ? colors.iconColor : colors.disabledIconColor;
                icon.invoke(new PendingLinkHolder(iconColor), composer2, 0);
                // Closes the icon node first, then the replace group that holds it.
                composer2.end(true);
                composer2.end(false);
            }
            // Like the icon, the label switches to the disabled color when enabled is false.
            long textColor = enabled ? colors.textColor : colors.disabledTextColor;
            int maxLines = PaymentSheetDimens.maxLines;
            long bodyTextSize = PaymentSheetDimens.labelTextSize;
            FontWeight fontWeightMedium = PaymentSheetDimens.textStyle;
            long bodySize = PaymentSheetDimens.titleTextSize;
            long elevation = PaymentSheetDimens.disabledColor;
            LinkSignupState textParams = new LinkSignupState(textColor, bodyTextSize, fontWeightMedium, null,
                    elevation, maxLines, bodySize, 16613240);
            // This weight check matches the RangeRow weight of 1.0f passed below; with that
            // constant it never throws.
            if (!(1.0f > 0.0d)) {
                Preconditions.throwIllegalArgument("invalid weight; must be greater than zero");
            }
            // Only text's own change bits (dirty & 14) are forwarded to the text call.
            ConflictType.text(text,
                    new RangeRow(1.0f, true),
                    textParams, null, 0, false, 1, 0, null, composer2,
                    (dirty & 14) | 1572864, 952);
            // Closes the row node after both the icon and text children have been emitted.
            composer2.end(true);
        } else {
            composer2.skipToGroupEnd();
        }
        ConflictOwner scope = composer2.endRestartGroup();
        if (scope != null) {
            // Stores all six arguments and the original changed flags for the restart block.
            scope.block = new ControllerDelegate(text, enabled, colors, modifier, icon, onClick, changed, 0);
        }
    }
}
