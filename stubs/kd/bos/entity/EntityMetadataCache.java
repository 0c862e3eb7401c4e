// Stand-in for the host platform's metadata service: reads the entity types and the form
// plug-ins from the plain schema file kd-schema.txt on the class path.
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.EntryProp;

public class EntityMetadataCache {
    private static final Map<String, MainEntityType> TYPES = new LinkedHashMap<>();
    private static final Map<String, String> FORM_PLUGINS = new LinkedHashMap<>();

    static {
        // A missing or unreadable schema file makes class loading fail, so every later use of this
        // class errors; the host platform reads entity metadata from its own store, not from a
        // file.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                EntityMetadataCache.class.getResourceAsStream("/kd-schema.txt"), StandardCharsets.UTF_8))) {
            MainEntityType main = null;
            DynamicObjectType current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty() || line.trim().startsWith("#")) {
                    continue;
                }
                int indent = line.length() - line.replaceAll("^ +", "").length();
                String[] p = line.trim().split("\\s+");
                if (indent == 0 && "form".equals(p[0])) {
                    FORM_PLUGINS.put(p[1], p[2]);
                } else if (indent == 0) {
                    main = TYPES.computeIfAbsent(p[1], k -> new MainEntityType(k, p[2], p.length > 3 && "string".equals(p[3])));
                    current = main;
                } else if ("entry".equals(p[0])) {
                    if (main.getProperty(p[1]) instanceof EntryProp) {
                        current = ((EntryProp) main.getProperty(p[1])).getDynamicCollectionItemPropertyType();
                    } else {
                        current = new DynamicObjectType(p[1], p[2], false);
                        current.setParent(main);
                        main.addProperty(new EntryProp(p[1], current));
                    }
                } else {
                    DynamicObjectType owner = indent == 2 ? main : current;
                    if (indent == 2) {
                        current = main;
                    }
                    String ref = p.length > 2 && !p[2].startsWith("col=") ? p[2] : null;
                    String column = "mulref".equals(p[1]) ? null : "f" + p[0];
                    if (p[p.length - 1].startsWith("col=")) {
                        column = p[p.length - 1].substring(4);
                    }
                    owner.addProperty(new DynamicProperty(p[0], p[1], ref, column));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read kd-schema.txt", e);
        }
    }

    public static MainEntityType getDataEntityType(String entityName) {
        MainEntityType type = TYPES.get(entityName);
        if (type == null) {
            throw new IllegalArgumentException("entity not in kd-schema.txt: " + entityName);
        }
        return type;
    }

    public static Map<String, MainEntityType> getTypes() {
        return TYPES;
    }

    /** The plug-in class that the host runs for a form opened by showForm, or null. */
    public static String getFormPlugin(String formId) {
        return FORM_PLUGINS.get(formId);
    }
}
