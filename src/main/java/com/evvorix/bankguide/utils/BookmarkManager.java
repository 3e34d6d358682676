/*
 * Keeps one bookmark table per module, mapping a question id to the question's JSON text, and
 * mirrors every change to the file bookmark_<module>.dat through LocalPersistence. All state is
 * static: each getInstance call rebinds the context and module and reloads the table. The last
 * call therefore decides which module every holder of the instance reads and writes. The JSON is
 * kept as strings because the table is written with Java serialization and JSONObject is not
 * Serializable.
 */
package com.evvorix.bankguide.utils;

import android.content.Context;

import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BookmarkManager class - Manages Bookmark list
 */
public class BookmarkManager {
    private static BookmarkManager instance = null;
    private static Context context;
    private static Hashtable<String,String> questionHashTable = null;
    private static String moduleName;
    private BookmarkManager(){}
    /**
     * Example: after getInstance(ctx, "A") then getInstance(ctx, "B"), an addToBookmark on the
     * first reference writes to bookmark_B.dat. A missing or unreadable file yields an empty
     * table.
     */
    public static synchronized BookmarkManager getInstance(Context context, String moduleName){
        BookmarkManager.context = context;
        BookmarkManager.moduleName = moduleName;
        if(instance == null) {
            instance = new BookmarkManager();
        }
        //We first read the named module's data from local file if it's already present
        questionHashTable = (Hashtable<String,String>) LocalPersistence.readObjectFromFile(context, "bookmark_"+moduleName+".dat");
        if (questionHashTable == null) {
            questionHashTable = new Hashtable<String, String>();
        }
        return instance;
    }

    //This method is used to add a question to the bookmark list
    public void addToBookmark(String eventId, JSONObject questionJsonObject) {
        if (questionHashTable != null){
            // Hashtable rejects null keys and values, so eventId must be non-null. A repeated id
            // replaces the stored question, and the whole table is rewritten to disk on each
            // change.
            questionHashTable.put(eventId, questionJsonObject.toString());
            LocalPersistence.witeObjectToFile(context, questionHashTable, "bookmark_"+moduleName+".dat");
        }
    }

    //This method is used to remove a question from the bookmark list
    public void removeFromBookmark(String eventId){
        if(questionHashTable != null){
            // Removing an id that is absent still rewrites the file.
            questionHashTable.remove(eventId);
            LocalPersistence.witeObjectToFile(context, questionHashTable, "bookmark_"+moduleName+".dat");
        }
    }

    //This method is used to check if a question is bookmarked or not
    public boolean isBookmarked(String eventId){
        if(questionHashTable != null){
            return questionHashTable.containsKey(eventId);
        }
        return false;
    }

    //This method is used to get all the bookmarked questions
    public JSONArray getAllBookmarkedQuestions(){
        JSONArray returnJSONArray = new JSONArray();
        if (questionHashTable != null) {
            // Hashtable values come back in no defined order, not in the order they were
            // bookmarked.
            List<String> arrayStringList = new LinkedList<String>(questionHashTable.values());
            List<JSONObject> jsonObjectList = convertListStringToObject(arrayStringList);
            returnJSONArray = converListToJSONArray(jsonObjectList);
        }
        return returnJSONArray;
    }

    public List<JSONObject> getAllQuestionsList(){
        // Relies on getInstance having created the table, which it does before returning.
        List<JSONObject> jsonObjectList = new LinkedList<JSONObject>(convertListStringToObject(new LinkedList<String>(questionHashTable.values())));
        return jsonObjectList;
    }

    //This method is used to convert the list of string to JSONObject
    private List<JSONObject> convertListStringToObject(List<String> strings) {
        List<JSONObject> returnList = new LinkedList<JSONObject>();
        for (String string : strings) {
            try {
                // A stored string that fails to parse is skipped, so the result can be shorter
                // than the table.
                returnList.add(new JSONObject(string));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return returnList;
    }

    public JSONArray converListToJSONArray(List<JSONObject> list){
        JSONArray jsonArrayList = new JSONArray();
        try{
            if(list != null){
                for (int i=0; i< list.size(); i++){
                    jsonArrayList.put(list.get(i));
                }
            }else{
               // A null list gives a null array, not an empty one.
               jsonArrayList =null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return jsonArrayList;
    }

    public List<JSONObject> converJSONArrayToList(JSONArray jsonArray){
        List<JSONObject> jsonList = new LinkedList<JSONObject>();
        try{
            if(jsonArray != null){
                for (int i=0 ; i< jsonArray.length(); i++){
                    // The cast throws for a non-object element; the catch then returns the
                    // elements converted so far.
                    jsonList.add((JSONObject) jsonArray.get(i));
                }
            }else{
                jsonList=null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return jsonList;
    }
}
