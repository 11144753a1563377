package internal.core.managers;

import android.content.Context;

import com.cytavex.tools.requests.handlers.DefaultRequestSettingsHandler;

/**
 * The settings of a file download under the app's certificate store: the response is saved to a
 * file of the app's files folder named after the request.
 */
public class CertStore extends DefaultRequestSettingsHandler
{
	public CertStore(Context context, int certStoreResource)
	{
		super(context, certStoreResource);
		setKeepInMemory(false);
	}
}
