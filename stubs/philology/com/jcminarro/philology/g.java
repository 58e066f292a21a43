// Stand-in for Philology's PhilologyRepositoryFactory under its obfuscated name
// (com.jcminarro.philology.g): the repository of a locale.
package com.jcminarro.philology;

import java.util.Locale;

public interface g {
    /** getPhilologyRepository(locale) */
    f a(Locale locale);
}
