// Stand-in for Philology's PhilologyRepository under its obfuscated name
// (com.jcminarro.philology.f): texts by resource name for one language, null when it has none.
package com.jcminarro.philology;

public interface f {
    /** getText(key) */
    CharSequence a(String key);

    /** getPlural(key, quantity keyword) */
    CharSequence a(String key, String quantity);

    /** getTextArray(key) */
    CharSequence[] b(String key);
}
