/*
 * Builds a font settings screen on a generic config-screen framework, where every control edits a
 * detached draft of the runtime font config held in one UiState. createDefinition initializes the
 * font client and requests a profile sync. It prepares the draft, then registers tabs, a key
 * binding, buttons and a size slider bound to UiState methods, and one selectable entry per
 * profile. Commit and "load" copy the draft into the runtime config, and reset reloads the draft
 * from it. Refresh and file drops build a new screen around a reloaded copy of the state, and
 * dropped fonts are moved into the user fonts folder under names that do not clash.
 */
package JP.BrileTec.font.fabric.client;

import JP.BrileTec.font.client.FontAntialiasingMode;
import JP.BrileTec.font.client.FontClient;
import JP.BrileTec.font.client.FontConfig;
import JP.BrileTec.font.client.FontKeyBindings;
import JP.BrileTec.font.client.FontProfile;
import JP.BrileTec.font.client.FontRenderMode;
import JP.BrileTec.font.client.FontRuntime;
import JP.BrileTec.font.client.FontStorage;
import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.api.TranslationResolver;
import JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen;
import JP.BrileTec.simpleguiapi.client.SimpleGuiMinecraftCompat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class FontSimpleGuiScreen extends SimpleGuiConfigScreen {
	/**
	 * The lower bound is a runtime size of 0.5 converted to user units. Slider values are clamped
	 * to this range and snapped to SIZE_STEP by clampAndSnapSize.
	 */
	private static final double MIN_SIZE = FontStorage.runtimeSizeToUserSize(0.5);
	private static final double MAX_SIZE = 60.0;
	private static final double SIZE_STEP = 0.25;

	private final Screen parentScreen;
	/**
	 * The definition's callbacks and controls capture this exact object, so swapping state means
	 * constructing a new screen, as refresh and import do.
	 */
	private final UiState uiState;

	public FontSimpleGuiScreen(Screen parent) {
		this(parent, new UiState());
	}

	/**
	 * createDefinition has to run inside the super call, before the fields are assigned, so it
	 * receives the state as an argument instead of reading this.uiState.
	 */
	private FontSimpleGuiScreen(Screen parent, UiState uiState) {
		super(parent, createDefinition(uiState), Component::translatable);
		this.parentScreen = parent;
		this.uiState = uiState;
	}

	/**
	 * ensureDraft loads the runtime config only when the state has no draft yet. A state handed
	 * over by refresh or import keeps its draft and only has its selection repaired. The draft
	 * must exist before sortedProfiles reads it below.
	 */
	private static SimpleGuiDefinition createDefinition(UiState uiState) {
		FontClient.init();
		FontRuntime.requestProfilesSyncAsync();
		uiState.ensureDraft(FontRuntime.getConfig());

		SimpleGuiDefinition.Builder builder = SimpleGuiDefinition.builder("screen.font.api_config")
			.addTab(SimpleGuiTab.allTab("all", "screen.font.all", 4))
			.addTab(SimpleGuiTab.of("fonts", "screen.font.fonts", 4))
			.addTab(SimpleGuiTab.of("keys", "screen.font.keys", 4))
			.addEntry(new SimpleGuiDefinition.KeyBindSetting("keys", "key.font.open_screen", FontKeyBindings.OPEN_SCREEN, 12))
			.callbacks(SimpleGuiCallbacks.of(
				uiState::commitDraft,
				uiState::resetDraft,
				FontSimpleGuiScreen::noop,
				FontSimpleGuiScreen::importDroppedFonts
			))
			.reloadButton("button.font.refresh", FontSimpleGuiScreen::refreshCurrentScreen);

		// Both tabs get their own control objects, but all of them are bound to the same UiState,
		// so a change made on one tab is visible on the other.
		addFontControls(builder, "all", uiState);
		addFontControls(builder, "fonts", uiState);

		// Entries are built once per screen from the draft's profiles and store only an id, so
		// profiles added later appear only after the screen is rebuilt.
		List<FontProfile> profiles = sortedProfiles(uiState.draftConfig);
		if (profiles.isEmpty()) {
			builder.addEntry(new EmptyFontsSetting("fonts", "label.font.no_fonts"));
		} else {
			for (FontProfile profile : profiles) {
				builder.addEntry(new FontSelectSetting("fonts", profileDisplayName(profile), uiState, profile.id));
			}
		}

		return builder.build();
	}

	/**
	 * The enable predicates gate the controls: "disable" needs a pending active id, while "load",
	 * size and weight need a selected profile. The render mode, shadow, folder and antialiasing
	 * controls are always enabled.
	 */
	private static void addFontControls(SimpleGuiDefinition.Builder builder, String tabId, UiState uiState) {
		builder
			.addControl(new SimpleGuiDefinition.ButtonControl(tabId, "disable", 3, () -> Component.translatable("button.font.disable"), uiState::disablePendingActive, uiState::canDisablePendingActive))
			.addControl(new SimpleGuiDefinition.ButtonControl(tabId, "load", 3, () -> Component.translatable("button.font.load"), uiState::loadSelectedNow, uiState::hasSelectedProfile))
			.addControl(new SimpleGuiDefinition.SliderControl(tabId, "selected_size", 6, uiState::sizeSliderLabel, uiState::selectedSize, uiState::setSelectedSize, MIN_SIZE, MAX_SIZE, uiState::hasSelectedProfile))
			.addControl(new SimpleGuiDefinition.ButtonControl(tabId, "weight_toggle", 3, uiState::weightButtonLabel, uiState::toggleSelectedWeight, uiState::hasSelectedProfile))
			.addControl(new SimpleGuiDefinition.ButtonControl(tabId, "render_mode", 3, uiState::renderModeButtonLabel, uiState::cycleRenderMode))
			.addControl(new SimpleGuiDefinition.ButtonControl(tabId, "shadow_toggle", 3, uiState::shadowButtonLabel, uiState::toggleShadow))
			.addControl(new SimpleGuiDefinition.ButtonControl(tabId, "open_folder", 3, () -> Component.translatable("button.font.add"), FontRuntime::openFontsFolder))
			.addControl(new SimpleGuiDefinition.ButtonControl(tabId, "antialiasing", 6, uiState::antialiasingButtonLabel, uiState::cycleAntialiasing));
	}

	/**
	 * Fills the third callback slot, which this screen does not use.
	 */
	private static void noop() {
	}

	/**
	 * Does nothing unless this screen type is currently open. loadFrom resets the selection to the
	 * committed active profile and discards uncommitted draft edits. Only previewEnabled survives
	 * from the copied state.
	 */
	private static void refreshCurrentScreen() {
		Minecraft client = Minecraft.getInstance();
		if (client == null || !(SimpleGuiMinecraftCompat.currentScreen(client) instanceof FontSimpleGuiScreen currentScreen)) {
			return;
		}

		FontRuntime.syncProfilesWithFolder();
		UiState nextState = currentScreen.uiState.copy();
		nextState.loadFrom(FontRuntime.getConfig());
		// A new screen is required because the controls and profile entries are fixed when the
		// definition is built. inheritViewState carries the framework's view state over to the new
		// screen.
		FontSimpleGuiScreen nextScreen = new FontSimpleGuiScreen(currentScreen.parentScreen, nextState);
		nextScreen.inheritViewState(currentScreen);
		SimpleGuiMinecraftCompat.setScreen(client, nextScreen);
	}

	private static void reopenCurrentScreen(UiState overrideState) {
		Minecraft client = Minecraft.getInstance();
		if (client == null || !(SimpleGuiMinecraftCompat.currentScreen(client) instanceof FontSimpleGuiScreen currentScreen)) {
			return;
		}
		UiState nextState = overrideState == null ? currentScreen.uiState.copy() : overrideState;
		FontSimpleGuiScreen nextScreen = new FontSimpleGuiScreen(currentScreen.parentScreen, nextState);
		nextScreen.inheritViewState(currentScreen);
		SimpleGuiMinecraftCompat.setScreen(client, nextScreen);
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	/**
	 * Rebuilds the screen only if at least one file was imported. The first imported font becomes
	 * both selected and pending active in the new draft, but nothing is applied to the runtime
	 * until commit or load.
	 */
	private static void importDroppedFonts(List<Path> paths) {
		Minecraft client = Minecraft.getInstance();
		if (client == null || !(SimpleGuiMinecraftCompat.currentScreen(client) instanceof FontSimpleGuiScreen currentScreen)) {
			return;
		}

		List<Path> importedFonts = importFontFiles(paths);
		if (importedFonts.isEmpty()) {
			return;
		}

		FontRuntime.syncProfilesWithFolder();
		UiState nextState = currentScreen.uiState.copy();
		nextState.loadFrom(FontRuntime.getConfig());
		nextState.selectProfileByPath(importedFonts.getFirst());
		FontSimpleGuiScreen nextScreen = new FontSimpleGuiScreen(currentScreen.parentScreen, nextState);
		nextScreen.inheritViewState(currentScreen);
		SimpleGuiMinecraftCompat.setScreen(client, nextScreen);
	}

	/**
	 * A null list yields an empty result. Unsupported files and failed moves are skipped without
	 * error, and the result keeps the input order.
	 */
	private static List<Path> importFontFiles(List<Path> paths) {
		List<Path> importedFonts = new ArrayList<>();
		if (paths == null) {
			return importedFonts;
		}

		Path fontsDir = FontStorage.ensureUserFontsDir();
		for (Path path : paths) {
			if (!FontStorage.isSupportedFontFile(path)) {
				continue;
			}
			Path imported = moveDroppedFile(path, fontsDir);
			if (imported != null) {
				importedFonts.add(imported);
			}
		}
		return importedFonts;
	}

	/**
	 * Returns null for null input or on any IO or security failure. Both paths are made absolute
	 * and normalized so the equality check can recognise a file that is already in the fonts
	 * folder. Such a file is returned as is, without moving.
	 */
	private static Path moveDroppedFile(Path sourcePath, Path targetDir) {
		if (sourcePath == null || sourcePath.getFileName() == null || targetDir == null) {
			return null;
		}

		Path source = sourcePath.toAbsolutePath().normalize();
		try {
			Files.createDirectories(targetDir);
			Path target = uniqueTargetPath(targetDir.toAbsolutePath().normalize(), source.getFileName().toString(), source);
			if (source.equals(target)) {
				return source;
			}
			// Files.move without options throws if the target already exists, for example when it
			// appears after uniqueTargetPath checked it. That exception lands in the catch and
			// yields null.
			return Files.move(source, target).toAbsolutePath().normalize();
		} catch (IOException | SecurityException ignored) {
			return null;
		}
	}

	/**
	 * The candidate name is accepted if it is the source itself or does not exist; otherwise a
	 * counter goes before the extension. Example: with "Font.ttf" and "Font-1.ttf" already taken,
	 * the result is "Font-2.ttf". Since dot must be above 0, ".hidden" counts as having no
	 * extension and becomes ".hidden-1".
	 */
	private static Path uniqueTargetPath(Path targetDir, String fileName, Path source) throws IOException {
		Path candidate = targetDir.resolve(fileName).normalize();
		if (source.equals(candidate) || !Files.exists(candidate)) {
			return candidate;
		}

		int dot = fileName.lastIndexOf('.');
		String base = dot > 0 ? fileName.substring(0, dot) : fileName;
		String extension = dot > 0 ? fileName.substring(dot) : "";
		int index = 1;
		do {
			candidate = targetDir.resolve(base + "-" + index + extension).normalize();
			index++;
		} while (!source.equals(candidate) && Files.exists(candidate));
		return candidate;
	}

	/**
	 * Null profiles are dropped, and the rest are sorted case-insensitively by display name, so
	 * the file name usually decides the order. List.sort is stable, so equal names keep their
	 * config order.
	 */
	private static List<FontProfile> sortedProfiles(FontConfig config) {
		List<FontProfile> profiles = new ArrayList<>();
		if (config == null || config.profiles == null) {
			return profiles;
		}
		for (FontProfile profile : config.profiles) {
			if (profile != null) {
				profiles.add(profile);
			}
		}
		profiles.sort(Comparator.comparing(FontSimpleGuiScreen::profileDisplayName, String.CASE_INSENSITIVE_ORDER));
		return profiles;
	}

	/**
	 * Profiles are rebuilt as new FontProfile objects, so draft edits to size or weight never
	 * reach the source's profile objects. A null source yields a freshly constructed FontConfig
	 * with an empty profile list.
	 */
	private static FontConfig copyConfig(FontConfig source) {
		FontConfig copy = new FontConfig();
		if (source == null) {
			return copy;
		}
		copy.version = source.version;
		copy.activeProfileId = source.activeProfileId;
		copy.renderMode = source.renderMode;
		copy.antialiasing = source.antialiasing;
		copy.disableShadow = source.disableShadow;
		copy.profiles = new ArrayList<>();
		if (source.profiles == null) {
			return copy;
		}
		for (FontProfile profile : source.profiles) {
			if (profile != null) {
				copy.profiles.add(copyProfile(profile));
			}
		}
		return copy;
	}

	private static FontProfile copyProfile(FontProfile source) {
		if (source == null) {
			return null;
		}
		return new FontProfile(source.id, source.name, source.file, source.size, source.weight);
	}

	/**
	 * Writes into the existing target object instead of replacing it, which keeps the runtime
	 * config instance that FontRuntime.getConfig returns. Both arguments must be non-null. The
	 * target receives fresh profile copies, so later draft edits stay out of the runtime config.
	 */
	private static void copyInto(FontConfig target, FontConfig source) {
		target.version = source.version;
		target.activeProfileId = source.activeProfileId;
		target.renderMode = source.renderMode;
		target.antialiasing = source.antialiasing;
		target.disableShadow = source.disableShadow;
		target.profiles = new ArrayList<>();
		if (source.profiles == null) {
			return;
		}
		for (FontProfile profile : source.profiles) {
			if (profile != null) {
				target.profiles.add(copyProfile(profile));
			}
		}
	}

	/**
	 * Precedence is the file name of the profile's path, then a non-blank name, then a
	 * placeholder. Example: a profile whose file resolves to ".../fonts/Mono.ttf" shows "Mono.ttf"
	 * even if its name field is set.
	 */
	private static String profileDisplayName(FontProfile profile) {
		if (profile == null) {
			return "(unknown)";
		}
		Path path = profile.filePath();
		if (path != null && path.getFileName() != null) {
			return path.getFileName().toString();
		}
		if (profile.name != null && !profile.name.isBlank()) {
			return profile.name;
		}
		return "(Unnamed)";
	}

	/**
	 * Any positive weight counts as bold. toggleSelectedWeight only ever writes 0 or 1.
	 */
	private static String weightTranslationKey(FontProfile profile) {
		return profile != null && profile.weight > 0 ? "font.weight.bold" : "font.weight.normal";
	}

	/**
	 * Rounds to hundredths and then prints the shortest form: 12.0 gives "12", 12.5 gives "12.5",
	 * 12.25 gives "12.25", and 12.349 snaps to 12.35. The 0.0001 tolerances absorb the binary
	 * error left by the rounding.
	 */
	static String formatSize(double value) {
		double snapped = Math.round(value * 100.0) / 100.0;
		if (Math.abs(snapped - Math.rint(snapped)) < 0.0001) {
			return Long.toString(Math.round(snapped));
		}
		double oneDecimal = Math.round(snapped * 10.0) / 10.0;
		if (Math.abs(snapped - oneDecimal) < 0.0001) {
			return String.format(Locale.ROOT, "%.1f", snapped);
		}
		return String.format(Locale.ROOT, "%.2f", snapped);
	}

	/**
	 * Clamps first and then snaps to a multiple of SIZE_STEP. Example: 13.1 divided by 0.25 is
	 * 52.4, which rounds to 52 and gives 13.0, while 100 clamps to 60.
	 */
	private static double clampAndSnapSize(double value) {
		double clamped = Math.max(MIN_SIZE, Math.min(MAX_SIZE, value));
		return Math.round(clamped / SIZE_STEP) * SIZE_STEP;
	}

	/**
	 * increment and decrement are empty, so subclasses only display a value and ignore adjustment
	 * input. The default width is 12 units.
	 */
	private abstract static class ReadOnlySetting extends SimpleGuiDefinition.SettingEntry {
		protected ReadOnlySetting(String tabId, String translationKey) {
			this(tabId, translationKey, 12);
		}

		protected ReadOnlySetting(String tabId, String translationKey, int widthUnits) {
			super(tabId, translationKey, widthUnits);
		}

		@Override
		public void increment(boolean largeStep) {
		}

		@Override
		public void decrement(boolean largeStep) {
		}
	}

	private static final class ActiveProfileSetting extends ReadOnlySetting {
		private final UiState uiState;

		private ActiveProfileSetting(String tabId, String translationKey, UiState uiState) {
			super(tabId, translationKey, 6);
			this.uiState = uiState;
		}

		@Override
		public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
			FontProfile active = uiState.committedActiveProfile();
			if (active == null) {
				return tr.tr("value.font.none");
			}
			return Component.literal(profileDisplayName(active));
		}
	}

	private static final class SelectedProfileSetting extends ReadOnlySetting {
		private final UiState uiState;

		private SelectedProfileSetting(String tabId, String translationKey, UiState uiState) {
			super(tabId, translationKey, 6);
			this.uiState = uiState;
		}

		@Override
		public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
			FontProfile selected = uiState.selectedProfile();
			if (selected == null) {
				return tr.tr("value.font.none");
			}
			return Component.literal(profileDisplayName(selected));
		}
	}

	private static final class PendingProfileSetting extends ReadOnlySetting {
		private final UiState uiState;

		private PendingProfileSetting(String tabId, String translationKey, UiState uiState) {
			super(tabId, translationKey, 6);
			this.uiState = uiState;
		}

		@Override
		public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
			FontProfile pending = uiState.pendingActiveProfile();
			if (pending == null) {
				return tr.tr("value.font.none");
			}
			return Component.literal(profileDisplayName(pending));
		}
	}

	private static final class FontFolderSetting extends ReadOnlySetting {
		private FontFolderSetting(String tabId, String translationKey) {
			super(tabId, translationKey, 12);
		}

		@Override
		public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
			return Component.literal(FontStorage.ensureUserFontsDir().toString());
		}
	}

	/**
	 * Shown in place of the profile list when the draft has no profiles. It displays the user
	 * fonts folder path and calls ensureUserFontsDir each time the value is rendered.
	 */
	private static final class EmptyFontsSetting extends ReadOnlySetting {
		private EmptyFontsSetting(String tabId, String translationKey) {
			super(tabId, translationKey);
		}

		@Override
		public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
			return Component.literal(FontStorage.ensureUserFontsDir().toString());
		}
	}

	/**
	 * Looks its profile up by id on every call, so the label follows draft changes and reports a
	 * profile missing from the draft as deleted.
	 */
	private static final class FontSelectSetting extends SimpleGuiDefinition.SettingEntry {
		private final UiState uiState;
		private final String profileId;

		private FontSelectSetting(String tabId, String translationKey, UiState uiState, String profileId) {
			super(tabId, translationKey);
			this.uiState = uiState;
			this.profileId = profileId;
		}

		/**
		 * An invalid profile shows as invalid before any status is considered. Otherwise the order
		 * is: all three states together, then pending, then committed, then selected. Example: if
		 * A is committed and the user picks B, B shows "pending" and A shows "active".
		 */
		@Override
		public Component valueText(TranslationResolver tr, SimpleGuiDefinition definition, boolean capturingKey) {
			FontProfile profile = profile();
			if (profile == null) {
				return tr.tr("value.font.deleted");
			}
			if (!profile.isValid()) {
				return tr.tr("value.font.invalid");
			}
			boolean selected = uiState.isSelected(profile.id);
			boolean pendingActive = uiState.isPendingActive(profile.id);
			boolean committedActive = uiState.isCommittedActive(profile.id);
			if (selected && pendingActive && committedActive) {
				return tr.tr("value.font.active_selected");
			}
			if (pendingActive) {
				return tr.tr("value.font.pending");
			}
			if (committedActive) {
				return tr.tr("value.font.active");
			}
			if (selected) {
				return tr.tr("value.font.selected");
			}
			return tr.tr("value.font.select");
		}

		/**
		 * Both directions do the same thing. selectProfile also sets the draft's active id, so
		 * picking a font makes it pending until commit.
		 */
		@Override
		public void increment(boolean largeStep) {
			FontProfile profile = profile();
			if (profile == null) {
				return;
			}
			uiState.selectProfile(profile.id);
		}

		@Override
		public void decrement(boolean largeStep) {
			increment(largeStep);
		}

		private FontProfile profile() {
			return uiState.findProfile(profileId);
		}
	}

	/**
	 * selectedProfileId is the profile that the size and weight controls edit. The draft's
	 * activeProfileId is the pending choice, and committedActiveProfileId is the id last confirmed
	 * on the runtime. previewDirtyListener defaults to a no-op and runs after each draft change.
	 */
	private static final class UiState {
		private FontConfig draftConfig;
		private String committedActiveProfileId;
		private String selectedProfileId;
		private boolean previewEnabled = true;
		private Runnable previewDirtyListener = () -> {
		};

		/**
		 * The draft is copied deeply. The listener is not copied, so the copy starts with the
		 * default no-op listener.
		 */
		private UiState copy() {
			UiState copy = new UiState();
			copy.draftConfig = copyConfig(this.draftConfig);
			copy.committedActiveProfileId = this.committedActiveProfileId;
			copy.selectedProfileId = this.selectedProfileId;
			copy.previewEnabled = this.previewEnabled;
			return copy;
		}

		private void ensureDraft(FontConfig actualConfig) {
			if (this.draftConfig == null) {
				this.loadFrom(actualConfig);
				return;
			}
			this.ensureSelection();
		}

		private void resetDraft() {
			this.loadFrom(FontRuntime.getConfig());
		}

		private void setPreviewDirtyListener(Runnable previewDirtyListener) {
			this.previewDirtyListener = previewDirtyListener == null ? () -> {
			} : previewDirtyListener;
		}

		private void markPreviewDirty() {
			this.previewDirtyListener.run();
		}

		/**
		 * A null config produces an empty draft and no committed id. The selection starts at the
		 * committed active profile and falls back through ensureSelection.
		 */
		private void loadFrom(FontConfig actualConfig) {
			this.draftConfig = copyConfig(actualConfig);
			this.committedActiveProfileId = actualConfig == null ? null : actualConfig.activeProfileId;
			this.selectedProfileId = this.committedActiveProfileId;
			this.ensureSelection();
			this.markPreviewDirty();
		}

		private void commitDraft() {
			this.applyDraftToRuntime();
		}

		private void loadSelectedNow() {
			if (this.hasSelectedProfile()) {
				this.applyDraftToRuntime();
			}
		}

		/**
		 * Copies the whole draft into the runtime config. If the draft's active id names a valid
		 * profile, that profile is applied and becomes committed. Otherwise, when nothing was or
		 * is active, the config is only saved. In the remaining case the previous runtime id (or
		 * the committed id if there was none) is restored before disableProfile and saving.
		 * Example: runtime "a", draft null: "a" is restored, then disabled and saved.
		 */
		private void applyDraftToRuntime() {
			if (this.draftConfig == null) {
				return;
			}
			FontConfig actualConfig = FontRuntime.getConfig();
			String previousActiveProfileId = actualConfig.activeProfileId;
			copyInto(actualConfig, this.draftConfig);
			FontProfile pending = actualConfig.findById(actualConfig.activeProfileId);
			if (pending != null && pending.isValid()) {
				FontRuntime.applyProfile(pending);
				this.committedActiveProfileId = actualConfig.activeProfileId;
				return;
			}
			if (this.committedActiveProfileId == null && actualConfig.activeProfileId == null) {
				FontRuntime.saveConfig();
			} else {
				actualConfig.activeProfileId = previousActiveProfileId == null ? this.committedActiveProfileId : previousActiveProfileId;
				FontRuntime.disableProfile();
				FontRuntime.saveConfig();
			}
			// Reads back whatever id the runtime config holds after disabling and saving, and
			// writes it into the draft, so pending and committed agree afterwards.
			this.committedActiveProfileId = FontRuntime.getConfig().activeProfileId;
			this.draftConfig.activeProfileId = this.committedActiveProfileId;
		}

		/**
		 * Keeps a selection that still exists in the draft. Otherwise it falls back to the pending
		 * active profile, then to the first profile in display-name order, and to null when there
		 * are no profiles.
		 */
		private void ensureSelection() {
			if (this.draftConfig == null || this.draftConfig.profiles == null || this.draftConfig.profiles.isEmpty()) {
				this.selectedProfileId = null;
				return;
			}
			if (this.findProfile(this.selectedProfileId) != null) {
				return;
			}
			FontProfile pending = this.pendingActiveProfile();
			if (pending != null) {
				this.selectedProfileId = pending.id;
				return;
			}
			List<FontProfile> profiles = sortedProfiles(this.draftConfig);
			this.selectedProfileId = profiles.isEmpty() ? null : profiles.getFirst().id;
		}

		private FontProfile findProfile(String profileId) {
			if (this.draftConfig == null) {
				return null;
			}
			return this.draftConfig.findById(profileId);
		}

		/**
		 * This getter repairs the selection first, so calling it can change selectedProfileId.
		 */
		private FontProfile selectedProfile() {
			this.ensureSelection();
			return this.findProfile(this.selectedProfileId);
		}

		private FontProfile pendingActiveProfile() {
			if (this.draftConfig == null) {
				return null;
			}
			return this.draftConfig.findById(this.draftConfig.activeProfileId);
		}

		private FontProfile committedActiveProfile() {
			if (this.draftConfig == null) {
				return null;
			}
			return this.draftConfig.findById(this.committedActiveProfileId);
		}

		/**
		 * Ids that are not in the draft are ignored. A valid id becomes both the selection and the
		 * pending active profile.
		 */
		private void selectProfile(String profileId) {
			FontProfile profile = this.findProfile(profileId);
			if (profile == null) {
				return;
			}
			this.selectedProfileId = profile.id;
			this.draftConfig.activeProfileId = profile.id;
			this.markPreviewDirty();
		}

		/**
		 * Compares normalized path strings. The first matching profile wins, and if none matches
		 * the selection stays unchanged.
		 */
		private void selectProfileByPath(Path fontPath) {
			if (this.draftConfig == null || this.draftConfig.profiles == null) {
				return;
			}
			String normalizedPath = FontStorage.normalizePath(fontPath);
			if (normalizedPath == null) {
				return;
			}
			for (FontProfile profile : this.draftConfig.profiles) {
				if (profile == null) {
					continue;
				}
				String profilePath = FontStorage.normalizePathString(profile.file);
				if (normalizedPath.equals(profilePath)) {
					this.selectProfile(profile.id);
					return;
				}
			}
		}

		private boolean hasSelectedProfile() {
			return this.selectedProfile() != null;
		}

		private boolean canDisablePendingActive() {
			return this.draftConfig != null && this.draftConfig.activeProfileId != null;
		}

		private void disablePendingActive() {
			if (this.draftConfig == null) {
				return;
			}
			this.draftConfig.activeProfileId = null;
			this.markPreviewDirty();
		}

		/**
		 * Changes the profile object inside the draft. Any positive weight becomes 0, and 0 or
		 * less becomes 1.
		 */
		private void toggleSelectedWeight() {
			FontProfile profile = this.selectedProfile();
			if (profile == null) {
				return;
			}
			profile.weight = profile.weight > 0 ? 0 : 1;
			this.markPreviewDirty();
		}

		private void cycleRenderMode() {
			if (this.draftConfig == null) {
				return;
			}
			this.draftConfig.renderMode = FontRenderMode.nextId(this.draftConfig.renderMode);
			this.markPreviewDirty();
		}

		private void cycleAntialiasing() {
			if (this.draftConfig == null) {
				return;
			}
			this.draftConfig.antialiasing = FontAntialiasingMode.nextId(this.draftConfig.antialiasing);
			this.markPreviewDirty();
		}

		private void toggleShadow() {
			if (this.draftConfig == null) {
				return;
			}
			this.draftConfig.disableShadow = !this.draftConfig.disableShadow;
			this.markPreviewDirty();
		}

		/**
		 * A missing profile reports FontStorage.DEFAULT_SIZE, which is what the slider shows when
		 * nothing resolves.
		 */
		private double profileSize(String profileId) {
			FontProfile profile = this.findProfile(profileId);
			if (profile == null) {
				return FontStorage.DEFAULT_SIZE;
			}
			return profile.size;
		}

		private double selectedSize() {
			return this.profileSize(this.selectedProfileId);
		}

		/**
		 * When no profile is pending, resizing one also makes it the selection and the pending
		 * active profile.
		 */
		private void setProfileSize(String profileId, double value) {
			FontProfile profile = this.findProfile(profileId);
			if (profile == null) {
				return;
			}
			profile.size = clampAndSnapSize(value);
			if (this.draftConfig != null && this.draftConfig.activeProfileId == null) {
				this.selectedProfileId = profile.id;
				this.draftConfig.activeProfileId = profile.id;
			}
			this.markPreviewDirty();
		}

		private void setSelectedSize(double value) {
			this.setProfileSize(this.selectedProfileId, value);
		}

		private boolean isSelected(String profileId) {
			return profileId != null && profileId.equals(this.selectedProfileId);
		}

		private boolean isPendingActive(String profileId) {
			return this.draftConfig != null && profileId != null && profileId.equals(this.draftConfig.activeProfileId);
		}

		private boolean isCommittedActive(String profileId) {
			return profileId != null && profileId.equals(this.committedActiveProfileId);
		}

		private boolean isPreviewEnabled() {
			return this.previewEnabled;
		}

		private void togglePreview() {
			this.previewEnabled = !this.previewEnabled;
			this.markPreviewDirty();
		}

		private String selectedFileLabel() {
			FontProfile profile = this.selectedProfile();
			return profile == null ? "" : profileDisplayName(profile);
		}

		private Component previewToggleLabel() {
			return Component.translatable(
				"button.font.preview_value",
				Component.translatable(this.previewEnabled ? "simpleguiapi.value.on" : "simpleguiapi.value.off")
			);
		}

		private Component sizeSliderLabel() {
			if (!this.hasSelectedProfile()) {
				return Component.translatable("value.font.none");
			}
			return Component.literal(formatSize(this.selectedSize()) + "px");
		}

		private Component pendingSummaryLabel() {
			FontProfile pending = this.pendingActiveProfile();
			if (pending == null) {
				if (this.committedActiveProfileId == null) {
					return Component.translatable("label.font.current_disabled");
				}
				return Component.translatable("label.font.pending_disable");
			}
			if (Objects.equals(this.draftConfig.activeProfileId, this.committedActiveProfileId)) {
				return Component.translatable("label.font.current_summary", profileDisplayName(pending));
			}
			return Component.translatable("label.font.pending_summary", profileDisplayName(pending));
		}

		private Component weightButtonLabel() {
			FontProfile profile = this.selectedProfile();
			if (profile == null) {
				return Component.translatable("button.font.weight");
			}
			return Component.translatable("button.font.weight_value", Component.translatable(weightTranslationKey(profile)));
		}

		private Component renderModeButtonLabel() {
			FontRenderMode mode = this.draftConfig == null ? FontRenderMode.DEFAULT : FontRenderMode.fromId(this.draftConfig.renderMode);
			return Component.translatable("button.font.render_mode_value", Component.translatable(mode.translationKey()));
		}

		/**
		 * The label shows FontAntialiasingMode.effective applied to the stored mode, not the
		 * stored id itself.
		 */
		private Component antialiasingButtonLabel() {
			FontAntialiasingMode mode = this.draftConfig == null
				? FontAntialiasingMode.DEFAULT
				: FontAntialiasingMode.effective(FontAntialiasingMode.fromId(this.draftConfig.antialiasing));
			return Component.translatable("button.font.antialiasing_value", Component.translatable(mode.translationKey()));
		}

		private Component shadowButtonLabel() {
			// The stored flag means "disabled", so the label inverts it. A missing draft counts as
			// shadow on.
			boolean shadowEnabled = this.draftConfig == null || !this.draftConfig.disableShadow;
			return Component.translatable("button.font.shadow_value", Component.translatable(shadowEnabled ? "simpleguiapi.value.on" : "simpleguiapi.value.off"));
		}
	}
}
