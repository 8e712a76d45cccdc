package com.dralero.system.fileserverbean;

/**
 * postParam参数接口 必须要实现三个方法 转成协议参数方法 转成对象方法 校验方法
 *
 */
public interface IPostParam {
    /**
     * 封装成协议协谏
     */
    public String toXml();

    /**
     * 从协议中解析出对象
     */
    public IPostParam toObj(String xml);

    /**
     * 校验类的合法性
     */
    public boolean validate();
}
