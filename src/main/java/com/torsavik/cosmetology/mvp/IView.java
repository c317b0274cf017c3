/*
 * Marker interface with no members, used to type presenter views.
 */
package com.torsavik.cosmetology.mvp;

public interface IView {
}
