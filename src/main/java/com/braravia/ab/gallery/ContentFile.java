/*
 * Turns one listing entry, a JSON object whose only key is a file name and whose value is a
 * pipe-separated attribute string, into a gallery item. The constructor parses the JSON through
 * JsonHelper.toMap, builds an HTTP URL from the key by prefixing the host and album path, and
 * hands the value to parseVideoAttributes, which fills fps, size and duration. The getters only
 * return fields; the constructor sets date to null.
 */
package com.braravia.ab.gallery;

import android.util.Log;

import com.braravia.ab.screens.AppConfig;
import com.braravia.amba.network.DeviceNetwork;
import com.braravia.amba.network.JsonHelper;

import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentFile {
    private Date date;
    private String fileName;
    private String fileDate;
    private String fileTime;
    private int fps;
    private int size;
    private int duration;
    private String TAG = ".ContentFile";

    /**
     * Leaves every field at its default, so fileName stays null until setFullName is called.
     */
    public ContentFile() {

    }

    /**
     * Пример представления массива Map
     * {
     * AMBA_0022_20171115.mp4 : [40|0|51490]
     * }
     * Map keys = [AMBA_0022_20171115.mp4]
     * Map values = [[0|0|0]]
     */
    ContentFile(String string) {

        // Stays null if the JSON cannot be parsed, and both later steps guarded by mapObject !=
        // null are then skipped.
        Map mapObject = null;

        try {
            JSONObject json = new JSONObject(string);
            mapObject = JsonHelper.toMap(json);
            Log.e(TAG, mapObject.keySet() + " : " + mapObject.values());
        } catch (JSONException e) {
            Log.e(TAG, "parser map exception");
            e.printStackTrace();
        }

        //Полное имя файла (путь и расширение) + параметры (size/duration ... )
        String baseName = "";
        if (mapObject != null) {
            // The key set prints as "[AMBA_0022_20171115.mp4]"; removing the brackets leaves the
            // bare name.
            baseName = mapObject.keySet().toString().replace("[", "").replace("]", "");
            fileName = AppConfig.HTTP_PREF + DeviceNetwork.IP_HOST + '/' + AppConfig.PHOTO_ALBUM + baseName;
        }

        // Takes the text after the last dot, so "AMBA_0022_20171115.mp4" gives "mp4"; with no dot,
        // lastIndexOf returns -1 and the whole string is returned. The value is only logged.
        String extensionFile = fileName.substring(fileName.lastIndexOf(".") + 1);
        // Checks the raw JSON text, not the parsed name; the flag is only logged.
        boolean isThumb = string.contains("_thm");
        date = null;

        if (mapObject != null) {
            // The values print as "[[40|0|51490]]"; removing all brackets leaves "40|0|51490" for
            // the tokenizer.
            parseVideoAttributes(mapObject.values().toString().replace("[", "").replace("]", ""));
        }
        Log.i(TAG, "FULLNAME: " + fileName + "\nEXT: " + extensionFile + "\nIS THUMB: " + isThumb + "\nDATETIME: " + date);
    }

    /** Формат атрибутов: 0|0|0 - это fps/size/duration
     */
    private void parseVideoAttributes(String src) {
        StringTokenizer tokenizer = new StringTokenizer(src, "|");
        // This local shadows the size field, which is why the field is written through this.size
        // below.
        int size = tokenizer.countTokens();
        String[] values = new String[size];

        for (int i = 0; i < size; i++) {
            values[i] = tokenizer.nextToken();
        }

        for (int i = 0; i < size; i++) {
            Log.w(TAG, "values[" + i + "] : " + values[i]);
        }

        // At least three tokens are needed and any beyond the third are ignored, so "40|0|51490"
        // gives fps 40, size 0, duration 51490. StringTokenizer drops empty tokens, so "40||51490"
        // yields only two and falls to the else branch.
        if (size > 2) {
            try {
                fps = Integer.parseInt(values[0]);
                this.size = Integer.parseInt(values[1]);
                duration = Integer.parseInt(values[2]);
            } catch (NumberFormatException e) {
                Log.e(TAG, "Wrong data attributes " + src + " / values.size: " + size + " / ...");
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Wrong data attributes " + src + " / values.size: " + size + " / ...");
            fps = 0;
            this.size = 0;
            duration = 0;
        }
    }

    public void setFullName(String fileFullName) {
        this.fileName = fileFullName;
    }

    public String getFullName() {
        return fileName;
    }

    public String getDate() {
        return fileDate;
    }

    public String getTime() {
        return fileTime;
    }

    public Date getDateTime() {
        return date;
    }

    public int getFps() {
        return fps;
    }

    public int getSize() {
        return size;
    }

    public int getDuration() {
        return duration;
    }
}
