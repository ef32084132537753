/*
 * Singleton that loads one language's key-to-text JSON file once and formats the texts with
 * MessageFormat. load picks the ja or en file from the given Lang and stores each top-level entry
 * with its apostrophes doubled. getText looks up a key and fills in the placeholders. getText
 * finds nothing until load has run.
 */
package com.quatera.moo.entity.staticdata;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.quatera.moo.constant.Lang;
import com.quatera.moo.framework.Logger;
import com.quatera.moo.framework.RootStage;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;

public class LocalizeHolder {
    public static LocalizeHolder INSTANCE = new LocalizeHolder();

    private RootStage rootStage;
    private ObjectMap<String, String> map = new ObjectMap<String, String>();
    /**
     * Makes load run at most once; a later call with a different Lang is ignored.
     */
    private boolean isLoaded = false;

    private LocalizeHolder() {
    }

    public void load(RootStage rootStage, Lang lang) throws IOException {
        if (isLoaded) return;
        // Set before the file is read, so if reading or parsing throws, later calls still return
        // at once.
        isLoaded = true;

        this.rootStage = rootStage;
        String fileName;
        // Lang.JA reads ja.json; every other language falls back to en.json.
        switch (lang) {
            case JA:
                fileName = "ja";
                break;
            default:
                fileName = "en";
                break;
        }

        Logger.debug("static data loading ... " + fileName + ".json");
        String jsonText = Gdx.files.internal("localize/" + fileName + ".json").readString("UTF-8");
        ObjectMapper om = new ObjectMapper();
        JsonNode root = om.readTree(jsonText);
        Iterator<Map.Entry<String, JsonNode>> ite = root.fields();
        while (ite.hasNext()) {
            Map.Entry<String, JsonNode> e = ite.next();
            // MessageFormat用にシングルクォートをエスケープする
            map.put(e.getKey(), e.getValue().asText().replace("'", "''"));
        }
        Logger.debug("  done / rows count=" + map.size);
    }

    /**
     * Placeholders {0}, {1} and so on are filled from params in order, so a pattern "Lv {0}" with
     * 5 gives "Lv 5". An unknown key is logged and yields an empty string rather than null.
     */
    public String getText(String key, Object... params) {
        String pattern = map.get(key);
        if (pattern == null) {
            Logger.debug("not found : localize key=" + key);
            return "";
        }
        return MessageFormat.format(pattern, params);
    }
}
