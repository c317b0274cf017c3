/*
 * Empty base type that bounds which messages BaseActivity's post methods accept.
 */
package com.torsavik.cosmetology.base;

public class BaseEvent {
}
