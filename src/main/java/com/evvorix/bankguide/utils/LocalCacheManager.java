/*
 * Caches response strings keyed by URL in memory and persists the whole map to the file
 * localcachedisk via PersistenceLocal after each add. The file is read only on the first
 * getInstance; later calls just replace the stored context.
 */
package com.evvorix.bankguide.utils;

import android.content.Context;

import java.util.HashMap;

public class LocalCacheManager {
    private static LocalCacheManager instance = null;
    private static Context context;
    private static HashMap<String,String> dataHashMap = null;
    private LocalCacheManager(){}
    public static synchronized LocalCacheManager getInstance(Context context){
        LocalCacheManager.context = context;
        if(instance == null) {
            instance = new LocalCacheManager();
            //We first read the data from local file if it's already present
            dataHashMap = (HashMap<String,String>) PersistenceLocal.readObjectFromFile(context, "localcachedisk");
            if (dataHashMap == null) {
                dataHashMap = new HashMap<String, String>();
            }
        }
        return instance;
    }

    /**
     * A repeated URL overwrites the earlier response.
     */
    public void addToCachce(String url, String responseString){
        if(dataHashMap != null){
                dataHashMap.put(url, responseString);
                PersistenceLocal.witeObjectToFile(context, dataHashMap, "localcachedisk");
        }
    }

    /**
     * Returns null both for an unknown URL and for one stored with a null value; isInCache tells
     * the two apart.
     */
    public String getFromCache(String url){
        if(dataHashMap != null){
            return  dataHashMap.get(url);
        }
        return null;
    }
    public boolean isInCache(String url){
        if(dataHashMap != null){
            return  dataHashMap.containsKey(url);
        }
        return false;
    }
}
