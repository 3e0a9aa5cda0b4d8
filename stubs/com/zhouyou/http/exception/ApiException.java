// Stand-in for the unserved HTTP library's ApiException: a failed request, with the server's (or
// HTTP, or -1 for a network/parse failure) code and message.
package com.zhouyou.http.exception;

import com.zhouyou.http.model.ApiResult;

public class ApiException extends Exception {
    private final int code;
    private final String message;

    public ApiException(Throwable throwable, int code) {
        super(throwable);
        this.code = code;
        this.message = throwable == null ? null : throwable.getMessage();
    }

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public int getCode() { return code; }

    @Override
    public String getMessage() { return message; }

    public static boolean isOk(ApiResult<?> result) {
        return result != null && result.isOk();
    }
}
