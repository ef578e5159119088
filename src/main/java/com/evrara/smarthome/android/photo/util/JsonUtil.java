/*
 * Builds JSON text by hand from lists, sets, maps and scalars, recursing through
 * appendObjToJsonStr with a depth counter that starts at 1. A list or set at depth 1 is wrapped as
 * an object with its size, for example the list ["a","b"] becomes {"total":2,"root":["a","b"]},
 * while nested ones become plain arrays. Lists and sets deeper than MAX_FETCH_DEPTH are written as
 * empty arrays; maps never check the depth. Null or blank strings at the top give "{}".
 */
package com.evrara.smarthome.android.photo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * <P>Try to convert the object to JSON. Nested objects should max fetch to 5 depth.</P>
 *
 */
public class JsonUtil {
    private JsonUtil() {

    }

    private static final int FIRST_FETCH_DEPTH = 1;

    /**
     * With the first level at 1, a list at the sixth nested level prints "[]" even when it has
     * items.
     */
    private static final int MAX_FETCH_DEPTH = 5;

    public static String objectParseJson(Object object) {
        if ((object == null) || (object instanceof String && StringUtil.isBlank(object))) {
            return "{}";
        }

        if (object instanceof List<?>) {
            return listToJson((List<?>) object, FIRST_FETCH_DEPTH);
        } else if (object instanceof Map<?, ?>) {
            return mapToJsonStr((Map<?, ?>) object, FIRST_FETCH_DEPTH);
        } else if (object instanceof Set<?>) {
            return setToJson((Set<?>) object, FIRST_FETCH_DEPTH);
        } else {
            // Scalars at the top level are returned through StringUtil.toString without being
            // quoted.
            return StringUtil.toString(object);
        }

    }

    @SuppressWarnings("rawtypes")
    public static String mapToJsonStr(Map mapArg, int currentDept) {
        int childDept = currentDept + 1;
        StringBuffer mapJsonStr = new StringBuffer();
        mapJsonStr.append("{");
        if ((mapArg != null) && (mapArg.size() != 0)) {
            // Tracks whether a comma is needed before the next entry.
            boolean haveFirst = false;
            Iterator iter = mapArg.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entryMap = (Map.Entry) iter.next();
                Object obj = entryMap.getValue();
                if (haveFirst) {
                    mapJsonStr.append(",");
                } else {
                    haveFirst = true;
                }
                mapJsonStr.append(JSONObject.quote(StringUtil.toString(entryMap.getKey())) + ":");
                appendObjToJsonStr(childDept, mapJsonStr, obj);
            }
        }
        mapJsonStr.append("}");
        return mapJsonStr.toString();
    }

    /**
     * Every scalar becomes a quoted, escaped string, so numbers and booleans are emitted as strings too.
     * Dates are formatted as "yyyy-MM-dd HH:mm:ss".
     */
    private static void appendObjToJsonStr(int tempCurrentDept, StringBuffer jsonStr, Object obj) {
        if (obj == null) {
            jsonStr.append("");
        }
        if (obj instanceof List<?>) {
            jsonStr.append(listToJson((List<?>) obj, tempCurrentDept));
        } else if (obj instanceof Map<?, ?>) {
            jsonStr.append(mapToJsonStr((Map<?, ?>) obj, tempCurrentDept));
        } else if (obj instanceof Set<?>) {
            jsonStr.append(setToJson((Set<?>) obj, tempCurrentDept));
        } else if (obj instanceof Date) {
            Date date = (Date) obj;
            // A new formatter is made for each date.
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            jsonStr.append("\"").append(dateformat.format(date)).append("\"");
        } else {
            jsonStr.append(JSONObject.quote(StringUtil.toString(obj)));
        }
    }

    /**
     * The depth check comes after the header, so a top-level list still gets its total and root
     * wrapper even when empty, e.g. an empty list gives {"total":0,"root":[]}.
     */
    public static String listToJson(List<?> list, int currentDept) {
        StringBuffer jsonStr = new StringBuffer();
        int totalNum = 0;
        if (list != null) {
            totalNum = list.size();
        }
        listAppendHeadJson(totalNum, currentDept, jsonStr);
        jsonStr.append("[");
        if ((list == null) || (totalNum == 0) || (currentDept > MAX_FETCH_DEPTH)) {
            listAppendEndJson(currentDept, jsonStr);
            return jsonStr.toString();
        }
        int childDept = currentDept + 1;
        for (int index = 0; index < list.size(); index++) {
            if (index > 0) {
                jsonStr.append(",");
            }
            Object obj = list.get(index);
            appendObjToJsonStr(childDept, jsonStr, obj);

        }
        listAppendEndJson(currentDept, jsonStr);
        return jsonStr.toString();

    }

    private static void listAppendEndJson(int currentDept, StringBuffer jsonStr) {
        jsonStr.append("]");

        // Closes the wrapper object opened by listAppendHeadJson; both helpers must be called with
        // the same depth or the braces will not match.
        if (currentDept == 1) {
            jsonStr.append("}");
        }
    }

    private static void listAppendHeadJson(int totalNum, int currentDept, StringBuffer jsonStr) {
        if (currentDept == 1) {
            jsonStr.append("{\"total\":" + totalNum + ",\"root\":");
        }
    }

    /**
     * Same output as listToJson, with elements taken in the set's iteration order.
     */
    public static String setToJson(Set<?> setArg, int currentDept) {
        StringBuffer jsonStr = new StringBuffer();
        int totalNum = 0;
        if (setArg != null) {
            totalNum = setArg.size();
        }

        listAppendHeadJson(totalNum, currentDept, jsonStr);
        jsonStr.append("[");
        if ((setArg == null) || (totalNum == 0) || (currentDept > MAX_FETCH_DEPTH)) {
            listAppendEndJson(currentDept, jsonStr);
            return jsonStr.toString();
        }

        int childDept = currentDept + 1;
        Iterator<?> it = setArg.iterator();
        int index = 0;
        while (it.hasNext()) {
            if (index > 0) {
                jsonStr.append(",");
            }
            Object obj = it.next();
            appendObjToJsonStr(childDept, jsonStr, obj);
            index++;
        }
        listAppendEndJson(currentDept, jsonStr);
        return jsonStr.toString();
    }
}
