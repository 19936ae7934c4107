/*
 * A LinkedHashSet under another name: insertion order kept, duplicates dropped.
 */
package com.garratia.components;

import java.util.LinkedHashSet;

public class OrderedNonDuplicatedList<E> extends LinkedHashSet<E>
{

	private static final long serialVersionUID = -4584458919573958393L;

}
