package com.evvoto.businesslogic.api;

import java.io.IOException;

import app.arch.binding.error.CloudFailureEntity;
import app.branding.CloudFailureResolver;
import kotlin.Pair;

/**
 * A failed call to the cloud backend: the error answer (HTTP status and failure), or the cause when the backend
 * could not be reached. The texts come from the resolver for the failures it knows, else from the answer.
 */
public class CloudException extends RuntimeException {

    private static final int UNAUTHORIZED = 401;
    private static final int SERVER_ERROR = 500;

    private final int httpStatus;
    private final CloudFailureEntity failure;
    private final String errorTitle;
    private final String errorMessage;

    public CloudException(Throwable cause, int httpStatus, CloudFailureEntity failure, CloudFailureResolver resolver) {
        super(failure != null ? failure.getCode() : "HTTP " + httpStatus, cause);
        this.httpStatus = httpStatus;
        this.failure = failure;
        Pair<String, String> texts = failure != null && resolver != null ? resolver.resolveFailure(failure.getCode()) : null;
        this.errorTitle = texts != null ? texts.getFirst() : null;
        this.errorMessage = texts != null ? texts.getSecond() : failure != null ? failure.getMessage() : null;
    }

    public CloudException(Throwable cause, String errorTitle, String errorMessage) {
        super(errorMessage, cause);
        this.httpStatus = 0;
        this.failure = null;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
    }

    public CloudFailureEntity getFailure() {
        return failure;
    }

    /** The HTTP status of the answer, 0 when there was none. */
    public int getErrorCode() {
        return httpStatus;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isNetworkError() {
        return httpStatus == 0 && getCause() instanceof IOException;
    }

    /** The user token was refused: the user has to sign in again. */
    public boolean isSessionExpired() {
        if (httpStatus == UNAUTHORIZED) return true;
        String code = failure != null ? failure.getCode() : null;
        return "invalid_token".equals(code) || "invalid_grant".equals(code);
    }

    /** The backend named the failure. */
    public boolean isKnownError() {
        return failure != null;
    }

    /** Trying again may succeed: the backend was not reached or failed itself. */
    public boolean isRecoverable() {
        return isNetworkError() || httpStatus >= SERVER_ERROR;
    }
}
