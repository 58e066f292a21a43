/*
 * Saves a site through the SiteInfoManager singleton, then builds a second manager through its
 * private constructor and checks that it starts with the saved city, city code and longitude.
 */
package com.talsaro.sport.health.base.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class SiteInfoManagerTest {

    @Test
    public void savedSiteIsLoadedAgainOnTheNextStart() throws Exception {
        SiteInfo site = new SiteInfo();
        site.setCity("Jakarta");
        site.setCityCode("3171");
        site.setLatitude(-6.2099412);
        site.setLongitude(106.8423931);
        SiteInfoManager.getInstance().saveSite(site);

        // A new process builds the manager anew, which loads the cached site.
        Constructor<SiteInfoManager> constructor = SiteInfoManager.class.getDeclaredConstructor();
        // The constructor is private, so reflection is needed to get a manager other than the
        // singleton that already holds the site in memory.
        constructor.setAccessible(true);
        SiteInfo loaded = constructor.newInstance().getSite();
        assertEquals("Jakarta", loaded.getCity());
        assertEquals("3171", loaded.getCityCode());
        assertEquals(106.8423931, loaded.getLongitude(), 0);
    }
}
