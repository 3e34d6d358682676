/*
 * Process-wide singleton that mirrors a fixed set of user and app settings between public fields
 * and one private SharedPreferences file. Callers get the instance, call load(context) to fill the
 * fields, change fields directly, then call save(context) to write every field back in one commit.
 * Nothing reaches storage until save runs, and initializedefaultPreferences changes only the
 * in-memory fields.
 */
package com.evvorix.bankguide.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	
	
    private static Preferences instance = null;

    /**
     * Each constant below is the storage key for the public field of matching meaning; renaming a
     * key orphans values saved under the old one.
     */
    private final String SHARED_PREFERENCE_NAME = "com.evvorix.cltoday";
    private final String IS_LOGGED_IN = "IS_LOGGED_IN";
    private final String GCM_REGISTRATION_ID = "GCM_REGISTRATION_ID";
    private final String USER_NAME = "USER_NAME";
    private final String DOWNLOAD_DIRECTORY_PATH = "DOWNLOAD_DIRECTORY_PATH";
    private final String USER_ID = "USER_ID";
    private final String NAME = "NAME";
    private final String APP_VERSION = "APP_VERSION";
    private final String IS_EBOOK_DOWNLOADED = "IS_EBOOK_DOWNLOADED";
    private final String STUDENT_TYPE = "STUDENT_TYPE";
    private final String TEMP_DATA = "TEMP_DATA";
    
    /**
     * Both references are reassigned on every load or save, so they only reflect the last call.
     */
    public SharedPreferences settings;
    public SharedPreferences.Editor settingsEdit;

    // General Application settings.
    public String gcmRegistrationId;
    public String userName;
    public String userId;
    public String name;
    public boolean isLoggedIn;
    public String downloadDirectoryPath;
    public String appVersion;
    public boolean isEbookDownloaded;
    public String studentType;
    public String tempData;
    
    private Preferences(){
    }

    /**
     * Resets most fields in memory only; gcmRegistrationId and tempData keep their values, and
     * save must be called for the reset to persist.
     */
    protected void initializedefaultPreferences(){

        name = "";
        isLoggedIn=false;
        userName = "";
        userId = "";
        downloadDirectoryPath = "";
        studentType = "";
        appVersion = "";
        isEbookDownloaded = false;
    }

    /**
     * Created lazily with no context, so every String field stays null until load runs or a caller
     * assigns it.
     */
    public static Preferences getInstance(){
        if ( instance == null) {
        	instance = new Preferences();
        }

        return instance;
    }

    /**
     * Loads preferences from shared preferences into the fields exposed
     * @param context
     */
    public void load( Context context ) {
        settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        isLoggedIn = settings.getBoolean(IS_LOGGED_IN, false);
        gcmRegistrationId = settings.getString(GCM_REGISTRATION_ID, "");
        userName = settings.getString(USER_NAME, "");
        userId = settings.getString(USER_ID, "");
        name = settings.getString(NAME, "");
        downloadDirectoryPath = settings.getString(DOWNLOAD_DIRECTORY_PATH, "");
        // Unlike the other strings, appVersion falls back to a fixed non-empty value when nothing
        // has been stored yet.
        appVersion = settings.getString(APP_VERSION, "2.0.4");
        isEbookDownloaded = settings.getBoolean(IS_EBOOK_DOWNLOADED, false);
        studentType = settings.getString(STUDENT_TYPE, "");
        tempData = settings.getString(TEMP_DATA, "");
    }
    
    /** 
     * Saves the exposed fields into shared preferences
     * @param context
     */
    public void save( Context context ) {
        settings = context.getSharedPreferences(SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        settingsEdit = settings.edit();

        settingsEdit.putBoolean(IS_LOGGED_IN, isLoggedIn);
        settingsEdit.putString(DOWNLOAD_DIRECTORY_PATH, downloadDirectoryPath);
        // A field that is still null, for example when save runs before load, makes putString
        // remove that key, so the next load returns that key's default.
        settingsEdit.putString(GCM_REGISTRATION_ID, gcmRegistrationId);
        settingsEdit.putString(USER_NAME, userName);
        settingsEdit.putString(USER_ID, userId);
        settingsEdit.putString(NAME, name);
        settingsEdit.putString(APP_VERSION, appVersion);
        settingsEdit.putBoolean(IS_EBOOK_DOWNLOADED, isEbookDownloaded);
        settingsEdit.putString(STUDENT_TYPE, studentType);
        settingsEdit.putString(TEMP_DATA, tempData);
        // commit writes synchronously and blocks the calling thread until the file is stored.
        settingsEdit.commit();
    }
    
}
