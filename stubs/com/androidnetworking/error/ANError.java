// Stand-in for Fast Android Networking's ANError, which no registry serves: why a request failed,
// with the server's body and response when there was one.
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {
    private final String errorBody;
    private final String errorDetail;
    private final Response response;

    public ANError(String errorDetail, String errorBody, Response response, Throwable cause) {
        super(errorDetail, cause);
        this.errorDetail = errorDetail;
        this.errorBody = errorBody;
        this.response = response;
    }

    public String getErrorBody() { return errorBody; }

    public String getErrorDetail() { return errorDetail; }

    public Response getResponse() { return response; }
}
