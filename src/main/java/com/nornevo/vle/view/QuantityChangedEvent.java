/*
 * Single-method callback that hands an int quantity to its implementer.
 */
package com.nornevo.vle.view;

public interface QuantityChangedEvent
{
	public void onQuantityChanged(int quantity);
	
}
