package com.ibm.iseries.debug.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A button that keeps clicking while it is held down: after a short delay it fires its action
 * again and again until it is released (e.g. to scroll memory page by page).
 */
public class MultiClickButton extends JButton implements ActionListener, ChangeListener
{
	private static final int FIRST_DELAY = 500;   /* mS before repeating starts */
	private static final int REPEAT_DELAY = 100;  /* mS between repeated clicks */

	private Timer m_timer;

	public MultiClickButton(String text)
	{
		super(text);

		// First repeat after FIRST_DELAY, then one each REPEAT_DELAY: held 1 second gives repeats
		// at 500, 600 up to 1000 mS, six in all, besides the normal click on release.
		m_timer = new Timer(REPEAT_DELAY, this);
		m_timer.setInitialDelay(FIRST_DELAY);
		// Pressed and armed state live in the model, so its changes drive the timer.
		getModel().addChangeListener(this);
	}

	/**
	 * Starts repeating when the button is pressed and stops when it is released or the mouse
	 * leaves it.
	 */
	public void stateChanged(ChangeEvent event)
	{
		// Armed goes false when the mouse leaves while pressed, which stops the repeating even
		// before release.
		if (getModel().isPressed() && getModel().isArmed() && isEnabled())
		{
			// Checked because every model change while held arrives here and must not start the
			// timer again.
			if (!m_timer.isRunning())
				m_timer.start();
		}
		else
			m_timer.stop();
	}

	/**
	 * A repeated click.
	 */
	public void actionPerformed(ActionEvent event)
	{
		// A button disabled while held stops repeating instead of firing.
		if (isEnabled())
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
		else
			m_timer.stop();
	}
}
