/*
 * Thin Gson wrappers that turn JSON text into objects or lists, and objects back into JSON text or
 * a UTF-8 file. Each call builds a fresh Gson, so no configuration is shared.
 */
package com.calnotix.handwrite.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class JsonUtil {
    public static <T> T readJsonObj(Class<T> type, String data) {
        return new Gson().fromJson(data, type);
    }

    /**
     * The top-level value must be a JSON array, or getAsJsonArray throws; each element is
     * converted on its own with the given class.
     */
    public static <T> ArrayList<T> readJsonArray(Class<T> type, String data) {
        JsonArray array = new JsonParser().parse(data).getAsJsonArray();
        Gson gson = new Gson();
        ArrayList<T> list = new ArrayList<T>();
        for (JsonElement ele : array) {
            list.add(gson.fromJson(ele, type));
        }
        return list;
    }

    /**
     * null yields an empty string rather than the text "null".
     */
    public static String Serialize(Object obj) {
        if (obj == null)
            return "";

        Gson gson = new Gson();
        return gson.toJson(obj);
    }

    /**
     * Returns true only after the full write; a null obj or any I/O error returns false.
     */
    public static boolean SerializeAndOutFile(Object obj, String filePath) {
        if (obj == null)
            return false;

        Gson gson = new Gson();
        try (OutputStream ops = new FileOutputStream(filePath);
             OutputStreamWriter opsr = new OutputStreamWriter(ops, "UTF-8");
             JsonWriter writer = new JsonWriter(opsr)) {

            // The indent unit is CRLF, so each nested value begins on a new line followed by one
            // CRLF per depth level instead of spaces.
            writer.setIndent("\r\n");
            gson.toJson(obj, obj.getClass(), writer);
            // push buffered characters down to the file before it is closed
            writer.flush();

            ops.flush();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
