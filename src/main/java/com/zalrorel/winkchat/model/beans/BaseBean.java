package com.zalrorel.winkchat.model.beans;

/**
 * Reply of the server to a plain Retrofit call: ok tells success, result carries the data and
 * description the server's message (the same body as NetBean).
 */
public class BaseBean<T> extends RCallback {
    private boolean ok;
    private String description;
    private int error_code;
    private T result;

    public boolean isOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
