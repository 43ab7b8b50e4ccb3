/*
 * Stand-in for the Getui push SDK (not served): the result of a push command. The app only logs
 * it, so it carries nothing.
 */
package com.igexin.sdk.message;

public class GTCmdMessage {
}
