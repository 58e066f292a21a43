/*
 * A HashMap of string request parameters, built from alternating key/value arguments or filled
 * through chainable typed putters that store each number as its toString text.
 */
package com.talsaro.sport.common.net;

import java.util.HashMap;
import java.util.LinkedList;

public class ParamMap extends HashMap<String,String> {

    private static LinkedList<ParamMap> pool = new LinkedList<>();

    public ParamMap(Object... args){
        super();
        int i=0;
        // Keys must be Strings or the cast throws, and values go through String.valueOf, so null
        // becomes "null". An odd trailing argument is dropped: of("page", 2, "size") gives
        // {page=2}.
        for(;i+1<args.length;i+=2){
            String key = (String)args[i];
            String value = String.valueOf(args[i+1]);
            put(key,value);
        }
    }


    public ParamMap putInt(String key,int value){
        String v = Integer.toString(value);
        put(key,v);
        return this;
    }


    public  ParamMap putLong(String key,long value){
        String v = Long.toString(value);
        put(key,v);
        return this;
    }

    public ParamMap putFloat(String key,float value){
        String v = Float.toString(value);
        put(key,v);
        return this;
    }


    public ParamMap putDouble(String key,double value){
        String v = Double.toString(value);
        put(key,v);
        return this;
    }

    static void recycle(ParamMap map){
    }

    public static ParamMap create(){

        return new ParamMap();

    }

    public static ParamMap of(Object... params){

        return new ParamMap(params);
    }
}
