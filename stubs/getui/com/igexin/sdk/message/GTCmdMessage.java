// Stand-in for the Getui push SDK (com.igexin.sdk): a plain stand-in that keeps what it is told, not the SDK.
package com.igexin.sdk.message;

/** The result of a command given to the SDK (such as binding an alias); the app reads none of it. */
public class GTCmdMessage {
}
