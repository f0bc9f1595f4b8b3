/*
 * Dialog subclass whose only constructor passes the context to Dialog.
 */
package com.nornevo.vle.view;

import android.app.Dialog;
import android.content.Context;

public class QuantityCustomDialog extends Dialog
{
	public QuantityCustomDialog(Context context)
	{
		super(context);
	}
}
