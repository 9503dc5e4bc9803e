package com.netease.epay.sdk.base.error;

import java.util.Arrays;
import java.util.List;

/** Result codes the SDK itself makes, and server codes that need special handling. */
public class ErrorConstant {

    /** Server codes meaning this bank card cannot pay the order: the user is offered another way. */
    public static final List<String> changeBankList = Arrays.asList("016101", "016102");

    /** SDK result codes with their messages. */
    public enum CUSTOM_CODE {
        SUCCESS("000000", "成功"),
        USER_ABORT("FC0000", "用户取消"),
        NON_RECOVERABLE_ABNORMAL("FC0001", "系统异常，请稍后重试"),
        MODULE_ABSENT("FC0002", "模块不存在"),
        NET_ERROR("FC0003", "网络异常，请检查网络后重试"),
        DATA_PARSE_ERROR("FC0004", "数据解析异常，请稍后重试");

        public final String code;
        public final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
