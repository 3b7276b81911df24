package com.veldavel.cabbydriver.services;

/**
 * Holds the status tokens of the driver and the cab, stored at login.
 */
public class SocketConnectionService {
    public static String statusToken;
    public static String cabStatusToken;
}
