// Stand-in for FML's config tracker: loads the registered configs of a type from a folder.
package net.neoforged.fml.config;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new ArrayList<>();

    private ConfigTracker() {}

    public void trackConfig(ModConfig config) {
        configs.add(config);
    }

    public void loadConfigs(ModConfig.Type type, Path configBasePath, Path configOverrideBasePath) {
        for (ModConfig config : configs) {
            if (config.type() == type) {
                config.spec().load(configOverrideBasePath.resolve(config.getFileName()));
            }
        }
    }
}
