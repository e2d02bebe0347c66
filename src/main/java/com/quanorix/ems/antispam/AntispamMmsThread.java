/*
 * Runs a background worker that waits until another thread sets bits in pendingFlags and notifies
 * it. While bit 2 stays set, it then polls AntispamFilter to delete received MMS. Callers share
 * the public running, pendingFlags and mmsDeleteRemaining fields with the worker, and clearing
 * running and then notifying ends it. If polling passes its attempt limit, the worker reads the
 * current MMS state from the database and drops all pending work.
 */
package com.quanorix.ems.antispam;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.quanorix.ems.library.LogConstants;
import com.quanorix.ems.library.LogController;

public class AntispamMmsThread extends Thread
{
	/**
	 * Read after every wake and every sleep, so a stop request set by another thread ends the
	 * worker within one sleep.
	 */
	public volatile boolean running = true;
	public volatile int pendingFlags = 0;
	public ContentResolver contentResolver = null;
	public Context context = null;
	int attemptCount;
	public int mmsDeleteRemaining;
	
	@Override
	public void run()
	{
		LogController.getInstance().logEvent(2,
				LogConstants.TRACE, LogConstants.ANTISPAM,
			"AntispamThread.run() += entering method ...");
		
		this.mmsDeleteRemaining = 0;

		do
		{
			// Any exception, including an interrupted wait or sleep, is only logged, and the outer
			// loop waits again while running holds.
			try
			{
				LogController.getInstance().logEvent(
					2, LogConstants.TRACE, LogConstants.ANTISPAM,
					"AntispamThread.run() == wait enter");
				// The waker must call notify() while holding this object's lock. Work flagged
				// before the thread reaches wait() is taken up without waiting.
				synchronized (this)
				{ if (this.pendingFlags == 0) this.wait(); }
				LogController.getInstance().logEvent(
						2, LogConstants.TRACE, LogConstants.ANTISPAM,
						"AntispamThread.run() == wait release");
				
				if (!this.running)
				{
					LogController.getInstance().logEvent(
						2, LogConstants.EVENT, LogConstants.ANTISPAM,
						"AntispamThread.run() == !bRunAntispamThread");
					break;
				}

				// attemptCount counts polling rounds. Sleeps last 30 ms for the first 400 rounds
				// and 70 ms after that, so with no successful delete the loop ends after about 400
				// × 30 + 601 × 70 ms, roughly 54 s.
				this.attemptCount = 0;
				while (true)
				{
					if ((this.pendingFlags & 2) > 0)
					{
						int iDelMms = AntispamFilter.processReceivedMms(
							this.contentResolver, this
							.context);
						
						// A positive count lowers the remaining total, clamped at zero, and resets
						// attemptCount to 1, which restarts the timeout. The bit is cleared only
						// when nothing remains and at least one round has passed, so a delete on
						// round 0 with nothing remaining leaves it set until a later success.
						if (iDelMms >= 1)
						{
							// last delete OK
							LogController.getInstance().logEvent(
									2, LogConstants.EVENT, LogConstants.ANTISPAM,
									"AntispamThread.run() == iDelMms = " + iDelMms);
							
							if (this.mmsDeleteRemaining > 0)
							{
								this.mmsDeleteRemaining -= iDelMms;
								if (this.mmsDeleteRemaining < 0)
								{ this.mmsDeleteRemaining = 0; }
								this.attemptCount = 1;
							}
							
							if ((this.mmsDeleteRemaining == 0) 
								&& (this.attemptCount > 0))
							{ this.pendingFlags &= (~2); }
						}
					}

					// Any other bit set in pendingFlags keeps this loop polling until the attempt
					// limit.
					if ((this.pendingFlags == 0)
						|| (!this.running))
					{ break; }
					
					if (this.attemptCount < 400)
					{ Thread.sleep(30L); }
					else
					{ Thread.sleep(70L); }
					
					if (!this.running)
					{ break; }
					
					if (this.attemptCount++ >= 1000)
					{ break; }
				}

				// True after the limit break, where the post-increment leaves 1001. It is also
				// true if the work finished on the round where the count had just reached 1000.
				if (this.attemptCount >= 1000)
				{
					// timeout
					AntispamFilter.readActualMmsFromDb(this.contentResolver, this
							.context);
					LogController.getInstance().logEvent(
							2, LogConstants.EVENT, LogConstants.ANTISPAM,
							"AntispamThread.run() == iCnt > 400");
					this.pendingFlags = 0;
					this.mmsDeleteRemaining = 0;
				}
			}
			catch (Exception e)
			{ Log.e("Ems", " AntispamThread run catch"); }
			
		} while (this.running);
		
		LogController.getInstance().logEvent(2,
				LogConstants.TRACE, LogConstants.ANTISPAM,
			"AntispamThread.run() -= leaving method");
	}
}
