/*
 * Mutable holder pairing an Element with an int index.
 */
package com.cybevia.o2mapmobile.element;

class ElementRef
{
public Element			element;
public int 				index;

public ElementRef(Element element, int index)
{
	this.element		= element;
	this.index			= index;
}
}
