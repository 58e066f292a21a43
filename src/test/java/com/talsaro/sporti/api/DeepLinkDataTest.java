/*
 * Checks DeepLinkData.parse. The path after the host becomes url, query values stay
 * percent-encoded, and a key with no value maps to the empty string. A link with a single segment
 * is read as the path, and a link containing a space gives null.
 */
package com.talsaro.sporti.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DeepLinkDataTest {

    @Test
    public void appLinkGivesPathAndRawParameters() {
        DeepLinkData data = DeepLinkData.parse(
                "yodo://com.talsaro.sporti/group_detail?group_id=12&deeplink=yodo%3A%2F%2Fa&flag");

        assertEquals("/group_detail", data.url);
        assertEquals("12", data.params.get("group_id"));
        // The router decodes deeplink itself, so it stays encoded here.
        assertEquals("yodo%3A%2F%2Fa", data.params.get("deeplink"));
        assertEquals("", data.params.get("flag"));
    }

    @Test
    public void shortLinkIsReadAsAPathAndBadLinkGivesNull() {
        DeepLinkData data = DeepLinkData.parse("yodo://history_data");
        assertEquals("/history_data", data.url);
        assertEquals(0, data.params.size());

        // The space makes the link unparsable, and parse returns null rather than throwing.
        assertNull(DeepLinkData.parse("yodo://com.talsaro.sporti/main page"));
    }
}
