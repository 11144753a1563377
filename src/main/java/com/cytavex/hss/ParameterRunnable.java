package com.cytavex.hss;

/**
 * A callback that receives one value.
 */
public interface ParameterRunnable
{
	void run(Object parameter);
}
