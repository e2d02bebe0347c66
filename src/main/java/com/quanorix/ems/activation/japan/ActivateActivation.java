package com.quanorix.ems.activation.japan;

/**
 * Login activation of the japan path: the web login screen, whose username and password are sent
 * by this package's ActivateClickListener.
 */
public class ActivateActivation extends com.quanorix.ems.activation.web.ActivateActivation
{
	@Override
	public void onStart ()
	{
		super.onStart();

		setActivateButtonClickListener (new ActivateClickListener (this));
	}
}
