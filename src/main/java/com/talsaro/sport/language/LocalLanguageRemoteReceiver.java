package com.talsaro.sport.language;

/**
 * The language reload of LocalLanguageReceiver, sent to the remote process's receiver; the manifest
 * runs it in the app's process.
 */
public class LocalLanguageRemoteReceiver extends LocalLanguageReceiver {
}
