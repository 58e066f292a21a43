package com.talsaro.sport.language;

/**
 * The language reload of LocalLanguageReceiver, sent to the run process's receiver; the manifest
 * runs it in the app's process.
 */
public class LocalLanguageRunReceiver extends LocalLanguageReceiver {
}
