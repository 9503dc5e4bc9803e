package com.netease.epay.sdk.base.api;

/** A page that can give way to an H5 page when its business is demoted. */
public interface IDemotePage {
    void gotoH5(String url);
}
