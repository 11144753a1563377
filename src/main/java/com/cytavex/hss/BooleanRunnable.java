package com.cytavex.hss;

/**
 * A callback that receives a success flag.
 */
public interface BooleanRunnable
{
	void run(boolean value);
}
