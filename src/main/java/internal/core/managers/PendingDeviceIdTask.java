package internal.core.managers;

import com.cytavex.hss.HSSAuthentManager;

/**
 * Tries again to resolve the device id.
 */
public class PendingDeviceIdTask implements Runnable
{
	public final HSSAuthentManager manager;

	public PendingDeviceIdTask(HSSAuthentManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void run()
	{
		manager.resolveDeviceId();
	}
}
