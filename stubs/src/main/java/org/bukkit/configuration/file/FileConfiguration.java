// Stand-in for the Bukkit API: a flat YAML mapping read and written with SnakeYAML.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class FileConfiguration {
    /**
     * Each whole path is one key in this flat map, so "a.b" is a single key, unlike Bukkit, which
     * splits dotted paths into nested sections.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();

    public FileConfigurationOptions options() {
        return new FileConfigurationOptions();
    }

    public boolean isSet(String path) {
        return values.containsKey(path);
    }

    public void set(String path, Object value) {
        if (value == null)
            values.remove(path);
        else
            values.put(path, value);
    }

    public String getString(String path) {
        Object value = values.get(path);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        Object value = values.get(path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String path) {
        return Boolean.TRUE.equals(values.get(path));
    }

    public List<String> getStringList(String path) {
        ArrayList<String> list = new ArrayList<>();
        // Any non-null item is kept as its toString in this stub, while Bukkit keeps only strings
        // and primitive wrappers.
        if (values.get(path) instanceof List)
            for (Object item : (List<?>) values.get(path))
                if (item != null)
                    list.add(item.toString());
        return list;
    }

    public void load(File file) throws IOException, InvalidConfigurationException {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Object root = new Yaml().load(reader);
            values.clear();
            if (root instanceof Map)
                for (Map.Entry<?, ?> entry : ((Map<?, ?>) root).entrySet())
                    values.put(String.valueOf(entry.getKey()), entry.getValue());
            else if (root != null)
                throw new InvalidConfigurationException(file + " is not a YAML mapping", null);
        } catch (YAMLException ex) {
            throw new InvalidConfigurationException(file + " is not valid YAML", ex);
        }
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, writer);
        }
    }
}
