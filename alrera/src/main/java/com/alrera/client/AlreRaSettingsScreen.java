/*
 * Builds a full-screen performance settings panel that reads and drives the shared
 * adaptive-performance controller. layout() derives all geometry from the current screen size, and
 * both init() and drawContent() call it, so the buttons and the painted overlays line up. init()
 * registers eight toggle buttons in two columns plus an FPS minus/input/plus row and a Done
 * button, and records each rectangle as a ControlView. Each click first applies a changed typed
 * FPS, then runs its action, then replaces the screen with a fresh instance so every label is
 * rebuilt from controller state. Rendering draws the vanilla widgets, covers them with custom
 * opaque artwork, then redraws the text field on top.
 */
package com.alrera.client;

import com.alrera.FpsTargetInput;
import com.alrera.PerformanceBenchmark;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Compact, responsive Performance Core control panel.
 *
 * <p>Draws its own backdrop, metrics and control overlays on top of the
 * standard buttons and the FPS text input.</p>
 */
public final class AlreRaSettingsScreen extends Screen {
    private static final int MIN_TARGET = 30;
    private static final int MAX_TARGET = 2000;

    /**
     * ARGB palette; every entry has alpha 0xFF, so each fill fully covers whatever was drawn
     * beneath it, including the vanilla buttons.
     */
    private static final int COLOR_BACKDROP = 0xFF080B10;
    private static final int COLOR_PANEL = 0xFF101720;
    private static final int COLOR_SIDEBAR = 0xFF0C1219;
    private static final int COLOR_SURFACE = 0xFF17212B;
    private static final int COLOR_SURFACE_HOVER = 0xFF202E39;
    private static final int COLOR_SURFACE_ACTIVE = 0xFF153136;
    private static final int COLOR_BORDER = 0xFF2A3947;
    private static final int COLOR_ACCENT = 0xFF38D6C0;
    private static final int COLOR_ACCENT_DARK = 0xFF1D4A49;
    private static final int COLOR_TEXT = 0xFFF1F6FA;
    private static final int COLOR_MUTED = 0xFF8A9AA9;
    private static final int COLOR_OFF = 0xFF647484;

    /**
     * Screen-space rectangle that mirrors a button's bounds so the custom painter can decide hover
     * and placement without querying the widget.
     */
    private record ControlView(int x, int y, int width, int height) {
        boolean contains(final int mouseX, final int mouseY) {
            // Half-open test: the left and top edges are inside, the right and bottom edges are
            // not, so x=10, width=100 covers mouseX 10..109 and 110 is outside.
            return mouseX >= this.x
                    && mouseX < this.x + this.width
                    && mouseY >= this.y
                    && mouseY < this.y + this.height;
        }
    }

    /**
     * Snapshot of every coordinate and size the screen uses, computed fresh from width and height
     * on each call rather than cached.
     */
    private record Layout(
            int panelLeft,
            int panelTop,
            int panelRight,
            int panelBottom,
            int sidebarWidth,
            int contentLeft,
            int contentWidth,
            int metricsY,
            int metricHeight,
            int controlsTop,
            int controlHeight,
            int controlGap,
            int columnGap,
            int columnWidth,
            int fpsY,
            int fpsButtonWidth,
            int fpsInputWidth,
            int fpsGap,
            int doneY,
            boolean compact,
            boolean tiny
    ) {
    }

    /**
     * Screen restored on close, and handed to every refreshed instance so the chain still returns
     * to the original caller.
     */
    private final Screen parent;
    /**
     * Controller captured once per instance; because refresh() builds a new screen, the new
     * instance fetches it again.
     */
    private final AdaptivePerformance controller = AlreRaClient.controller();
    /**
     * Toggle rectangles in creation order; drawContent reads them by index 0..7, so the order of
     * addControl calls in init() fixes which painted label sits on which button.
     */
    private final List<ControlView> controlViews = new ArrayList<>(8);
    /**
     * Stays null until init() runs, which is why applyTypedFps and extractRenderState check for
     * null.
     */
    private EditBox targetFpsInput;
    /**
     * Rectangles of the minus, plus and Done buttons, kept only for custom painting.
     */
    private ControlView minusView;
    private ControlView plusView;
    private ControlView doneView;

    public AlreRaSettingsScreen(final Screen parent) {
        super(Component.literal("AlreRa Settings"));
        this.parent = parent;
    }

    /**
     * Chooses sizes from two thresholds: tiny when height < 360, and compact when tiny, width <
     * 760 or height < 460; most spacings then pick among three or two fixed values.
     */
    private Layout layout() {
        final boolean tiny = this.height < 360;
        final boolean compact = tiny || this.width < 760 || this.height < 460;
        // Panel width is width - 20 clamped to 300..760, centred horizontally: width 854 gives 760
        // at left 47, width 400 gives 380 at left 10, and width 280 gives 300 at left -10, so the
        // panel overhangs a very narrow screen.
        final int panelWidth = Math.min(760, Math.max(300, this.width - 20));
        final int panelLeft = (this.width - panelWidth) / 2;
        final int panelTop = tiny ? 4 : 12;
        final int panelRight = panelLeft + panelWidth;
        // The panel stretches to the bottom margin whatever its content needs; nothing here checks
        // that the FPS row fits above panelBottom.
        final int panelBottom = this.height - (tiny ? 4 : 12);
        final int sidebarWidth = 0;
        // Content is inset 16 pixels on each side, so for a 760-wide panel contentWidth is 728.
        final int contentLeft = panelLeft + 16;
        final int contentWidth = Math.max(180, panelRight - 16 - contentLeft);
        final int metricsY = panelTop + (tiny ? 43 : 52);
        final int metricHeight = tiny ? 31 : 42;
        final int controlHeight = tiny ? 21 : compact ? 29 : 33;
        final int controlGap = tiny ? 4 : compact ? 5 : 7;
        final int controlsTop = panelTop + (tiny ? 105 : compact ? 116 : 122);
        final int columnGap = tiny ? 5 : 9;
        // Two equal columns sharing one gap, at least 80 wide: contentWidth 728 with gap 9 gives
        // (728 - 9) / 2 = 359.
        final int columnWidth = Math.max(80, (contentWidth - columnGap) / 2);
        final int fpsButtonWidth = tiny ? 28 : 32;
        final int fpsGap = tiny ? 4 : 7;
        // This Done width must stay equal to the one recomputed in init(), or the input field and
        // Done button will overlap or leave a hole.
        final int doneWidth = compact ? 84 : 108;
        // The input takes whatever the row leaves after two buttons, three gaps and Done, but
        // never less than 48: 728 - 64 - 21 - 108 = 535 at full size.
        final int fpsInputWidth = Math.max(
                48,
                contentWidth - fpsButtonWidth * 2 - fpsGap * 3 - doneWidth
        );
        // Places the FPS row 12 pixels under four control rows and three gaps; at full size that
        // is 4 * 33 + 3 * 7 + 12 = 165 below controlsTop, i.e. panelTop + 287.
        final int fpsY = controlsTop + controlHeight * 4 + controlGap * 3 + 12;
        // Same y as the minus/input/plus row in init(), so the whole FPS row shares one baseline.
        final int doneY = fpsY + 2;
        return new Layout(
                panelLeft,
                panelTop,
                panelRight,
                panelBottom,
                sidebarWidth,
                contentLeft,
                contentWidth,
                metricsY,
                metricHeight,
                controlsTop,
                controlHeight,
                controlGap,
                columnGap,
                columnWidth,
                fpsY,
                fpsButtonWidth,
                fpsInputWidth,
                fpsGap,
                doneY,
                compact,
                tiny
        );
    }

    @Override
    protected void init() {
        // init() can run again on the same instance, for example when the window is resized;
        // without clearing, old rectangles would stay at indices 0..7 and the overlays would be
        // drawn at stale positions.
        this.controlViews.clear();
        final Layout l = layout();
        final int leftX = l.contentLeft();
        // The right column starts one column width plus the gap after the left one.
        final int rightX = leftX + l.columnWidth() + l.columnGap();
        final int rowStep = l.controlHeight() + l.controlGap();

        // Row 0: auto optimization (index 0) and boost (index 1); later rows follow the same
        // left-then-right pattern, ending with shader (6) and benchmark (7).
        this.addControl(this.autoText(), leftX, l.controlsTop(), l.columnWidth(), l.controlHeight(),
                () -> {
                    // Each toggle mutates the controller and then rebuilds the screen, because
                    // button labels are fixed when a button is built.
                    this.controller.toggle(Minecraft.getInstance());
                    this.refresh();
                });

        this.addControl(this.boostText(), rightX, l.controlsTop(), l.columnWidth(), l.controlHeight(),
                () -> {
                    this.controller.toggleBoost(Minecraft.getInstance());
                    this.refresh();
                });

        this.addControl(this.cullingText(), leftX, l.controlsTop() + rowStep,
                l.columnWidth(), l.controlHeight(),
                () -> {
                    // Entity culling is the only toggle that does not pass the client instance to
                    // the controller.
                    this.controller.toggleEntityCulling();
                    this.refresh();
                });

        this.addControl(this.renderDistanceText(), rightX, l.controlsTop() + rowStep,
                l.columnWidth(), l.controlHeight(),
                () -> {
                    this.controller.toggleAdaptiveRenderDistance(Minecraft.getInstance());
                    this.refresh();
                });

        this.addControl(this.elytraText(), leftX, l.controlsTop() + rowStep * 2,
                l.columnWidth(), l.controlHeight(),
                () -> {
                    this.controller.toggleElytraBoost(Minecraft.getInstance());
                    this.refresh();
                });

        this.addControl(this.unlockText(), rightX, l.controlsTop() + rowStep * 2,
                l.columnWidth(), l.controlHeight(),
                () -> {
                    this.controller.toggleFpsUnlock(Minecraft.getInstance());
                    this.refresh();
                });

        this.addControl(this.shaderText(), leftX, l.controlsTop() + rowStep * 3,
                l.columnWidth(), l.controlHeight(),
                () -> {
                    this.controller.toggleShaderSafeMode(Minecraft.getInstance());
                    this.refresh();
                });

        // The benchmark button starts or stops the run through the same toggle-then-refresh
        // pattern; its painted badge reads LIVE or READY from isBenchmarkActive().
        this.addControl(this.benchmarkText(), rightX, l.controlsTop() + rowStep * 3,
                l.columnWidth(), l.controlHeight(),
                () -> {
                    this.controller.toggleBenchmark(Minecraft.getInstance());
                    this.refresh();
                });

        // Matches Layout.doneY, so minus, input, plus and Done share one top edge.
        final int auxY = l.fpsY() + 2;
        // Auxiliary controls are at least 24 tall: tiny gives max(24, 18) = 24, compact 26, full
        // size 30.
        final int auxHeight = Math.max(24, l.controlHeight() - 3);
        final int minusX = l.contentLeft();
        final int inputX = minusX + l.fpsButtonWidth() + l.fpsGap();
        final int plusX = inputX + l.fpsInputWidth() + l.fpsGap();
        final int doneWidth = l.compact() ? 84 : 108;

        // Steps the controller's current target, not the field text; the addButton wrapper applies
        // a changed typed value first, so typing 100 over a target of 60 and pressing minus yields
        // 100 - 15 = 85.
        this.minusView = this.addButton(Component.literal("−"), minusX, auxY, l.fpsButtonWidth(), auxHeight,
                () -> {
                    this.controller.setTargetFps(Minecraft.getInstance(), this.controller.getTargetFps() - 15);
                    this.refresh();
                });
        this.targetFpsInput = new EditBox(
                this.font,
                inputX,
                auxY,
                l.fpsInputWidth(),
                auxHeight,
                Component.literal("FPS limit")
        );
        // The field starts from the controller's target; four characters are enough for the
        // largest value in the 30-2000 hint.
        this.targetFpsInput.setValue(Integer.toString(this.controller.getTargetFps()));
        this.targetFpsInput.setMaxLength(4);
        this.targetFpsInput.setHint(Component.literal("30-2000"));
        // Nothing happens per keystroke; the typed text is read only by applyTypedFps when a
        // button is pressed or the screen closes.
        this.targetFpsInput.setResponder(value -> {
        });
        // Registered so it receives focus and keyboard input; it is drawn a second time after the
        // overlays in extractRenderState.
        this.addRenderableWidget(this.targetFpsInput);

        this.plusView = this.addButton(Component.literal("+"), plusX, auxY, l.fpsButtonWidth(), auxHeight,
                () -> {
                    this.controller.setTargetFps(Minecraft.getInstance(), this.controller.getTargetFps() + 15);
                    this.refresh();
                });
        // Done sits flush with the right edge of the content area, 24 pixels tall.
        this.doneView = this.addButton(
                Component.literal("Done"),
                l.contentLeft() + l.contentWidth() - doneWidth,
                l.doneY(),
                doneWidth,
                24,
                () -> {
                    // Applies the typed value before closing; onClose applies the field again, by
                    // then holding the value written back here.
                    this.applyTypedFps();
                    this.onClose();
                }
        );
    }

    /**
     * Registers a toggle button and appends its rectangle to controlViews, so the call order in
     * init() defines the index used by at().
     */
    private void addControl(
            final Component label,
            final int x,
            final int y,
            final int width,
            final int height,
            final Runnable action
    ) {
        this.controlViews.add(this.addButton(label, x, y, width, height, action));
    }

    /**
     * Builds a vanilla button whose click handler wraps the given action, and returns a matching
     * rectangle for the custom painter.
     */
    private ControlView addButton(
            final Component label,
            final int x,
            final int y,
            final int width,
            final int height,
            final Runnable action
    ) {
        final ControlView view = new ControlView(x, y, width, height);
        // The handler reads targetFpsInput without a null check; clicks arrive only after init()
        // has finished and assigned the field.
        this.addRenderableWidget(Button.builder(label, button -> {
            // Only a typed change: applying resets the adaptive target and the frame window.
            if (FpsTargetInput.sanitize(this.targetFpsInput.getValue(), this.controller.getTargetFps())
                    != this.controller.getTargetFps()) {
                this.applyTypedFps();
            }
            // Runs after any typed value was applied, so the action and the refresh it triggers
            // see the new target.
            action.run();
        }).bounds(x, y, width, height).build());
        return view;
    }

    /**
     * Normalizes the field text through FpsTargetInput.sanitize with the current target as
     * fallback, pushes the result to the controller, and writes it back to the field; a missing
     * field passes null to sanitize.
     */
    private void applyTypedFps() {
        final int current = this.controller.getTargetFps();
        final int value = FpsTargetInput.sanitize(
                this.targetFpsInput == null ? null : this.targetFpsInput.getValue(),
                current
        );
        this.controller.setTargetFps(Minecraft.getInstance(), value);
        if (this.targetFpsInput != null) {
            // Rewriting the field makes it show the value that was actually applied rather than
            // the raw text.
            this.targetFpsInput.setValue(Integer.toString(value));
        }
    }

    /**
     * Replaces this screen with a new instance instead of patching labels, because buttons and
     * their text are only created in init(); any unapplied field text is discarded, but the button
     * wrapper has already applied a changed value.
     */
    private void refresh() {
        ClientCompat.setScreen(Minecraft.getInstance(), new AlreRaSettingsScreen(this.parent));
    }

    /**
     * Text given to the vanilla button; drawContent later paints an opaque backdrop and its own
     * shorter label over it.
     */
    private Component autoText() {
        return Component.literal("AUTO OPTIMIZATION " + onOff(this.controller.isEnabled()));
    }

    private Component boostText() {
        return Component.literal("PERFORMANCE BOOST " + onOff(this.controller.isBoostEnabled()));
    }

    private Component cullingText() {
        return Component.literal("ENTITY CULLING " + onOff(this.controller.isEntityCullingEnabled()));
    }

    private Component renderDistanceText() {
        return Component.literal(
                "RENDER DISTANCE AUTO " + onOff(this.controller.isAdaptiveRenderDistanceEnabled())
        );
    }

    private Component elytraText() {
        return Component.literal("ELYTRA FLIGHT GUARD " + onOff(this.controller.isElytraBoostEnabled()));
    }

    private Component unlockText() {
        return Component.literal("FPS UNLOCK " + onOff(this.controller.isFpsUnlockEnabled()));
    }

    private Component shaderText() {
        return Component.literal("SHADER PROTECTION " + onOff(this.controller.isShaderSafeMode()));
    }

    /**
     * The button text says RUNNING/READY while the painted badge says LIVE/READY, both from
     * isBenchmarkActive().
     */
    private Component benchmarkText() {
        return Component.literal(this.controller.isBenchmarkActive()
                ? "BENCHMARK RUNNING"
                : "BENCHMARK READY");
    }

    private String onOff(final boolean enabled) {
        return enabled ? "ON" : "OFF";
    }

    /**
     * Paints one toggle in layers: a shadow shifted 2 pixels down, the body, a top edge that turns
     * accent on hover, a bottom border and a 2-pixel left strip that turns accent when active;
     * active takes precedence over hover for the body colour.
     */
    private void drawControl(
            final GuiRenderAdapter graphics,
            final ControlView view,
            final String label,
            final boolean active,
            final String state,
            final int mouseX,
            final int mouseY
    ) {
        if (view == null) {
            return;
        }
        final boolean hovered = view.contains(mouseX, mouseY);
        final int background = active ? COLOR_SURFACE_ACTIVE : hovered ? COLOR_SURFACE_HOVER : COLOR_SURFACE;
        final int right = view.x() + view.width();
        final int bottom = view.y() + view.height();
        graphics.fill(view.x(), view.y() + 2, right, bottom + 1, 0xFF05080C);
        graphics.fill(view.x(), view.y(), right, bottom, background);
        graphics.fill(view.x(), view.y(), right, view.y() + 1, hovered ? COLOR_ACCENT : COLOR_BORDER);
        graphics.fill(view.x(), bottom - 1, right, bottom, COLOR_BORDER);
        graphics.fill(view.x(), view.y(), view.x() + 2, bottom, active ? COLOR_ACCENT : COLOR_BORDER);

        // The ON/OFF badge is 38x14, inset 7 pixels from the right and vertically centred: with
        // height 33 its top is y + 9.
        final int badgeWidth = 38;
        final int badgeHeight = 14;
        final int badgeX = right - badgeWidth - 7;
        final int badgeY = view.y() + (view.height() - badgeHeight) / 2;
        graphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + badgeHeight,
                active ? COLOR_ACCENT_DARK : 0xFF222D37);
        graphics.centeredText(
                this.font,
                Component.literal(state),
                badgeX + badgeWidth / 2,
                badgeY + 3,
                active ? COLOR_ACCENT : COLOR_MUTED
        );

        // Trim the label to fit before the badge, adding an ellipsis when shortened.
        final int maxLabelWidth = Math.max(0, badgeX - view.x() - 20);
        // First drops characters until the bare label fits, e.g. a 359-wide control puts the badge
        // at x + 314 and allows 294 pixels of label.
        String fittedLabel = label;
        while (!fittedLabel.isEmpty() && this.font.width(fittedLabel) > maxLabelWidth) {
            fittedLabel = fittedLabel.substring(0, fittedLabel.length() - 1);
        }
        // If the label was shortened and something is left, trims further until text plus the
        // ellipsis fits; a label trimmed to nothing gets no ellipsis.
        if (!fittedLabel.equals(label) && !fittedLabel.isEmpty()) {
            while (!fittedLabel.isEmpty() && this.font.width(fittedLabel + "…") > maxLabelWidth) {
                fittedLabel = fittedLabel.substring(0, fittedLabel.length() - 1);
            }
            fittedLabel += "…";
        }

        // Vertical centring assumes a 9-pixel line height; the label is brightest when hovered or
        // active.
        graphics.text(
                this.font,
                fittedLabel,
                view.x() + 10,
                view.y() + (view.height() - 9) / 2,
                hovered ? COLOR_TEXT : active ? COLOR_TEXT : 0xFFD2DBE3,
                false
        );
    }

    /**
     * Paints the minus, plus and Done buttons; primary uses the accent fill with a lighter hover,
     * others use the surface colours, and both share the offset shadow.
     */
    private void drawUtilityButton(
            final GuiRenderAdapter graphics,
            final ControlView view,
            final String label,
            final int mouseX,
            final int mouseY,
            final boolean primary
    ) {
        if (view == null) {
            return;
        }
        final boolean hovered = view.contains(mouseX, mouseY);
        final int background = primary
                ? (hovered ? 0xFF56E3CF : COLOR_ACCENT)
                : (hovered ? COLOR_SURFACE_HOVER : COLOR_SURFACE);
        final int foreground = primary ? 0xFF071419 : COLOR_TEXT;
        graphics.fill(view.x(), view.y() + 2, view.x() + view.width(), view.y() + view.height() + 1, 0xFF05080C);
        graphics.fill(view.x(), view.y(), view.x() + view.width(), view.y() + view.height(), background);
        graphics.fill(view.x(), view.y(), view.x() + view.width(), view.y() + 1, primary ? 0xFF9AF4E7 : COLOR_BORDER);
        graphics.centeredText(
                this.font,
                Component.literal(label),
                view.x() + view.width() / 2,
                view.y() + (view.height() - 9) / 2,
                foreground
        );
    }

    /**
     * Draws a metric card with a muted label above a value; the value and left strip use the
     * accent when highlighted.
     */
    private void drawMetric(
            final GuiRenderAdapter graphics,
            final int x,
            final int y,
            final int width,
            final int height,
            final String label,
            final String value,
            final boolean highlighted
    ) {
        graphics.fill(x, y + 2, x + width, y + height + 1, 0xFF05080C);
        graphics.fill(x, y, x + width, y + height, COLOR_SURFACE);
        graphics.fill(x, y, x + width, y + 1, COLOR_BORDER);
        graphics.fill(x, y, x + 2, y + height, highlighted ? COLOR_ACCENT : COLOR_BORDER);
        // Cards 35 pixels tall or less (the tiny height, 31) use tighter text offsets, 4 and 16
        // instead of 6 and 21.
        final int labelY = height <= 35 ? y + 4 : y + 6;
        final int valueY = height <= 35 ? y + 16 : y + 21;
        graphics.text(this.font, label, x + 9, labelY, COLOR_MUTED, false);
        graphics.text(this.font, value, x + 9, valueY, highlighted ? COLOR_ACCENT : COLOR_TEXT, false);
    }

    /**
     * Paints the whole screen back to front from a freshly computed Layout and live controller
     * values, reading button positions from the stored rectangles.
     */
    private void drawContent(final GuiRenderAdapter graphics, final int mouseX, final int mouseY) {
        final Layout l = this.layout();
        final Minecraft client = Minecraft.getInstance();
        final int panelHeight = l.panelBottom() - l.panelTop();

        // Opaque full-screen backdrop; it covers the vanilla buttons drawn earlier, which still
        // receive clicks because input does not depend on what is painted.
        graphics.fill(0, 0, this.width, this.height, COLOR_BACKDROP);
        // Panel shadow: 2 pixels wider on each side and shifted 3 pixels down.
        graphics.fill(l.panelLeft() - 2, l.panelTop() + 3, l.panelRight() + 2, l.panelBottom() + 3, 0xFF030508);
        graphics.fill(l.panelLeft(), l.panelTop(), l.panelRight(), l.panelBottom(), COLOR_PANEL);
        graphics.fill(l.panelLeft(), l.panelTop(), l.panelRight(), l.panelTop() + 3, COLOR_ACCENT);

        final int contentRight = l.contentLeft() + l.contentWidth();
        graphics.text(this.font, "PERFORMANCE CORE", l.contentLeft(), l.panelTop() + 12, COLOR_TEXT, false);
        graphics.text(
                this.font,
                "Smooth frames. Stable gameplay.",
                l.contentLeft(),
                l.panelTop() + 26,
                COLOR_MUTED,
                false
        );

        // Status pill width is the label's text width plus 20 pixels of padding, right-aligned to
        // the content edge.
        final String statusLabel = this.controller.isEnabled() ? "ACTIVE" : "PAUSED";
        final int statusWidth = this.font.width(statusLabel) + 20;
        final int statusX = contentRight - statusWidth;
        final int statusY = l.panelTop() + 9;
        graphics.fill(statusX, statusY, contentRight, statusY + 20,
                this.controller.isEnabled() ? COLOR_ACCENT_DARK : 0xFF222D37);
        graphics.centeredText(
                this.font,
                Component.literal(statusLabel),
                statusX + statusWidth / 2,
                statusY + 6,
                this.controller.isEnabled() ? COLOR_ACCENT : COLOR_MUTED
        );

        final int metricGap = 6;
        // Three equal cards with two 6-pixel gaps: (728 - 12) / 3 = 238, leaving 2 pixels unused
        // at the right.
        final int metricWidth = (l.contentWidth() - metricGap * 2) / 3;
        final int metricHeight = l.metricHeight();
        this.drawMetric(graphics, l.contentLeft(), l.metricsY(), metricWidth, metricHeight,
                "FPS NOW", Integer.toString(client.getFps()), true);
        this.drawMetric(graphics, l.contentLeft() + metricWidth + metricGap, l.metricsY(),
                metricWidth, metricHeight, "STABLE FPS", Integer.toString(this.controller.getStableFps()), false);
        this.drawMetric(graphics, l.contentLeft() + (metricWidth + metricGap) * 2, l.metricsY(),
                metricWidth, metricHeight, "AUTO TARGET", Integer.toString(this.controller.getAdaptiveTargetFps()), false);

        // Profile line sits 6 pixels below the cards, 4 when tiny.
        final int profileY = l.metricsY() + l.metricHeight() + (l.tiny() ? 4 : 6);
        graphics.text(
                this.font,
                "MODS " + this.controller.getLoadedModCount(),
                l.contentLeft(),
                profileY,
                COLOR_MUTED,
                false
        );
        graphics.text(
                this.font,
                "LOAD " + this.controller.getModLoadLevel(),
                l.contentLeft() + 90,
                profileY,
                COLOR_MUTED,
                false
        );
        final String guard = this.controller.isModLoadGuardActive() ? "GUARD ACTIVE" : "GUARD READY";
        // Right-aligned, but never starting left of contentLeft + 180, so on narrow panels it may
        // run past the content edge instead of overlapping MODS and LOAD.
        graphics.text(
                this.font,
                guard,
                Math.max(l.contentLeft() + 180, contentRight - this.font.width(guard)),
                profileY,
                this.controller.isModLoadGuardActive() ? COLOR_ACCENT : COLOR_MUTED,
                false
        );

        graphics.text(this.font, "ENGINE CONTROLS", l.contentLeft(), l.controlsTop() - (l.tiny() ? 13 : 15),
                COLOR_TEXT, false);
        // The subtitle is skipped on tiny screens and never starts closer than 118 pixels to the
        // content's left edge.
        if (!l.tiny()) {
            graphics.text(
                    this.font,
                    "Switch only what you need",
                    l.contentLeft() + Math.max(118, l.contentWidth() - 142),
                    l.controlsTop() - 15,
                    COLOR_MUTED,
                    false
            );
        }

        // Each index must match the order of addControl calls in init(); at() returns null when a
        // rectangle is absent and drawControl then skips it.
        this.drawControl(graphics, this.at(0), "AUTO OPTIMIZE", this.controller.isEnabled(),
                this.onOff(this.controller.isEnabled()), mouseX, mouseY);
        this.drawControl(graphics, this.at(1), "PERFORMANCE BOOST", this.controller.isBoostEnabled(),
                this.onOff(this.controller.isBoostEnabled()), mouseX, mouseY);
        this.drawControl(graphics, this.at(2), "ENTITY CULLING", this.controller.isEntityCullingEnabled(),
                this.onOff(this.controller.isEntityCullingEnabled()), mouseX, mouseY);
        this.drawControl(graphics, this.at(3), "VIEW DISTANCE", this.controller.isAdaptiveRenderDistanceEnabled(),
                this.onOff(this.controller.isAdaptiveRenderDistanceEnabled()), mouseX, mouseY);
        this.drawControl(graphics, this.at(4), "ELYTRA GUARD", this.controller.isElytraBoostEnabled(),
                this.onOff(this.controller.isElytraBoostEnabled()), mouseX, mouseY);
        this.drawControl(graphics, this.at(5), "FPS UNLOCK", this.controller.isFpsUnlockEnabled(),
                this.onOff(this.controller.isFpsUnlockEnabled()), mouseX, mouseY);
        this.drawControl(graphics, this.at(6), "SHADER SAFE MODE", this.controller.isShaderSafeMode(),
                this.onOff(this.controller.isShaderSafeMode()), mouseX, mouseY);
        this.drawControl(graphics, this.at(7), "BENCHMARK", this.controller.isBenchmarkActive(),
                this.controller.isBenchmarkActive() ? "LIVE" : "READY", mouseX, mouseY);

        // Backing panel for the FPS row, from 4 pixels above fpsY to controlHeight + 4 below it,
        // with its own shadow and accent strip.
        final int fpsPanelY = l.fpsY() - 4;
        graphics.fill(l.contentLeft(), fpsPanelY + 2, contentRight, l.fpsY() + l.controlHeight() + 5, 0xFF05080C);
        graphics.fill(l.contentLeft(), fpsPanelY, contentRight, l.fpsY() + l.controlHeight() + 4, COLOR_SURFACE);
        graphics.fill(l.contentLeft(), fpsPanelY, contentRight, fpsPanelY + 1, COLOR_BORDER);
        graphics.fill(l.contentLeft(), fpsPanelY, l.contentLeft() + 2, l.fpsY() + l.controlHeight() + 4, COLOR_ACCENT);
        graphics.text(this.font, "FPS TARGET", l.contentLeft() + 4, l.fpsY() - 11, COLOR_MUTED, false);
        graphics.text(this.font, "30–2000", contentRight - this.font.width("30–2000") - 4,
                l.fpsY() - 11, COLOR_MUTED, false);

        this.drawUtilityButton(graphics, this.minusView, "−", mouseX, mouseY, false);
        this.drawUtilityButton(graphics, this.plusView, "+", mouseX, mouseY, false);
        // Compact layouts paint a shorter label; the underlying button still holds the text Done.
        this.drawUtilityButton(graphics, this.doneView, l.compact() ? "SAVE" : "SAVE & CLOSE", mouseX, mouseY, true);

        if (!l.tiny()) {
            // A past result is shown only while no run is active and the result reports data;
            // otherwise a fixed hint line fills the slot.
            if (!this.controller.isBenchmarkActive() && this.controller.benchmarkResult().hasData()) {
                final PerformanceBenchmark.Result result = this.controller.benchmarkResult();
                graphics.text(
                        this.font,
                        "LAST RUN   AVG " + result.averageFps() + " FPS   •   1% LOW "
                                + result.onePercentLowFps(),
                        l.contentLeft(),
                        l.fpsY() + l.controlHeight() + 11,
                        COLOR_MUTED,
                        false
                );
            } else {
                graphics.text(
                        this.font,
                        "Frame pacing matters more than a peak FPS number.",
                        l.contentLeft(),
                        l.fpsY() + l.controlHeight() + 11,
                        COLOR_MUTED,
                        false
                );
            }
        }
    }

    /**
     * Bounds-checked lookup that returns null instead of throwing when fewer than index + 1
     * toggles are registered.
     */
    private ControlView at(final int index) {
        return index >= 0 && index < this.controlViews.size() ? this.controlViews.get(index) : null;
    }

    @Override
    public void extractRenderState(
            final GuiGraphicsExtractor graphics,
            final int mouseX,
            final int mouseY,
            final float delta
    ) {
        // Order matters: the superclass draws the widgets, drawContent covers them with opaque
        // artwork, and the field is drawn again so it stays visible above the overlays.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
        this.drawContent(new ClientGuiAdapter(graphics), mouseX, mouseY);
        if (this.targetFpsInput != null) {
            this.targetFpsInput.extractRenderState(graphics, mouseX, mouseY, delta);
        }
    }

    @Override
    public void onClose() {
        // Closing by any route, including Escape, applies the typed FPS before returning to the
        // parent.
        this.applyTypedFps();
        ClientCompat.setScreen(Minecraft.getInstance(), this.parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running behind the screen, so the FPS metrics keep
        // changing while it is open.
        return false;
    }
}
