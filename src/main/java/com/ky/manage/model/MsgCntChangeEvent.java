/*
 * Empty type with no fields; only its class carries meaning.
 */
package com.ky.manage.model;

public class MsgCntChangeEvent {
}
