/*
 * Holds one JSON response string and reads its "listing" array, either as gallery items through
 * readMediaList or as a single property through readSettings. getFilesList is empty until
 * readMediaList runs, and each run appends, so a second call duplicates the entries. JSON errors
 * are printed, and whatever was added before the failure stays in the list.
 */
package com.braravia.ab.gallery;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    private final static String TAG = ".ParserGallery";
    private String jsonString = null;
    private static final boolean DEBUG = false;
    private static final String files_list_key = "listing";
    private ArrayList<ContentFile> filesList;

    public Parser(String string) {
        jsonString = string;
        filesList = new ArrayList<>();
    }


    public void printArg() {
        Log.i(TAG, "argument " + jsonString);
    }

    public void readMediaList() {
        try {
            // Deletes every literal "{}" from the text before parsing; readSettings parses the
            // unmodified string.
            String contentString = jsonString.replaceAll("\\{\\}", "");

            JSONObject obj = new JSONObject(contentString);
            JSONArray jsonArray = obj.getJSONArray(files_list_key);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonRootObj = jsonArray.getJSONObject(i);
                // Each element is serialised back to text because ContentFile parses a string, not
                // a JSONObject.
                filesList.add(new ContentFile(jsonRootObj.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<ContentFile> getFilesList() {
        return filesList;
    }

    public String readSettings(String property) {
        String returnStr = "";
        try {
            JSONObject obj = new JSONObject(jsonString);
            JSONArray jsonArray = obj.getJSONArray(files_list_key);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonRootObj = jsonArray.getJSONObject(i);
                // A later element that has the property overrides an earlier one; if none has it
                // or parsing fails, the empty string is returned.
                if (jsonRootObj.has(property)) {
                    returnStr = jsonRootObj.getString(property);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return returnStr;
    }

}
