/*
 * A lazily created singleton that wraps two Gson parsers: one maps every field, the other only
 * fields marked with @Expose. The parse methods hand the JSON string to the matching parser and
 * throw JsonSyntaxException on malformed input.
 */
package com.valdelin.common;

import com.valdelin.bean.Base;
import com.valdelin.bean.MovieHot;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class JSONTool {
    private static  JSONTool instance;
    private Gson gson ;
    private Gson mGson;

    private JSONTool() {
    	gson = new Gson();
    	mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public static JSONTool getInstance() {
        if (instance == null) {
            synchronized(JSONTool.class){
                if (instance == null) {
                    instance = new JSONTool();
                }
            }
        }
        return instance;
    }
    public <T> T parseResultJson(String resultJson, Class<T > targetClass) throws JsonSyntaxException{
        T result = gson.fromJson(resultJson, targetClass);
        return result;
    }
    public <T> List<T> parseResultJsonArray(String resultJson, Type type) throws JsonSyntaxException{
        List<T> result = gson.fromJson(resultJson, type);
        return result;
    }
    public  <T> T  parseAnotationJson (String resultJson, Class<T> targetClass) throws JsonSyntaxException {
        T result = mGson.fromJson(resultJson, targetClass);
        return result;
    }
    /**
     * base is used only for its runtime type: a MovieHot yields a List of MovieHot, while any
     * other type or a null base returns null.
     */
    public <T> List<T> parseAnotationJsonArray (String resultJson, Base base) throws JsonSyntaxException{
        List<T> result = null;
        if (base instanceof MovieHot) {
            result = mGson.fromJson(resultJson, new TypeToken<List<MovieHot>>() {
            }.getType());
        }
        return result;
    }

}
