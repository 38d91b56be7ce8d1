package com.galnero.tickets.services;

import com.igexin.sdk.PushService;

/**
 * The push SDK's service, run in the app under its own name (PushManager.initialize is handed this
 * class). It adds nothing to the SDK's service.
 */
public class GetuiPushService extends PushService {
}
