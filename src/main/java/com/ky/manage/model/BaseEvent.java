package com.ky.manage.model;

/**
 * 基本事件封装类
 */
public class BaseEvent {
}
