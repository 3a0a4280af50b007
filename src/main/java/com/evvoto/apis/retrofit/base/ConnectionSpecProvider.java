package com.evvoto.apis.retrofit.base;

import androidx.annotation.Nullable;

import okhttp3.ConnectionSpec;

/**
 * The TLS connection spec the app's HTTP clients use; null keeps OkHttp's default specs.
 */
public interface ConnectionSpecProvider {

    @Nullable
    ConnectionSpec getConnectionSpec();
}
