/*
 * Runs the panel's render loop on its own thread. While the volatile flag set by setRunning stays
 * true, each turn locks the holder's canvas, clears it to black, lets the panel advance with
 * PrepareFrame, draws with onDraw, and always posts the canvas back.
 */
package com.lannenex.app;

import android.graphics.Canvas;
import android.graphics.Color;
import android.view.SurfaceHolder;

/**
 * Draws the solar system panel on its surface, one frame per turn, while it is running.
 */
public class PanelThread extends Thread {

	private final SurfaceHolder _surfaceHolder;
	private final SolarSystemPanel _panel;
	private volatile boolean _run = false;

	public PanelThread(SurfaceHolder surfaceHolder, SolarSystemPanel panel)
	{
		_surfaceHolder = surfaceHolder;
		_panel = panel;
	}

	public void setRunning(boolean run)
	{
		_run = run;
	}

	@Override
	public void run()
	{
		while(_run)
		{
			Canvas c = _surfaceHolder.lockCanvas();
			// Skipping here avoids the finally block, which would post a canvas that was never
			// locked.
			if(c == null)
				continue; // no surface to draw on this turn

			try
			{
				synchronized(_surfaceHolder)
				{
					c.drawColor(Color.BLACK);
					_panel.PrepareFrame(c);
					_panel.onDraw(c);
				}
			}
			finally
			{
				_surfaceHolder.unlockCanvasAndPost(c);
			}
		}
	}
}
