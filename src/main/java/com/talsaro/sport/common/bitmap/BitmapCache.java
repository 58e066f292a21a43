/*
 * Keeps one process-wide map from resource id to reference-counted BitmapRef, so each drawable
 * resource is decoded once and later loads share it. The cache registers itself as the releaser of
 * every entry it loads or is given. As a result, release() on a cached ref only decrements the
 * count and reports here, and this class neither removes nor recycles entries.
 */
package com.talsaro.sport.common.bitmap;

import android.content.res.Resources;
import android.graphics.BitmapFactory;

import com.talsaro.sport.common.utils.LogUtil;
import com.talsaro.sport.common.utils.StringUtils;

import java.util.HashMap;

public class BitmapCache implements BitmapRef.Releaser {

    private HashMap<Integer, BitmapRef> cache = new HashMap<>();
    static BitmapCache instance;

    public static  BitmapCache getInstance(){
        if(instance == null){
            instance = new BitmapCache();
        }
        return instance;
    }

    private BitmapCache(){

    }

    public BitmapRef loadResource(Resources resources, Integer id){
        BitmapRef ref = cache.get(id);
        if(ref == null){
            ref = new BitmapRef(BitmapRef.BitmapSource.kRes, BitmapFactory.decodeResource(resources,id.intValue()),id.intValue());
            ref.setReleaser(this);
            cache.put(id,ref);
            return ref;
        }else{
            // Repeat loads add to the count: loading one id twice gives count 2, and three
            // releases then reach -1, which onReleased logs.
            return ref.retain();
        }
    }


    public BitmapRef get(Integer id){
        return cache.get(id);
    }

    public void put(Integer id,BitmapRef ref){
        cache.put(id,ref);
        ref.setReleaser(this);

    }

    @Override
    public void onReleased(BitmapRef ref) {
        if(ref.refCount < 0 ){
            LogUtil.logError(StringUtils.concat("error count:",ref.refCount));
        }

    }




}
