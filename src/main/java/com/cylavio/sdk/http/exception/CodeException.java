package com.cylavio.sdk.http.exception;

import com.cylavio.sdk.entity.Response;

/**
 * Unchecked exception that carries a server Response's code and msg. Its message is msg.
 */
public class CodeException extends RuntimeException {
    private final String code;
    private final String msg;
    /**
     * This field is transient, so after Java serialization response() returns null while code and
     * msg remain.
     */
    private final transient Response<?> response;

    /**
     * response must not be null, because its fields are read at once.
     */
    public CodeException(Response<?> response) {
        super(response.msg);
        this.code = response.code;
        this.msg = response.msg;
        this.response = response;
    }


    public String code() {
        return code;
    }

    public String message() {
        return msg;
    }

    /**
     * The full HTTP response. This may be null if the exception was serialized.
     */
    public Response<?> response() {
        return response;
    }


}
