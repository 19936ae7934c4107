/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package com.garratia.sun.common;

public interface IAbsListData {
}
