package internal.core.managers;

import android.content.Context;

import com.cytavex.hss.HSSAgent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The settings the back end's check-in gives the agent (is_android_tv, stats_level, ...); a
 * setting the check-in did not give is null, and the agent then uses its licence's value.
 */
public class HSSSessionListener
{
	public static HSSSessionListener sInstance;

	public final Context context;
	public final HSSAgent agent;
	public final Map<String, Object> settings = new ConcurrentHashMap<String, Object>();

	public HSSSessionListener(Context context, HSSAgent agent)
	{
		this.context = context;
		this.agent = agent;
	}

	public Object getSetting(String name)
	{
		return settings.get(name);
	}
}
