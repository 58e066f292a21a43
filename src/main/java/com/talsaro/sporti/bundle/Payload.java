package com.talsaro.sporti.bundle;

/**
 * 作为信息传递的 Payload 提取共同的接口。
 */
public interface Payload {
}
