package com.cytavex.hss;

/**
 * A listener of HSSServiceManager's data calls.
 */
public interface HSSServiceDataListener
{
}
