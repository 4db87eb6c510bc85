package com.seltalia.smartscan.mvp.model;

import java.io.Serializable;

/**
 * The server's reply envelope: status 200 is success, 401 means the login has expired.
 */
public class BaseResponse<T> implements Serializable {
    /**
     * 200 is success and 401 an expired login. Any other value is not a success.
     */
    private int status;
    private String message;
    private T data;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
