/*
 * Holds the server base address that relative API paths are appended to.
 */
package com.norlerel.reader.utils;

public class ApiConfig {
    public static String baseUrl = "http://app.comicreader.example/";
}
