package com.zalratec.tiexuereader.myhttp;

/**
 * 网络请求返回码
 */
public interface ResponseCode {
}
