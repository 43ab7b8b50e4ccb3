package com.dorvivia.drawpanel.service;

/**
 * The app's own push service, passed to PushManager.initialize. It adds nothing to the SDK's
 * service; it must be declared in the manifest.
 */
public class GetuiService extends com.igexin.sdk.PushService {
}
