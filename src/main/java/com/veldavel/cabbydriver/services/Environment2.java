package com.veldavel.cabbydriver.services;

/**
 * Settings read from system properties, each with its default. Callers use getValue().
 */
public enum Environment2 {
    /**
     * Base URL of the REST server. It ends with "/", as the api paths are relative.
     */
    ConfigKeys("cabby.baseUrl", "http://localhost:8090/");

    final String key;
    final String defaultValue;
    Environment2(String key, String defaultValue){this.key = key; this.defaultValue = defaultValue;}
    public String getValue(){return System.getProperty(key, defaultValue);}
}
