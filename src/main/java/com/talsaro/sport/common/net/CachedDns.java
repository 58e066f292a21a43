/*
 * Resolves host names through the system resolver and, when AppConfig enables it, keeps each
 * answer in a static map shared by all instances until clearCache(). A failed lookup throws before
 * anything is stored, so it is retried next time.
 */
package com.talsaro.sport.common.net;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.List;

import com.talsaro.sport.health.appconfig.AppConfig;

import okhttp3.Dns;

public class CachedDns implements Dns {

    public static final LinkedHashMap<String,List<InetAddress>> cache = new LinkedHashMap<>();

    @Override
    public List<InetAddress> lookup(String s) throws UnknownHostException {

        if(! AppConfig.getInstance().isDnsEnabled()) return Dns.SYSTEM.lookup(s);

        if(!cache.isEmpty()){
            if(cache.containsKey(s)) return cache.get(s);
        }

        List<InetAddress> addressList = Dns.SYSTEM.lookup(s);
        cache.put(s,addressList);
        return addressList;

    }

    public static void clearCache(){
        cache.clear();
    }

}
