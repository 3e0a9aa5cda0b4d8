// Stand-in for the unserved HTTP library's ServerException: a server error code and message.
package com.zhouyou.http.exception;

public class ServerException extends RuntimeException {
    private final int errCode;

    public ServerException(int errCode, String message) {
        super(message);
        this.errCode = errCode;
    }

    public int getErrCode() { return errCode; }
}
