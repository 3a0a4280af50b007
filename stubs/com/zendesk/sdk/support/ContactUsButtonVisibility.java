// Stand-in for the Zendesk Support SDK 1.x ContactUsButtonVisibility (com.zendesk:sdk, served by no registry).
package com.zendesk.sdk.support;

public enum ContactUsButtonVisibility {
    OFF
}
