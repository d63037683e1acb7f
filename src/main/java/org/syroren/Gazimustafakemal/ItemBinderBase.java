/*
 * Holds the pair a bound list needs for items of type T: the binding variable the item is set on
 * and the layout that is inflated.
 */
package org.syroren.Gazimustafakemal;

/**
 * Binds every item of type T with the same binding variable and layout.
 */
public class ItemBinderBase<T extends Item> {
	protected final int bindingVariableId;
	protected final int layoutId;

	public ItemBinderBase(int bindingVariableId, int layoutId) {
		this.bindingVariableId = bindingVariableId;
		this.layoutId = layoutId;
	}
}
