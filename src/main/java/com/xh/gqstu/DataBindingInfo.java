/*
 * Empty class with no members; the annotation only suppresses unused warnings.
 */
package com.xh.gqstu;

@SuppressWarnings("unused")
public class DataBindingInfo {
}
