/*
 * IAbsListData implementation with no state or behavior of its own.
 */
package com.garratia.sun.common;

public class AbsEmptyItem implements IAbsListData {

}
