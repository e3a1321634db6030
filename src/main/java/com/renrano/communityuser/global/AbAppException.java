/*
 * Wraps any exception and picks a user-facing message from AbConstant according to its type,
 * falling back to the exception's own message. getMessage returns that chosen text, and the
 * wrapped exception stays reachable as the cause.
 */
package com.renrano.communityuser.global;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * 功能描述:公共异常类. It turns a caught exception into the message the user would read
 * (AbConstant) and logs it.
 */
public class AbAppException extends Exception {

    private static final long serialVersionUID = 1L;

    private static final String TAG = "AbAppException";

    /** 异常消息 */
    private String msg = null;

    /**
     * 构造异常类.
     *
     * @param e 异常
     */
    public AbAppException(Exception e) {
        super(e);
        // ConnectException is a kind of SocketException, so it must be tested before the general
        // SocketException branch, or it would get that branch's text.
        if (e instanceof ConnectException) {
            msg = AbConstant.CONNECTEXCEPTION;
        } else if (e instanceof SocketTimeoutException) {
            msg = AbConstant.SOCKETTIMEOUTEXCEPTION;
        } else if (e instanceof UnknownHostException) {
            msg = AbConstant.UNKNOWNHOSTEXCEPTION;
        } else if (e instanceof SocketException) {
            msg = AbConstant.SOCKETEXCEPTION;
        } else if (e instanceof NullPointerException) {
            msg = AbConstant.NULLPOINTEREXCEPTION;
        } else if (e == null || e.getMessage() == null || e.getMessage().equals("")) {
            msg = AbConstant.NULLMESSAGEEXCEPTION;
        } else {
            msg = e.getMessage();
        }
        // The logged line appends the wrapped exception's toString in parentheses when e is not
        // null.
        AbAppData.printLog(TAG, msg + (e != null ? " (" + e + ")" : ""));
    }

    /**
     * 描述:获取异常信息.
     */
    @Override
    public String getMessage() {
        return msg;
    }
}
