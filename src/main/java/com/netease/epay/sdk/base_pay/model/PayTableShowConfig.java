package com.netease.epay.sdk.base_pay.model;

/**
 * What the pay table shows; the short-password page takes it when building its view. This code
 * sets no options of its own.
 */
public class PayTableShowConfig {
}
