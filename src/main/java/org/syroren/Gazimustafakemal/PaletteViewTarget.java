/*
 * Abstract StatelessTarget subclass whose only code is a constructor that passes the request
 * holder up.
 */
package org.syroren.Gazimustafakemal;

/**
 * A Glide target of an item's image whose palette colours the item's views. Its request lives in
 * the item's holder.
 */
public abstract class PaletteViewTarget<Z> extends StatelessTarget<Z> {

	public PaletteViewTarget(RequestHolder requestHolder) {
		super(requestHolder);
	}
}
