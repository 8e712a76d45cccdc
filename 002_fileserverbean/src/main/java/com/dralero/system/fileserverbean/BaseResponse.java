package com.dralero.system.fileserverbean;

/**
 * 服务端返回基类，保存http状态码
 *
 * A plain BaseResponse is the answer of an action that sends no body: it has no XML of its own,
 * and toObj keeps this object, so only the status code is carried.
 */
public class BaseResponse implements IPostParam {
    /**
     * http状态码
     */
    private int status_code;

    public int getStatus_code() {
        return status_code;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    @Override
    public String toXml() {
        return null;
    }

    @Override
    public IPostParam toObj(String xml) {
        return this;
    }

    @Override
    public boolean validate() {
        return false;
    }
}
