/*
 * Builds the settings screen from a declarative definition whose controls read and write a
 * detached draft copy of the config. Only the first callback copies the draft into the shared
 * ThirdPersonConfig instance and writes it to disk, so edits stay off the live config until it
 * runs.
 */
package JP.BrileTec.thirdperson.client;

import JP.BrileTec.simpleguiapi.api.SimpleGuiCallbacks;
import JP.BrileTec.simpleguiapi.api.SimpleGuiDefinition;
import JP.BrileTec.simpleguiapi.api.SimpleGuiTab;
import JP.BrileTec.simpleguiapi.client.SimpleGuiConfigScreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * This class is the screen for mod configuration.
 * 
 */
public class ConfigScreen extends SimpleGuiConfigScreen {
	public ConfigScreen(Screen parent) {
		super(parent, createDefinition(), Component::translatable);
	}

	private static SimpleGuiDefinition createDefinition() {
		// A fresh draft is taken each time a screen is constructed, so it starts from the values
		// the config holds at that moment.
		EditableConfig draft = EditableConfig.from(ThirdPersonConfig.INSTANCE);
		SimpleGuiCallbacks callbacks = SimpleGuiCallbacks.of(
			() -> {
				// Goes through setDistance, so a draft value outside 0.0 to 40.0 is stored as 4.0
				// instead.
				ThirdPersonConfig.INSTANCE.setDistance(draft.distance);
				ThirdPersonConfig.INSTANCE.clipThroughBlocks = draft.clipThroughBlocks;
				ThirdPersonConfig.save();
			},
			draft::resetToDefaults,
			() -> {});

		return SimpleGuiDefinition.builder("thirdperson.config.title")
			.addTab(SimpleGuiTab.allTab("all", "simpleguiapi.tab.all"))
			.addTab(SimpleGuiTab.of("general", "thirdperson.config.tab.general"))
			.addEntry(new SimpleGuiDefinition.DoubleSetting(
				"general",
				"thirdperson.config.distance_label",
				() -> draft.distance,
				value -> draft.distance = value,
				0.25,
				0.0,
				40.0,
				"%.2f"))
			.addEntry(new SimpleGuiDefinition.KeyBindSetting(
				"general",
				"key.thirdperson.open_config",
				ThirdPersonClient.configKeyBinding()))
			.addEntry(new SimpleGuiDefinition.BooleanSetting(
				"general",
				"thirdperson.config.clip",
				() -> draft.clipThroughBlocks,
				value -> draft.clipThroughBlocks = value))
			.callbacks(callbacks)
			.resetButtonKey("thirdperson.config.reset")
			.onValueKey("thirdperson.config.clip.on")
			.offValueKey("thirdperson.config.clip.off")
			.build();
	}

	private static class EditableConfig {
		double distance;
		boolean clipThroughBlocks;

		static EditableConfig from(ThirdPersonConfig source) {
			EditableConfig editable = new EditableConfig();
			editable.distance = source.getDistance();
			editable.clipThroughBlocks = source.clipThroughBlocks;
			return editable;
		}

		/**
		 * Matches the field initializers in ThirdPersonConfig; only the draft changes, and the
		 * live config keeps its values until the first callback copies them over.
		 */
		void resetToDefaults() {
			this.distance = 4.0;
			this.clipThroughBlocks = false;
		}
	}
}
