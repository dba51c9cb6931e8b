/*
 * Process-wide static string slots named after the fields of a sign-in reply.
 */
package com.ralbevio.ralbevio.login;

public class LoginParams {
    public static String status;
    public static String message;
    public static String user_id;
    public static String name;
    public static String mobile;
    public static String email;

}
